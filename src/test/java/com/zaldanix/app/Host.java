package com.zaldanix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;
import com.zaldanix.app.Views.ConnectionFragment;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;
import standin.BackendServer;

/**
 * The host's part that Robolectric leaves undone, for the launcher and the tests: the stand-in
 * servers, Picasso's provider, the VPN service binding and the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Static and started once per run, so their logs carry over between tests and classes.
     */
    public static BackendServer backend;
    public static AdServer ads;
    protected ActivityController<MainActivity> main;

    /** Starts the stand-in servers once and points the app and the ad SDK at them. */
    @BeforeClass
    public static void startServers() throws IOException {
        // @BeforeClass runs for every class; the null check keeps a single pair of servers.
        if (backend == null) {
            backend = new BackendServer();
            ads = new AdServer();
            System.setProperty("zaldanix.backend.url", backend.url());
            System.setProperty("ratinads.url", ads.url());
        }
    }

    @Before
    public void startPicasso() {
        // Picasso starts from its content provider, which Robolectric does not create by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void closeApp() {
        // Drops per-test overrides so the next test sees the default files.
        backend.settings = null;
        ads.ads = null;
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Brings up MainActivity as the system would, with the VPN service bound. */
    protected MainActivity start() {
        backend.requests.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Binds the VPN service by hand; otherwise bindService in Robolectric yields no binder and
        // the app cannot reach the service.
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(bind));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    protected ConnectionFragment connectionScreen() {
        start();
        // 20 s covers the splash screen's delay and its server calls.
        await(() -> fragment() instanceof ConnectionFragment, 20000);
        return (ConnectionFragment) fragment();
    }

    protected Fragment fragment() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Backend settings that override stubs/server/backend.properties for this test. */
    protected static void settings(String... lines) throws IOException {
        Path file = Files.createTempFile("backend", ".properties");
        Files.write(file, Arrays.asList(lines));
        backend.settings = file;
    }

    /** Runs the main looper, letting network and timer threads answer, until the condition holds. */
    public static boolean await(BooleanSupplier condition, long millis) {
        // Returns false on timeout rather than throwing; await(() -> false, ms) serves as a plain
        // wait that still runs the looper.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The paused main looper runs nothing unless idled: 10 ms of looper time per pass,
            // with a real 10 ms sleep for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }
}
