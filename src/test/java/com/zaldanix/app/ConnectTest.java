/*
 * Drives the connection button through the VPN flow: a tap imports the backend's server into an
 * OpenVPN profile and connects, a second tap disconnects, missing permission goes through the
 * consent screen, and a config that cannot be imported shows a toast. Each test starts with the
 * tunnel down and consent given.
 */
package com.zaldanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaldanix.app.Views.ConnectionFragment;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectTest extends Host {
    @Before
    public void tunnelDown() {
        // VpnStatus is shared across tests, so it is reset to not connected before each one.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // A null prepare result means consent is already given, so a tap goes straight to
        // connecting.
        ShadowVpnService.setPrepareResult(null);
    }

    private void assertButton(ConnectionFragment screen, int text, int background) {
        assertEquals(main.get().getString(text), screen.binding.connectionText.getText().toString());
        // Compares the drawable resource the background was created from, not its pixels.
        assertEquals(background, shadowOf(screen.binding.connectionButton.getBackground()).getCreatedFromResId());
    }

    private void tap(ConnectionFragment screen) {
        screen.binding.connectionButton.performClick();
        // Runs the posted work so the button shows the state the tap led to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        // The backend serves this endpoint; tcp must give a profile with mUseUdp false and the
        // port as the string 443.
        settings("ip=127.0.0.3", "port=443", "protocol=tcp");
        ConnectionFragment screen = connectionScreen();
        assertButton(screen, R.string.connect, R.drawable.button_bg_not_connected);

        tap(screen);
        assertButton(screen, R.string.connecting, R.drawable.button_bg_orange_connecting);
        List<VpnProfile> profiles = ProfileManager.getInstance(main.get()).profiles;
        // The newest profile is the one this tap imported.
        VpnProfile profile = profiles.get(profiles.size() - 1);
        assertEquals("127.0.0.3", profile.mServerName);
        assertEquals("443", profile.mServerPort);
        assertFalse(profile.mUseUdp);
        assertTrue(await(() -> screen.binding.connectionText.getText().toString()
                .equals(main.get().getString(R.string.state_connected)), 5000));
        assertButton(screen, R.string.state_connected, R.drawable.button_bg_blue_connected);

        tap(screen);
        assertButton(screen, R.string.connect, R.drawable.button_bg_not_connected);
        assertEquals("LEVEL_NOTCONNECTED", de.blinkt.openvpn.core.OpenVPNService.getState());
    }

    @Test
    public void tapWithoutPermissionAsksForConsentAndOkConnects() {
        ConnectionFragment screen = connectionScreen();
        // A non-null prepare intent means consent is needed, so the tap waits for user input.
        ShadowVpnService.setPrepareResult(new Intent("com.android.vpndialogs.ConfirmDialog"));
        tap(screen);
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT, VpnStatus.getLevel());
        ShadowActivity.IntentForResult consent;
        // Skips other activities started for a result until the consent request.
        do {
            consent = shadowOf(main.get()).getNextStartedActivityForResult();
        } while (consent.requestCode != ConnectionVM.START_VPN_PROFILE);

        // Answering OK lets the connect go on.
        shadowOf(main.get()).receiveResult(consent.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertButton(screen, R.string.connecting, R.drawable.button_bg_orange_connecting);
    }

    @Test
    public void configThatCannotBeImportedShowsToastAndStaysDown() {
        ConnectionFragment screen = connectionScreen();
        // An empty config cannot be imported: the tap shows a toast and the status stays not
        // connected.
        main.get().config = "";
        tap(screen);
        assertEquals(main.get().getString(R.string.import_config_error), ShadowToast.getTextOfLatestToast());
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.getLevel());
        assertButton(screen, R.string.connect, R.drawable.button_bg_not_connected);
    }
}
