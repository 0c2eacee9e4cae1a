/*
 * Boolean fields can be null, which tells an unset value apart from false; the int fields default
 * to 0.
 */
package com.wellevia.activity.models;

/**
 * A page's settings for the live view: shown or not, full screen (1), size (percent of the
 * screen) and whether it can be dragged.
 */
public class JsActionModel {
    public Boolean visible;
    public int fullScreen;
    public int size;
    public Boolean canDrag;
}
