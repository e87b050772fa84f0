/*
 * Couples a ConnectionInfo with a configuration string, both set together by the constructor and
 * replaceable through setters.
 */
package com.zaldanix.app.Models;

public class ConnectionPackage {


    private String config;

    private ConnectionInfo connectionInfo;

    public ConnectionPackage(ConnectionInfo connectionInfo, String config) {
        this.connectionInfo = connectionInfo;
        this.config = config;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
