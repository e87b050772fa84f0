// Stand-in for the OpenVPN engine's launcher (a device's tunnel, not served here): no tunnel is
// opened; the state goes from connecting to connected a second later, and each step is broadcast
// as de.blinkt.openvpn.VPN_STATUS with the level's name, as the engine does.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static final long HANDSHAKE_MILLIS = 1000;

    public static void startOpenVpn(VpnProfile profile, Context context) {
        setLevel(context, "CONNECTING " + profile.mServerName + ":" + profile.mServerPort,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (VpnStatus.getLevel() == VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
                setLevel(context, "CONNECTED", VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            }
        }, HANDSHAKE_MILLIS);
    }

    public static void stopOpenVpn(OpenVPNService service) {
        setLevel(service, "NOPROCESS", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static void setLevel(Context context, String state, VpnStatus.ConnectionStatus level) {
        VpnStatus.updateStateString(state, "", 0, level);
        context.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").putExtra("status", level.name()));
    }
}
