/*
 * Initializes the RatinAds SDK with an app id and a company id when the application process
 * starts, before any activity runs.
 */
package com.zaldanix.app;

import agency.ratin.ratinads.RatinAds;

import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        RatinAds.init(this,"YOUR_RATIN_APP_ID", "YOUR_RATIN_COMPANY_ID");
    }
}
