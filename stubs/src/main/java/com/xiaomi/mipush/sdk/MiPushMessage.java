package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/* Stand-in for the Xiaomi push SDK (push service: plain stand-in). Nothing pushes here; a broadcast carrying a MiPushMessage (extra "key_message") or MiPushCommandMessage (extra "key_command") is handed to the receiver's callbacks. */
public class MiPushMessage implements Serializable {
    private String content;
    private String title;
    private String description;
    private String topic;
    private String alias;
    private String userAccount;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
