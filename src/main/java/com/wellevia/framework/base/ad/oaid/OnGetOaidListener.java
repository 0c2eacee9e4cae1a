/*
 * Single-method callback that receives an OAID string.
 */
package com.wellevia.framework.base.ad.oaid;

public interface OnGetOaidListener {
    void onOaidListener(String oaid);
}
