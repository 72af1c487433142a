package com.maxleap.im.entity;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class Message {
    /** Intent extra under which a pushed IM message arrives, as JSON (see toJSON / fromPushIntent). */
    public static final String PUSH_EXTRA = "com.maxleap.im.message";

    private MessageSource from;
    private MessageSource to;
    private Content content;
    private long ack;
    private long ts;
    private String remark;
    private String pushTitle;
    private String pushText;
    private boolean system;
    private boolean stranger;

    public MessageSource getFrom() {
        return from;
    }

    public void setFrom(MessageSource from) {
        this.from = from;
    }

    public MessageSource getTo() {
        return to;
    }

    public void setTo(MessageSource to) {
        this.to = to;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public long getAck() {
        return ack;
    }

    public void setAck(long ack) {
        this.ack = ack;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushText() {
        return pushText;
    }

    void setPush(String title, String text) {
        this.pushTitle = title;
        this.pushText = text;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /** True for a message between strangers (not friends), such as a customer-service chat. */
    public boolean isStranger() {
        return stranger;
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    /** The IM message a push intent carries, or null when the intent holds none. */
    public static Message fromPushIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(PUSH_EXTRA)) {
            return null;
        }
        try {
            return fromJSON(new JSONObject(intent.getStringExtra(PUSH_EXTRA)));
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            if (from != null) {
                json.put("from", new JSONObject().put("id", from.getId()).put("gid", from.getGid()).put("type", from.getType()));
            }
            if (to != null) {
                json.put("to", new JSONObject().put("id", to.getId()).put("gid", to.getGid()));
            }
            if (content != null) {
                json.put("content", new JSONObject().put("media", content.getMedia()).put("body", content.getBody()));
            }
            json.put("ts", ts);
            json.put("remark", remark);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Message fromJSON(JSONObject json) {
        Message message = new Message();
        JSONObject from = json.optJSONObject("from");
        if (from != null) {
            message.from = new MessageSource(from.optString("id", null), from.optString("gid", null));
            message.from.setType(from.optString("type", null));
        }
        JSONObject to = json.optJSONObject("to");
        if (to != null) {
            message.to = new MessageSource(to.optString("id", null), to.optString("gid", null));
        }
        JSONObject content = json.optJSONObject("content");
        if (content != null) {
            message.content = new Content(content.optInt("media"), content.optString("body", null));
        }
        message.ts = json.optLong("ts");
        message.remark = json.optString("remark", null);
        return message;
    }

    /** A copy, so that what one side holds is not changed by the other. */
    public Message copy() {
        Message copy = fromJSON(toJSON());
        copy.content = content;
        copy.ack = ack;
        copy.pushTitle = pushTitle;
        copy.pushText = pushText;
        copy.system = system;
        copy.stranger = stranger;
        return copy;
    }

    @Override
    public String toString() {
        return "Message{from=" + from + ", to=" + to + ", content=" + content + ", ts=" + ts + "}";
    }
}
