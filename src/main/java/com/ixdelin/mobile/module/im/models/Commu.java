/*
 * Holds one conversation row of the chat list as a plain bean, filled field by field through its
 * setters. Its natural ordering reads only date and puts larger dates first, so sorting a list of
 * rows with Collections.sort gives newest first. Rows with equal dates compare as 0, and no other
 * field breaks the tie.
 */
package com.ixdelin.mobile.module.im.models;

import java.util.ArrayList;

/**
 * A conversation row of the chat list: a friend or a group, its last message and time, and whether it has unread messages. Rows sort newest first.
 */
public class Commu implements Comparable<Commu> {
    private String id;
    private boolean isGroup;
    private String name;
    private String remarkName;
    private String icon;
    private String signature;
    private String message;
    /**
     * The only field compareTo reads; two rows with the same value compare as equal.
     */
    private long date;
    private boolean hasUnreadMessage;
    private ArrayList<String> members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public void setHasUnreadMessage(boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    @Override
    public int compareTo(Commu other) {
        // The arguments are swapped to get descending order: for this.date 100 and other.date 200,
        // Long.compare(200, 100) is positive, so this row sorts after the newer one. Long.compare
        // also avoids the overflow that subtracting two longs and narrowing the result to int
        // could cause.
        return Long.compare(other.date, date);
    }
}
