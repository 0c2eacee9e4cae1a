// Stand-in for the maker's jsbridge module (not served): the answer to one call the page made.
package com.wellevia.jsbridge;

public interface JsCallback {

    /** Sends data back to the page as the answer to its call. */
    void onCallBack(String data);

    /** The same answer under the name the image handlers use. */
    default void respond(String data) {
        onCallBack(data);
    }
}
