/*
 * Builds and shows one modal alert whose texts come from named string resources.
 */
package com.wellevia.global.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.wellevia.global.base.res.ResourceConfig;

/**
 * The SDK's prompts.
 */
public class DialogUtil {

    /** Tells a phone user without a password that one can be set; the button runs onClick. */
    public static void showSetPasswordDialog(Activity activity, DialogInterface.OnClickListener onClick) {
        // Not cancelable, so back and outside taps do nothing; the positive button, which runs
        // onClick and then dismisses, is the only way out.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceConfig.getString(activity, "global_lib_set_pwd_title"))
                .setMessage(ResourceConfig.getString(activity, "global_lib_set_pwd_dialog_hint"))
                .setPositiveButton(ResourceConfig.getString(activity, "global_lib_ok"), onClick)
                .setCancelable(false)
                .show();
    }
}
