// Stand-in for Google Mobile Ads (an ad service, not served here): initialising only reports that it
// is done.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Here the listener runs at once, before initialize returns, and gets null. The real SDK
        // calls it later with an initialization status.
        listener.onInitializationComplete(null);
    }
}
