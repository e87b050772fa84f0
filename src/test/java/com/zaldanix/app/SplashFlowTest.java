package com.zaldanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zaldanix.app.Views.ConnectionFragment;
import com.zaldanix.app.Views.SplashFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashFlowTest extends Host {
    /**
     * Expected plaintext profile, read relative to the working directory. Tests compare it with
     * the config the app decrypted from the /keys answer, so any fault in the key exchange shows
     * as a mismatch.
     */
    private static String profileText() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/client.ovpn")), StandardCharsets.UTF_8);
    }

    private void click(AlertDialog dialog, int which) {
        // Idling the main looper runs the work the click handler posts, such as a started activity
        // or finish.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        // Fails the test unless some dialog is showing within 10 seconds; if several were shown,
        // the newest is returned.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartExchangesKeysAndNextStartUsesTheCache() throws Exception {
        settings("ip=127.0.0.2", "port=443", "protocol=tcp");
        connectionScreen();
        assertTrue(backend.requests.contains("POST /keys"));
        assertEquals(profileText(), main.get().config);
        assertEquals("127.0.0.2", main.get().connectionInfo.getIp());
        assertEquals(443, main.get().connectionInfo.getPort());
        assertEquals("tcp", main.get().connectionInfo.getProtocol());

        // A full teardown makes the next connectionScreen build a new activity, which must take
        // the profile from the cache instead of /keys.
        main.pause().stop().destroy();
        connectionScreen();
        assertFalse(backend.requests.contains("POST /keys"));
        assertEquals(profileText(), main.get().config);
    }

    @Test
    public void versionBelowForcedMinimumBlocksWithUpdateDialog() throws Exception {
        settings("forcedMinimumVersion=6", "latestVersion=7");
        start();
        AlertDialog dialog = dialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(main.get().getString(R.string.new_version_available), shadowOf(dialog).getTitle());
        // The condition never holds, so this only waits 500 ms, giving the flow time to leave the
        // splash screen if it wrongly would.
        await(() -> false, 500);
        assertTrue(fragment() instanceof SplashFragment);
        assertFalse(backend.requests.contains("POST /keys"));

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.zaldanix.app", store.getDataString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void versionBelowLatestOffersUpdateAndGoesOn() throws Exception {
        settings("latestVersion=6");
        start();
        AlertDialog dialog = dialog();
        assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(await(() -> fragment() instanceof ConnectionFragment, 10000));
        assertEquals(profileText(), main.get().config);
    }

    @Test
    public void forbiddenShowsDialogWhoseCloseFinishes() throws Exception {
        settings("forbidden=true");
        start();
        AlertDialog dialog = dialog();
        assertEquals(main.get().getString(R.string.forbidden), shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog is not cancelable, so the neutral button is the only way to close it, and
        // closing finishes the activity.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void differingTrackerHashFetchesTrackersAndMatchingOneDoesNot() {
        // The app has no stored hash yet, so the /config hash check fails and the app fetches
        // /torrents.
        connectionScreen();
        assertTrue(backend.requests.contains("GET /torrents"));
        // The hash is stored only after the /torrents answer, so the test waits for it.
        assertTrue(await(() -> !PrefsUtils.getFromPrefs(main.get(), PrefsUtils.MD5, "").isEmpty(), 5000));
        // Trackers are kept one per line with a trailing newline, the same text BackendServer.md5
        // hashes, so the next /config sees a matching hash.
        assertEquals("udp://tracker.example.org:1337/announce\nudp://tracker.example.net:6969/announce\n",
                PrefsUtils.getFromPrefs(main.get(), PrefsUtils.TRACKERS, ""));

        main.pause().stop().destroy();
        connectionScreen();
        assertTrue(backend.requests.contains("GET /config"));
        assertFalse(backend.requests.contains("GET /torrents"));
    }

    @Test
    public void failedTrackerRequestStillReachesConnectionScreen() throws Exception {
        settings("unavailable=/torrents");
        connectionScreen();
        assertTrue(backend.requests.contains("GET /torrents"));
        assertEquals("", PrefsUtils.getFromPrefs(main.get(), PrefsUtils.TRACKERS, ""));
    }

    @Test
    public void clearCacheRunsTheKeyExchangeAgain() throws Exception {
        connectionScreen();
        main.pause().stop().destroy();
        settings("clearCache=true");
        connectionScreen();
        assertTrue(backend.requests.contains("POST /keys"));
        assertEquals(profileText(), main.get().config);
    }

    @Test
    public void serverErrorOnConfigLeavesSplashScreen() throws Exception {
        // The backend records GET /config, then Integer.parseInt fails on this value before any
        // answer is written.
        settings("forcedMinimumVersion=broken");
        start();
        assertTrue(await(() -> backend.requests.contains("GET /config"), 10000));
        await(() -> false, 500);
        // After the grace wait, a failed /config has neither moved on nor quit.
        assertTrue(fragment() instanceof SplashFragment);
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void failedKeyGenerationIsLogged() {
        // Removing every provider of RSA key pair generation makes the app's key generation fail;
        // the full list keeps their original order.
        Provider[] rsa = Security.getProviders("KeyPairGenerator.RSA");
        Provider[] all = Security.getProviders();
        for (Provider provider : rsa) {
            Security.removeProvider(provider.getName());
        }
        try {
            start();
        } finally {
            for (Provider provider : rsa) {
                // insertProviderAt counts from 1, hence indexOf plus one; restoring in finally
                // keeps RSA available for later tests even if start throws.
                Security.insertProviderAt(provider, java.util.Arrays.asList(all).indexOf(provider) + 1);
            }
        }
        assertTrue(await(() -> backend.requests.contains("POST /logs"), 5000));
        assertEquals("", PrefsUtils.getFromPrefs(main.get(), PrefsUtils.PUBLIC, ""));
    }
}
