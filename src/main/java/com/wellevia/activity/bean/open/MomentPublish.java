/*
 * Has no accessors, so its fields are reachable only through reflection, such as JSON parsing.
 */
package com.wellevia.activity.bean.open;

/**
 * A published moment, as the moments server gives it back.
 */
public class MomentPublish {
    private String id;
    private String userId;
    private String content;
    private String picList;
    private String video;
    private int type;
    private long createTime;
}
