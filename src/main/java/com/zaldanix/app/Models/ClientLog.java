package com.zaldanix.app.Models;

import android.content.Context;

/**
 * Body of the log request: an error message and the name of the screen it happened on.
 */
public class ClientLog {
    private String message;
    private String context;

    public ClientLog(String message, Context context) {
        this.message = message;
        // Only the class's simple name is kept; a null context throws here.
        this.context = context.getClass().getSimpleName();
    }
}
