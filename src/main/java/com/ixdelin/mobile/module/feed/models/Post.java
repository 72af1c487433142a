package com.ixdelin.mobile.module.feed.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A post as the feed lists show it: cover (its first picture, or its video's cover), title,
 * author, like count and, in the nearby list, the distance. type 1: pictures, 2: video.
 */
public class Post implements java.io.Serializable {

    private String objectId;
    private int type;
    private String title;
    private String content;
    private String authorId;
    private String authorName;
    private String authorIcon;
    private int likeCount;
    private boolean like;
    private double distance;
    private List<Image> images = new ArrayList<>();
    private List<VideoEntity> videos = new ArrayList<>();

    public String getObjectId() {
        return objectId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLike() {
        return like;
    }

    public double getDistance() {
        return distance;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }
}
