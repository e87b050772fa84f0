/*
 * Pairs an integer action code from the fixed set of constants with a payload. object has no
 * declared type, so a reader knows its type only from the code.
 */
package com.zaldanix.app.Models;

public class Action {
    public static final int DRAWER = 4;
    public static final int VPN_CONNECT = 2;
    public static final int VPN_DISCONNECT = 3;
    public static final int NAVIGATION = 1;
    public static final int CONNECTION_INFO = 5;
    public static final int DIALOG_FORCE = 6;
    public static final int DIALOG_OPTIONAL = 7;
    public static final int DIALOG_FORBIDDEN = 8;
    public static final int TRACKER_FILE = 9;

    public int action;
    public Object object;

    public Action(int action, Object object) {
        this.action = action;
        this.object = object;
    }
}
