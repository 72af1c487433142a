package com.maxleap.im.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class Group {
    private String id;
    private String owner;
    private List<String> members = new ArrayList<>();
    private JSONObject attributes;
    private long ts;
    private MessageHistory messageHistory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    /** Free attributes of the group (the app keeps "name" and "url" there); null when none were saved. */
    public JSONObject getAttributes() {
        return attributes;
    }

    public void setAttributes(JSONObject attributes) {
        this.attributes = attributes;
    }

    /** When the group was made, in milliseconds. */
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /** The group's last message, or null when it has none. */
    public MessageHistory getMessageHistory() {
        return messageHistory;
    }

    public void setMessageHistory(MessageHistory messageHistory) {
        this.messageHistory = messageHistory;
    }

    /** A copy, so that callers do not change what the in-memory server holds. */
    public Group copy() {
        Group copy = new Group();
        copy.id = id;
        copy.owner = owner;
        copy.members = new ArrayList<>(members);
        try {
            copy.attributes = attributes == null ? null : new JSONObject(attributes.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        copy.ts = ts;
        copy.messageHistory = messageHistory;
        return copy;
    }

    @Override
    public String toString() {
        return "Group{id=" + id + ", owner=" + owner + ", members=" + members + ", attributes=" + attributes + "}";
    }
}
