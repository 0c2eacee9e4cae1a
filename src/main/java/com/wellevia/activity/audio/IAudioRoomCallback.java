/*
 * Declares the room events an audio room listener receives on top of IAudioBaseCallback: entering
 * and leaving the room, member and stream count changes, and disconnection with an error code and
 * message.
 */
package com.wellevia.activity.audio;

public interface IAudioRoomCallback extends IAudioBaseCallback {

    /**
     * 进入房间成功
     */
    void onEnterRoom();

    /**
     * 退出房间成功
     */
    void onExitRoom();

    /**
     * 房间成员变化
     * @param changeType
     * @param openId
     */
    void onRoomMemberChange(int changeType, String openId);

    /**
     * 断开房间
     * @param errorCode
     */
    void onDisconnectRoom(int errorCode, String message);

    /**
     * 当麦上人数变化要及时反馈
     *
     * @param updateCount
     */
    void onAudioStreamsChange(int updateCount);

    /**
     * 当前房间成员人数变更提醒
     *  @param roomMax 最大房间容量
     * @param curCount
     * @param loadAllCount 已加载人数
     */
    void onMemberCountChange(int roomMax, int curCount, int loadAllCount);
}
