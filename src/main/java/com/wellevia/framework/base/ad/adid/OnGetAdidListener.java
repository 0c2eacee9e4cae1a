/*
 * Single-method callback that receives the advertising id as a string.
 */
package com.wellevia.framework.base.ad.adid;

public interface OnGetAdidListener {
    void onAdidComplete(String adid);
}
