/*
 * Holds a post's full state for its detail pages. The counts and the viewer's like, favourite and
 * follow flags have setters, so a page can update them in place after an action; every other field
 * is read-only. The lists start empty. getComments also replaces a null list with an empty one,
 * while getImages and getVideos return whatever is stored. Location and Shop are nested
 * serializable holders, and product, mallProduct and businessShop have no initializer, so they
 * stay null unless filled.
 */
package com.ixdelin.mobile.module.feed.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A post with everything its detail pages show: author, text, pictures (type 1) or video (type 2),
* counts and the viewer's like, favourite and follow state, place, linked product or shop, and
 * its first comments.
 */
public class PostDetail implements java.io.Serializable {

    private String objectId;
    private int type;
    private String title;
    private String content;
    private String authorId;
    private String authorName;
    private String authorIcon;
    private long createdAt;
    private String address;
    private Location location;
    private String url;
    private int auditStatus;
    private String commentId;
    private int likeCount;
    private int commentCount;
    private int favoriteCount;
    private boolean like;
    private boolean favorite;
    private boolean follow;
    /**
     * Starts empty but is returned without a null check, unlike the comments list.
     */
    private List<Image> images = new ArrayList<>();
    private List<VideoEntity> videos = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private com.ixdelin.mobile.module.common.models.Product product;
    private com.ixdelin.mobile.module.common.models.Product mallProduct;
    /**
     * Holds only the shop's objectId and name.
     */
    private Shop businessShop;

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

    public long getCreatedAt() {
        return createdAt;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Counts and flags are set separately, and nothing ties them together. setLike(true) leaves
     * likeCount unchanged, so the caller has to adjust both.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }

    public List<Comment> getComments() {
        // A null field is replaced by a new empty list, and that list is kept, so later calls
        // return the same list and callers can iterate or add to it without a check.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public com.ixdelin.mobile.module.common.models.Product getProduct() {
        return product;
    }

    public com.ixdelin.mobile.module.common.models.Product getMallProduct() {
        return mallProduct;
    }

    public Shop getBusinessShop() {
        return businessShop;
    }

    /**
     * Where the post was written: the city, the place's name and its position.
     */
    public static class Location implements java.io.Serializable {
        private String city;
        private String name;
        /**
         * Latitude and longitude are doubles that stay 0.0 when they are not filled.
         */
        private double latitude;
        private double longitude;

        public String getCity() {
            return city;
        }

        public String getName() {
            return name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * A shop linked to the post.
     */
    public static class Shop implements java.io.Serializable {
        private String objectId;
        private String name;

        public String getObjectId() {
            return objectId;
        }

        public String getName() {
            return name;
        }
    }
}
