/*
 * Carries a red packet's data as a bean with no logic beyond its getters and setters. Being
 * Serializable lets it be passed whole through an Intent or Bundle extra. None of the setters
 * checks its value.
 */
package com.ixdelin.mobile.module.im.models;

import java.io.Serializable;

/**
 * A red packet of points sent in a chat; status 0 not yet received, 1 received.
 */
public class RedPacket implements Serializable {
    /**
     * Unlike the sender and receiver ids, which are strings, the packet's own id is a long.
     */
    private long id;
    private String title;
    private String senderId;
    private String senderName;
    private String senderIcon;
    private String receiverId;
    /**
     * Points amount as an int; setting it checks neither sign nor range, so a zero or negative
     * value is stored as given.
     */
    private int sendIntegral;
    private int sendNumber;
    /**
     * The setter accepts any int, and values other than the two listed in the class comment are
     * kept as they are. A new object starts at 0, which reads as not yet received.
     */
    private int status;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getSendIntegral() {
        return sendIntegral;
    }

    public void setSendIntegral(int sendIntegral) {
        this.sendIntegral = sendIntegral;
    }

    public int getSendNumber() {
        return sendNumber;
    }

    public void setSendNumber(int sendNumber) {
        this.sendNumber = sendNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
