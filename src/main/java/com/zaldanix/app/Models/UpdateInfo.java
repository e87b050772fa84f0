package com.zaldanix.app.Models;

/**
 * One version code from the config's update list.
 */
public class UpdateInfo {
    /**
     * Primitive, so an unset version reads as 0, never null.
     */
    private int version;

    public int getVersion() {
        return version;
    }
}
