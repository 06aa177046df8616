/*
 * Holds one friend or group invitation record: the sender, the group it concerns, a reason, a
 * time, an avatar and a status, each with plain accessors that do no checks, so any field is null
 * or zero until set.
 */
package com.prividor.qq.domain;

/**
 * 好友/群组邀请消息
 */
public class InviteMessage {
    private int id;
    private String from;
    private String groupId;
    private String groupName;
    private String reason;
    /**
     * Stored as a long; this class fixes no unit or epoch and does no conversion.
     */
    private long time;
    private String avatar;
    private InviteMesageStatus status;

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    /**
     * The ordinal is what the db stores, so the order must not change.
     */
    public enum InviteMesageStatus {
        /**
         * Ordinal 0. Adding a new status after BEAPPLYED (ordinal 5) keeps every stored value
         * mapping back to the same constant.
         */
        BEINVITEED,
        BEAGREED,
        BEREFUSED,
        AGREED,
        REFUSED,
        BEAPPLYED
    }
}
