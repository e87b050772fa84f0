// Stand-in for the OpenVPN engine's VpnProfile (the engine is not served here): the profile's name
// and server endpoint.
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;

    public VpnProfile(String name) {
        mName = name;
    }
}
