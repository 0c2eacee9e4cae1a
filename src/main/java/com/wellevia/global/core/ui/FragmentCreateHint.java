/*
 * Keeps its parent's whole guest-login confirmation flow and swaps only the question shown.
 */
package com.wellevia.global.core.ui;

/**
 * Tells a user who is not a guest that a new guest account will be made and logged in.
 */
public class FragmentCreateHint extends FragmentEnsure {

    @Override
    protected String getHintName() {
        return "global_lib_new_guest_create_hint";
    }
}
