/*
 * Gson-mapped response holder exposing one read-only int from the JSON key "exist".
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GuestCodeExist {

    public int getExist() {
        return exist;
    }

    @Expose
    @SerializedName("exist")
    private int exist;

}
