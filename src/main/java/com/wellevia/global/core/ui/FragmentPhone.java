/*
 * Holds only the listener contract for the phone screens; the private constructor keeps this
 * holder class from being instantiated.
 */
package com.wellevia.global.core.ui;

import com.wellevia.global.core.bean.LoginBean;

/**
 * The phone screens (FragmentPhoneLoginMain and those it opens, in ActivityPhone) as their opener
 * sees them.
 */
public final class FragmentPhone {

    /** Hears how the phone screens end: a login or bind, or the player leaving. */
    public interface PhoneResultListener {
        void onCancel();

        void onSuccess(LoginBean loginBean);
    }

    private FragmentPhone() {
    }
}
