package com.zaldanix.app;

import static org.robolectric.Shadows.shadowOf;

import agency.ratin.ratinads.InterstitialActivity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;
import standin.BackendServer;

/**
 * The host's part that Robolectric leaves undone, shared by the launcher and the tests: the
 * stand-in servers, Picasso's provider, the VPN service binding, activities started inside the app,
 * and the paused main looper.
 */
public class Host {
    public static BackendServer backend;
    public static AdServer ads;

    /** Starts the stand-in servers once and points the app and the ad SDK at them. */
    public static void startServers() throws IOException {
        if (backend == null) {
            backend = new BackendServer();
            ads = new AdServer();
            System.setProperty("zaldanix.backend.url", backend.url());
            System.setProperty("ratinads.url", ads.url());
        }
    }

    public static ActivityController<MainActivity> startMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(bind));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, letting network and timer threads answer, until the condition holds. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** Builds the InterstitialActivity the activity started, if it started one; other intents stay. */
    public static ActivityController<InterstitialActivity> nextInterstitial(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getClassName().equals(InterstitialActivity.class.getName())) {
            return null;
        }
        shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(InterstitialActivity.class, next).setup();
    }
}
