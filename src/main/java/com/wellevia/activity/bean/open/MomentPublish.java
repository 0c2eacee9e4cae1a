package com.wellevia.activity.bean.open;

/**
 * A published moment, as the moments server gives it back.
 */
public class MomentPublish {
    private String id;
    private String content;
    private long createTime;
}
