/*
 * Wraps one app string in a package-private field with no accessor.
 */
package com.zaldanix.app.Models;

public class Parameter {
    String app = "";

    public Parameter(String app) {
        this.app = app;
    }
}
