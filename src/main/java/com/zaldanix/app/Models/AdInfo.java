/*
 * Gson model with one name field typed as Object, so Gson fills it with whatever JSON value type
 * arrives.
 */
package com.zaldanix.app.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdInfo {

    @SerializedName("name")
    @Expose
    private Object name;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

}
