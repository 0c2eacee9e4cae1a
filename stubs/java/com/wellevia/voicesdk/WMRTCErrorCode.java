// Stand-in for the maker's voice SDK (not served): a call's result.
package com.wellevia.voicesdk;

public enum WMRTCErrorCode {
    Success, NotInit, InvalidParam, Failed
}
