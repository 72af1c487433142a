package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class MessageBuilder {
    private final Message message = new Message();

    public static MessageBuilder newBuilder() {
        return new MessageBuilder();
    }

    /** Title and text of the push a receiver who is offline gets; the third argument (sound) is not used. */
    public MessageBuilder customPush(String title, String text, String sound) {
        message.setPush(title, text);
        return this;
    }

    /** A message to a user; isFriend tells a friend from a stranger (a stranger chat keeps its own history). */
    public MessageBuilder to(String userId, boolean isFriend) {
        message.setTo(new MessageSource(userId, null));
        friend = isFriend;
        return this;
    }

    private boolean friend = true;

    public MessageBuilder toGroup(String groupId) {
        message.setTo(new MessageSource(null, groupId));
        return this;
    }

    public MessageBuilder remark(String remark) {
        message.setRemark(remark);
        return this;
    }

    public Message text(String text) {
        return build(new Content(Content.MEDIA_TEXT, text));
    }

    public Message image(String url) {
        return build(new Content(Content.MEDIA_IMAGE, url));
    }

    public Message audio(String url) {
        return build(new Content(Content.MEDIA_AUDIO, url));
    }

    public Message file(String url, String name, long size) {
        Content content = new Content(Content.MEDIA_FILE, url);
        content.setName(name);
        content.setSize(size);
        return build(content);
    }

    public Message product(String id, String mallId, String title, String coverIcon, Object price) {
        Content content = new Content(Content.MEDIA_PRODUCT, id);
        content.setMallId(mallId);
        content.setTitle(title);
        content.setCoverIcon(coverIcon);
        content.setPrice(price == null ? null : String.valueOf(price));
        return build(content);
    }

    private Message build(Content content) {
        message.setContent(content);
        message.setStranger(!friend);
        return message;
    }
}
