/*
 * Has only the id as a getter. clone() is Object's shallow copy, which gives an independent copy
 * because every field is an immutable String.
 */
package com.wellevia.activity.bean.open;

/**
 * The player's moments user, as the moments server gives it.
 */
public class MomentUserInfo implements Cloneable {
    private String id;
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
