/*
 * Public string constants, one per kind of picture or video content: activity, poster, background,
 * default, avatar, chat, dynamic, album and camera pictures, plus video and video cover. The class
 * only holds these labels, and no code shown here reads them.
 */
package com.wellevia.activity.cos;

public class CosConstant {

    // 活动图片
    public static final String COS_ACTIVITY_PICTURE = "activityPicture";
    // 海报图片
    public static final String COS_POSTER_PICTURE = "posterPicture";
    // 背景图片
    public static final String COS_BACKGROUND_PICTURE = "backgroundPicture";
    // 默认图片
    public static final String COS_DEFAULT_PICTURE = "defaultPicture";
    // 头像图片
    public static final String COS_AVATAR_PICTURE = "headPicture";
    // 聊天图片
    public static final String COS_CHAT_PICTURE = "chatPicture";
    // 动态图片
    public static final String COS_DYNAMIC_PICTURE = "dynamicPicture";
    // 视频
    public static final String COS_VIDEO = "video";
    // 视频封面图片
    public static final String COS_VIDEO_COVER_PICTURE = "coverPicture";
    // 相册图片
    public static final String COS_ALBUM_PICTURE = "albumPicture";
    // 相机拍照图片
    public static final String COS_CAMERA_PICTURE = "cameraPicture";
}
