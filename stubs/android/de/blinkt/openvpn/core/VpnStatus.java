// Stand-in for the OpenVPN engine's VpnStatus (the engine is not served here): records the tunnel's
// current level and logs errors.
package de.blinkt.openvpn.core;

import android.util.Log;

public class VpnStatus {
    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static ConnectionStatus getLevel() {
        return level;
    }

    public static void updateStateString(String state, String message, int resId, ConnectionStatus status) {
        level = status;
        Log.i("VpnStatus", state + " " + message + " " + status);
    }

    public static void logError(int resId) {
        Log.e("VpnStatus", "error " + resId);
    }
}
