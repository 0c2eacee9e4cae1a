/*
 * A plain command record; position uses the order that PlayerConfig.setPosition reads.
 */
package com.wellevia.activity.models;

/**
 * A page's command to a player: play, pause, stop, or position {left, top, width, height}.
 */
public class PlayerControl {
    public String playerId;
    public String action;
    public float[] position;
}
