package com.ixdelin.mobile.module.im.models;

import java.io.Serializable;

/**
 * A user as the IM part and customer service show them: name, remark the current user gave them, avatar, signature and presence; welcomeMsg and offLineAutoReplyMsg are the texts a customer service member sends.
 */
public class Member implements Serializable {
    private String id;
    private String nickName;
    private String remarkName;
    private String icon;
    private String signature;
    private String phone;
    private boolean online;
    private String welcomeMsg;
    private String offLineAutoReplyMsg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The member's own nickname, whatever remark the current user gave them.
     */
    public String getTrueNickName() {
        return nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public void setWelcomeMsg(String welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }

    public String getOffLineAutoReplyMsg() {
        return offLineAutoReplyMsg;
    }

    public void setOffLineAutoReplyMsg(String offLineAutoReplyMsg) {
        this.offLineAutoReplyMsg = offLineAutoReplyMsg;
    }
}
