/*
 * Groups the single-method listener interfaces that hand results back to the page. Four of them
 * take an id plus a value string, while OnWebCloseCallback and OnCosDataCallback take only a
 * value.
 */
package com.wellevia.activity.engine;

public interface OnActivitySDKCallback {
    interface OnNativeToJsCallback {
        void onNativeToJs(String id, String value);
    }

    interface OnJsActionCallback {
        void onJsAction(String id, String value);
    }

    interface OnSurveyFinishCallback {
        void onSurveyFinish(String id, String value);
    }

    interface OnWebCloseCallback {
        void onWebClose(String value);
    }

    interface OnActivityDataCallback {
        void onActivityData(String id, String value);
    }

    interface OnCosDataCallback {
        void onCosData(String value);
    }
}
