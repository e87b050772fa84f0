/*
 * Checks the ad SDK as the app uses it, against the ad server from Host: the connection screen's
 * two interstitials with their view and click reports, load errors reaching the callback, the load
 * cache, and density-sized banners that report once per window. Each test takes the server's
 * counts before acting and compares against them, so earlier tests' traffic does not matter.
 */
package com.zaldanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agency.ratin.ratinads.Ad;
import agency.ratin.ratinads.AdResponseCallback;
import agency.ratin.ratinads.BannerAdView;
import agency.ratin.ratinads.InterstitialActivity;
import agency.ratin.ratinads.InterstitialAd;
import agency.ratin.ratinads.RatinAds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends Host {
    /**
     * Read by await on the test thread while the callback appends; the synchronized wrapper makes
     * each add and read atomic.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final AdResponseCallback<InterstitialAd> callback = new AdResponseCallback<InterstitialAd>() {
        @Override
        public void onAdReady(InterstitialAd ad) {
            results.add("ready");
        }

        @Override
        public void onError(String error) {
            results.add("error " + error);
        }
    };

    /** The next InterstitialActivity the app started, skipping other intents. */
    private Intent nextInterstitial(Activity activity) {
        Intent next;
        // Drains started intents until one names InterstitialActivity; intents without a
        // component, or for other classes, are dropped, and null comes back once none are left.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(InterstitialActivity.class.getName())));
        return next;
    }

    @Test
    public void connectionScreenShowsStartupAdAtOnceAndConnectedAdOnConnect() {
        int requests = ads.count("init INTERSTITIAL");
        connectionScreen();
        // Opening the screen makes two INTERSTITIAL requests within 5 s: one for the ad shown at
        // once and one for the ad held until connect.
        assertTrue(await(() -> ads.count("init INTERSTITIAL") == requests + 2, 5000));
        // With a condition that never holds, await just runs the looper and other threads for 300
        // ms, time for the startup ad to be started.
        await(() -> false, 300);
        Intent startup = nextInterstitial(main.get());
        assertEquals(ads.url() + "covers/101.png", startup.getStringExtra("IMAGE_URL"));
        assertEquals("https://advertiser.example/offer", startup.getStringExtra("TARGET_URL"));
        assertEquals(101, startup.getIntExtra("ADVERTISEMENT_ID", 0));
        assertEquals(11, startup.getIntExtra("CAMPAIGN_ID", 0));
        // Exactly one interstitial so far; the connected one waits for the VPN status broadcast
        // below.
        assertNull(nextInterstitial(main.get()));

        int views = ads.count("view 101");
        int clicks = ads.count("click 101");
        // Built from the app's own intent so the activity reads the same extras; setup takes it to
        // resumed, which reports one view.
        ActivityController<InterstitialActivity> shown = Robolectric.buildActivity(InterstitialActivity.class, startup).setup();
        assertTrue(await(() -> ads.count("view 101") == views + 1, 5000));
        // Each resume reports a view again, so a pause and resume puts the count two above the
        // baseline.
        shown.pause().resume();
        assertTrue(await(() -> ads.count("view 101") == views + 2, 5000));
        // The content view's first child, then its first child, is the frame holding the ad's two
        // controls: child 0 opens the target and reports a click, child 1 closes the interstitial.
        ViewGroup frame = (ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        frame = (ViewGroup) frame.getChildAt(0);
        frame.getChildAt(0).performClick();
        assertEquals("https://advertiser.example/offer", shadowOf(shown.get()).getNextStartedActivity().getDataString());
        assertTrue(await(() -> ads.count("click 101") == clicks + 1, 5000));
        frame.getChildAt(1).performClick();
        assertTrue(shown.get().isFinishing());

        // The status action and extra the app listens for; LEVEL_CONNECTED brings up the second
        // interstitial.
        main.get().sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").putExtra("status", "LEVEL_CONNECTED"));
        await(() -> false, 100);
        assertNotNull(nextInterstitial(main.get()));
    }

    @Test
    public void missingAdTypeServerErrorAndUnreachableServerReachOnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Path bannersOnly = Files.createTempFile("ads", ".properties");
        // Only a banner is offered, so the INTERSTITIAL request finds no ad and onError is called.
        Files.write(bannersOnly, Collections.singletonList("BANNER_320X50=102,12,https://advertiser.example/small"));
        ads.ads = bannersOnly;
        new InterstitialAd(activity, callback).load();
        assertTrue(await(() -> !results.isEmpty(), 5000));
        assertEquals("error no ad for INTERSTITIAL", results.get(0));

        // An entry the server can't read: it answers 500 with no error object.
        Files.write(bannersOnly, Collections.singletonList("INTERSTITIAL=unreadable"));
        new InterstitialAd(activity, callback).load();
        assertTrue(await(() -> results.size() == 2, 5000));
        assertEquals("error Internal Server Error", results.get(1));

        int closedPort;
        // Opening and closing a socket on port 0 yields a free port with nothing listening, so the
        // request below cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ratinads.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            // Init again so the SDK takes the new URL from the property.
            RatinAds.init(activity, "app", "company");
            new InterstitialAd(activity, callback).load();
            assertTrue(await(() -> results.size() == 3, 10000));
            assertTrue(results.get(2).startsWith("error "));
        } finally {
            // Restores the ad server's URL and re-initialises with the application, so later tests
            // reach that server again.
            System.setProperty("ratinads.url", ads.url());
            RatinAds.init(RuntimeEnvironment.getApplication(), "YOUR_RATIN_APP_ID", "YOUR_RATIN_COMPANY_ID");
        }
    }

    @Test
    public void secondLoadWithinCacheTimeMakesNoRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = new InterstitialAd(activity, callback);
        int requests = ads.count("init INTERSTITIAL");
        ad.load();
        assertTrue(await(() -> results.size() == 1, 5000));
        // The second load falls within the cache time: it reports ready again but sends no
        // request, so the count rises by one only.
        ad.load();
        assertTrue(await(() -> results.size() == 2, 5000));
        assertEquals(Collections.nCopies(2, "ready"), results);
        assertEquals(requests + 1, ads.count("init INTERSTITIAL"));
        // The app is not debuggable, so requests leave no trace in the system log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("X-BT-UUID")));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void bannersShowWhenFetchedAtTheirSizeAndReportViewAndClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One banner gets its size from an XML attribute, the other from code; both start GONE
        // until an ad arrives.
        BannerAdView fromXml = new BannerAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.banner_size, "small").build());
        BannerAdView fromCode = new BannerAdView(activity, BannerAdView.BannerSize.LARGE);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(fromXml);
        screen.addView(fromCode);
        activity.setContentView(screen);
        assertEquals(View.GONE, fromXml.getVisibility());
        assertEquals(View.GONE, fromCode.getVisibility());
        int views = ads.count("view 103");
        int clicks = ads.count("click 103");

        assertTrue(await(() -> fromXml.getVisibility() == View.VISIBLE && fromCode.getVisibility() == View.VISIBLE, 5000));
        View small = fromXml.getChildAt(0);
        View large = fromCode.getChildAt(0);
        // hdpi has density 1.5, so 320 dp becomes 480 px and the small banner's 50 dp becomes 75
        // px.
        assertEquals(480, small.getLayoutParams().width);
        assertEquals(75, small.getLayoutParams().height);
        // The large size, 320 by 100 dp, becomes 480 by 150 px.
        assertEquals(480, large.getLayoutParams().width);
        assertEquals(150, large.getLayoutParams().height);

        // Robolectric draws no frames: draw one as the screen would. The 30 s window starts when the
        // server answers a report.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
        screen.draw(frame);
        // Drawing the banners reports at least one view.
        assertTrue(await(() -> ads.count("view 103") > views, 5000));
        large.performClick();
        assertEquals("https://advertiser.example/large", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(await(() -> ads.count("click 103") == clicks + 1, 5000));
        await(() -> false, 300);
        // After the first reports are answered, a second tap and draw inside the window report
        // nothing: both counts stay where they were.
        int viewed = ads.count("view 103");
        large.performClick();
        screen.draw(frame);
        await(() -> false, 300);
        assertEquals(viewed, ads.count("view 103"));
        assertEquals(clicks + 1, ads.count("click 103"));
    }
}
