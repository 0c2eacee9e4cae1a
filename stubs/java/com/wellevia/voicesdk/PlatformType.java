// Stand-in for the maker's voice SDK (not served): the voice platforms it wraps.
package com.wellevia.voicesdk;

public enum PlatformType {
    WMRTCDefault, WMRTCGME, WMRTCTRTC, WMRTCAgora, WMRTCAli, WMRTCNE, WMRTCYoumi, WMRTCGVoice, WMRTCIFlyMSC, WMRTCUnKnown
}
