/*
 * Holds the result of the /config call. Gson populates it by matching JSON keys to the declared
 * field names, since no field carries an annotation.
 */
package com.zaldanix.app.Models;

import java.util.List;

public class Config {

    private AdInfo adInfo;
    private List<UpdateInfo> updateInfo = null;
    private ConnectionInfo connectionInfo;
    private boolean trackerInfo;
    /**
     * Gson builds the object through the implicit no-arg constructor, so this initializer stands
     * when the JSON omits clearCache and a missing flag reads as false. updateInfo likewise stays
     * null when absent.
     */
    private boolean clearCache = false;

    public boolean shouldClearCache() {
        return clearCache;
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    public boolean isTrackerInfo() {
        return trackerInfo;
    }

    public void setTrackerInfo(boolean trackerInfo) {
        this.trackerInfo = trackerInfo;
    }

    public List<UpdateInfo> getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(List<UpdateInfo> updateInfo) {
        this.updateInfo = updateInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

}
