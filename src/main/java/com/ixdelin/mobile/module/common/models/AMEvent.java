/*
 * Groups empty static nested classes that carry no data, so each is told apart only by its class.
 * UpdateAdapter is the one exception: it holds a chapterId that stays null when the no-argument
 * constructor is used.
 */
package com.ixdelin.mobile.module.common.models;

public class AMEvent {
    public static class LoginOut{}
    public static class Logined{}
    public static class BCOrder{}
    public static class BBCOrder{}
    public static class WaimaiCart{}

    public static class LocateFail{}
    public static class CommunityOrderVerified{}
    public static class AfterSaleRefresh{}

    public static class ForumFollowStatusChanged{}

    public static class BCHomeUiConfig{}
    public static class BBCHomeUiConfig{}

    public static class NameMark{}
    public static class FEED{}

    public static class UpdateAdapter{

        private String chapterId;
        public UpdateAdapter() {
        }
        public UpdateAdapter(String chapterId){
            this.chapterId = chapterId;
        }

        public String getChapterId() {
            return chapterId;
        }

    }
}
