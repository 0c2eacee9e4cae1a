/*
 * A WebView that first passes every touch to its parent when that parent is a LiveShowView, and
 * then handles the touch normally, so the page still scrolls and clicks while the parent also sees
 * the drag.
 */
package com.wellevia.activity.video.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The live page; a drag on it moves the LiveShowView around it.
 */
public class LiveShowWebView extends WebView {

    public LiveShowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any other parent gets nothing; the event is never consumed here, so the WebView's own
        // handling is unchanged.
        if (getParent() instanceof LiveShowView) {
            ((LiveShowView) getParent()).OnTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
