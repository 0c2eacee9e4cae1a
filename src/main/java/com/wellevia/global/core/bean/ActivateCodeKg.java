/*
 * Gson-mapped holder for one long bound to the JSON key "kg". Gson fills or writes it through
 * @Expose and @SerializedName.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivateCodeKg {

    @Expose
    @SerializedName("kg")
    private long kg;

    public long getKg() {
        return kg;
    }

    public void setKg(long kg) {
        this.kg = kg;
    }

    @Override
    public String toString() {
        return "ActivateCodeKg{" +
                "kg=" + kg +
                '}';
    }
}
