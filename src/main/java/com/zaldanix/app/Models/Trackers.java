/*
 * Holds the tracker list and its checksum from the /torrents call and saves both to preferences.
 * getTrackerString joins ips into newline-terminated text, which save stores under TRACKERS, and
 * md5 is stored under MD5.
 */
package com.zaldanix.app.Models;

import android.content.Context;

import com.zaldanix.app.PrefsUtils;

import java.util.List;

public final class Trackers {
    private List<String> ips = null;
    private String md5;

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public String getTrackerString() {
        StringBuilder stringBuilder = new StringBuilder();
        // ips must be set, since the loop dereferences it. Each entry gets a trailing newline, so
        // the list a, b gives "a\nb\n" and an empty list gives an empty string.
        for (String tracker : getIps()) {
            stringBuilder.append(tracker).append('\n');
        }
        return stringBuilder.toString();
    }

    public void save(Context context) {

        PrefsUtils.saveToPrefs(context, PrefsUtils.TRACKERS, getTrackerString());
        PrefsUtils.saveToPrefs(context, PrefsUtils.MD5, md5);
    }
}
