/*
 * Holds one staff member's identity, presence and chat texts as plain fields with no logic.
 * Serializable, so an instance can travel whole in an Intent extra or a Bundle.
 * CustomerServiceAdapter reads the fields to fill a row. When a row is tapped, it copies objectId,
 * icon, name, online state and the enabled texts into a Member for the chat screen.
 */
package com.ixdelin.mobile.module.support.models;

import java.io.Serializable;

/**
 * A customer service member of the support list, with the texts sent on their behalf; lastMessageTs, description and hasUnreadMessage are filled from the chat history.
 */
public class CustomerService implements Serializable {
    private String objectId;
    private String name;
    private String icon;
    private String mallId;
    /**
     * Selects the online or offline state text in the list row.
     */
    private boolean online;
    /**
     * Each Enable flag gates the text that follows it: the adapter passes the text on only when
     * its flag is true and the text is non-empty.
     */
    private boolean welcomeMsgEnable;
    private String welcomeMsg;
    private boolean offLineAutoReplyMsgEnable;
    private String offLineAutoReplyMsg;
    /**
     * A long that stays 0 until set; this class neither fills it nor orders entries by it.
     */
    private long lastMessageTs;
    private String description;
    /**
     * Shown as the unread dot; the adapter sets it to false when the row is tapped.
     */
    private boolean hasUnreadMessage;

    /**
     * Becomes the Member id the chat screen is opened with.
     */
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown in message lists; the same as getName().
     */
    public String getNickName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isWelcomeMsgEnable() {
        return welcomeMsgEnable;
    }

    public void setWelcomeMsgEnable(boolean welcomeMsgEnable) {
        this.welcomeMsgEnable = welcomeMsgEnable;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public void setWelcomeMsg(String welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }

    public boolean isOffLineAutoReplyMsgEnable() {
        return offLineAutoReplyMsgEnable;
    }

    public void setOffLineAutoReplyMsgEnable(boolean offLineAutoReplyMsgEnable) {
        this.offLineAutoReplyMsgEnable = offLineAutoReplyMsgEnable;
    }

    public String getOffLineAutoReplyMsg() {
        return offLineAutoReplyMsg;
    }

    public void setOffLineAutoReplyMsg(String offLineAutoReplyMsg) {
        this.offLineAutoReplyMsg = offLineAutoReplyMsg;
    }

    public long getLastMessageTs() {
        return lastMessageTs;
    }

    public void setLastMessageTs(long lastMessageTs) {
        this.lastMessageTs = lastMessageTs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public void setHasUnreadMessage(boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }
}
