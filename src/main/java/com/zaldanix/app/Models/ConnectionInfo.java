package com.zaldanix.app.Models;

/**
 * The VPN server's endpoint as the backend sends it; protocol is "udp" or "tcp".
 */
public class ConnectionInfo {
    private String ip;
    /**
     * A port left unset stays 0, since an int cannot hold null.
     */
    private int port;
    private String protocol;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }
}
