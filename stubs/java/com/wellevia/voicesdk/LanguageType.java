// Stand-in for the maker's voice SDK (not served): a recognition language.
package com.wellevia.voicesdk;

public enum LanguageType {
    CHINESE_SIMPLE
}
