/*
 * Holds the board and post banner lists from a response and merges them into one list of Banner
 * items sorted by priority. convertToBannerList copies the display fields and access flags from
 * each source into a fresh Banner and returns a new list on every call.
 */
package com.ixdelin.mobile.module.forum.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BannerResponse {
    private List<Board> boardBanners;
    private List<Post> postBanners;

    public List<Board> getBoardBanners() {
        return boardBanners;
    }

    public void setBoardBanners(List<Board> boardBanners) {
        this.boardBanners = boardBanners;
    }

    public List<Post> getPostBanners() {
        return postBanners;
    }

    public void setPostBanners(List<Post> postBanners) {
        this.postBanners = postBanners;
    }

    @Override
    public String toString() {
        return "BannerResponse{" +
                "boardBanners=" + boardBanners +
                ", postBanners=" + postBanners +
                '}';
    }

    /**
     * 转换为统一的Banner类型，并按priority升序排序
     */
    public ArrayList<Banner> convertToBannerList() {

        ArrayList<Banner> bannerList = new ArrayList<>();

        // If either source list is null the result is empty, even when the other list has items.
        if (boardBanners == null || postBanners == null) {
            return bannerList;
        }

        // Boards are added before posts, and because the sort is stable, a board and a post with
        // equal priority keep that order.
        for (Board board : boardBanners) {
            Banner banner = new Banner();
            banner.setId(board.getId());
            banner.setPriority(board.getPriorityBanner());
            banner.setUrl(board.getBannerIcon());
            banner.setPost(false);
            banner.setTitle(board.getTitle());
            banner.setNotRegisterInBoard(board.isNotRegisterInBoard());
            banner.setAttentionIn(board.isAttentionIn());
            banner.setAttentionBoard(board.isAttentionBoard());
            bannerList.add(banner);
        }

        for (Post post : postBanners) {
            Banner banner = new Banner();
            banner.setId(post.getId());
            banner.setPriority(post.getPriorityBanner());
            banner.setUrl(post.getBannerIcon());
            banner.setPost(true);
            banner.setTitle(post.getTitle());
            banner.setNotRegisterInPost(post.isNotRegisterInPost());
            bannerList.add(banner);
        }

        // Example: boards with priorities 3 and 1 plus a post with 2 give board(1), post(2),
        // board(3).
        Collections.sort(bannerList, new Comparator<Banner>() {
            @Override
            public int compare(Banner banner1, Banner banner2) {
                return banner1.getPriority() - banner2.getPriority();
            }
        });

        return bannerList;
    }
}
