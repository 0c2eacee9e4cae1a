/*
 * Holds a moment as a plain mutable bean, with a getter and a setter for each field and no checks.
 * Pictures are one comma-separated string, not a list. The int fields default to 0 until they are
 * set. toString prints only the content, pictures, video and type, leaving out showLocation,
 * visibility and topicId, so log lines built from it show no audience or topic.
 */
package com.wellevia.activity.bean.open;

/**
 * A moment the game publishes: text, pictures (comma separated URLs), a video URL, where it is
 * shown and to whom, its topic and type.
 */
public class MomentEntity {
    private String content;
    private String picList;
    private String video;
    private int showLocation;
    private int visibility;
    private String topicId;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicList() {
        return picList;
    }

    public void setPicList(String picList) {
        this.picList = picList;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(int showLocation) {
        this.showLocation = showLocation;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MomentEntity{content=" + content + ", picList=" + picList + ", video=" + video + ", type=" + type + "}";
    }
}
