/*
 * Public fields that callers set directly; setPosition fills the frame from one array.
 */
package com.wellevia.activity.models;

/**
 * A page's player: type (0 the SDK's player), stream, start at once or not, and its frame in dp.
 */
public class PlayerConfig {
    public int playerType;
    public boolean autoPlay;
    public String url;
    public float width;
    public float height;
    public float left;
    public float top;
    public int layer;

    /** position is {left, top, width, height}. */
    public void setPosition(float[] position) {
        // A null or short array leaves the frame unchanged; entries past the fourth are ignored.
        if (position == null || position.length < 4) {
            return;
        }
        left = position[0];
        top = position[1];
        width = position[2];
        height = position[3];
    }
}
