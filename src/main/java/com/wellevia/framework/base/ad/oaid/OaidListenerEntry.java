/*
 * Immutable pair of a listener and an int index; both fields are final and package-private.
 */
package com.wellevia.framework.base.ad.oaid;

/**
 * A waiting OAID listener and its index in the log.
 */
class OaidListenerEntry {
    final OnGetOaidListener listener;
    final int index;

    OaidListenerEntry(OnGetOaidListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }
}
