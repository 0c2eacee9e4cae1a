/*
 * Stand-in for the MSA OAID SDK (a vendor library that no registry serves). Loads nothing.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
