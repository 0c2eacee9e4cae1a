/*
 * Holds a server reply. It has no setters and no constructor, so its fields are filled only by
 * reflection, as a JSON library does when parsing a reply.
 */
package com.wellevia.activity.bean;

/**
 * The SDK servers' reply: {"code":0 for success, "message", "result"}.
 */
public class BaseHttpResponse<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
