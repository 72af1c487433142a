/*
 * Turns incoming push broadcasts into a launch of the matching screen. onReceive drops a push
 * whose campaign id repeats the last one, stores the context, hands the intent to the base
 * receiver, then tells MessageCountWatcher a push arrived. getActivity picks the activity class:
 * an IM message goes to the chat screen, otherwise the "custom" JSON extra fills the type, target
 * id, CMS type and feed post type fields. Those fields select the class and are read again by
 * startIntent to fill the launch extras. Activities in other modules are looked up by name, and a
 * failed lookup falls back to MainActivity.
 */
package com.ixdelin.mobile.appmaker.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.maxleap.MLPushBroadcastReceiver;
import com.maxleap.im.entity.Message;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.MessageCountWatcher;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ph.xph.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Receives push messages and opens the activity that matches the push content.
 *
 */
public class PushBroadcastReceiver extends MLPushBroadcastReceiver {

    /**
     * Taken from the "where" key of the custom payload; startIntent sends it as "postId" or "id",
     * and for feed posts also as the post id.
     */
    private String targetId;
    /**
     * Both start at -1; a contentType below zero makes getActivity return MainActivity, and
     * cmsType only matters when contentType is 5.
     */
    private int contentType = -1, cmsType = -1;

    /**
     * Set when the intent parses as an IM message; startIntent then adds the sender's group and
     * user ids.
     */
    private Message pushMessage;

    /**
     * Value of the "itemtitle" extra, passed on as the launch title when a target id is present.
     */
    private String itemTitle;

    /**
     * Kept so the autoGet callback in getActivity can reach resources and settings.
     */
    private Context context;

    /**
     * Chooses between the picture and video detail screens when contentType is 9; any value above
     * zero also marks the launch as a single post.
     */
    private int feedPostType = -1;

    /**
     * Id of the last campaign this instance handled; a push with the same id is dropped.
     */
    private String lastCampaignId = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            ToastUtils2.log("onReceive key : " + key);
            ToastUtils2.log("onReceive value : " + intent.getStringExtra(key));
        }

        // Pushes without a campaign id are never treated as repeats; a repeated id returns before
        // the base receiver or the message counter see it.
        if (intent.hasExtra("campaignId")) {
            if (intent.getStringExtra("campaignId").equals(lastCampaignId)) {
                return;
            } else {
                lastCampaignId = intent.getStringExtra("campaignId");
            }
        }

        // Assigned before delegating to the base receiver, since getActivity reads this field.
        this.context = context;
        super.onReceive(context, intent);

        MessageCountWatcher.onPushReceived();
    }

    @Override
    protected Class<? extends Activity> getActivity(Intent intent) {
        ToastUtils2.log("getActivity intent : " + intent);
        // An IM message takes priority: the custom payload is not read and the chat screen is
        // chosen.
        pushMessage = Message.fromPushIntent(intent);
        if(pushMessage != null){
            return loadActivityClass("com.ixdelin.mobile.module.im.activities.ChatActivity");
        }
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                ToastUtils2.log("getActivity key : " + key);
                ToastUtils2.log("getActivity value : " + intent.getStringExtra(key));
                if (key.equals("custom")) {
                    try {
                        JSONObject json = new JSONObject(intent.getStringExtra(key));
                        // The autoGet request runs only when the supplyChain flag is false; a
                        // result whose isGet is true enables auto-get and calls markFriendUnread,
                        // and errors are ignored.
                        if (json.has("autoGet") && !context.getResources().getBoolean(R.bool.supplyChain)) {
                            CommonRequests.getInstance().getAutoGet(new ResponseHandler.ResultCallback<AutoGet>() {
                                @Override
                                public void onSuccess(AutoGet result) {
                                    if(result.isGet()){
                                        ActivityHelper.setAutoGetEnabled(context, true);
                                        CommonApplication.getInstance().markFriendUnread();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
                        }
                        // getInt and getString throw if "type" or "where" is missing, skipping the
                        // lines after, so the fields keep earlier values. optInt gives 0 for a
                        // missing key, which for cmsType selects the plain article screen and for
                        // feedPostType leaves case 9 without a class.
                        contentType = json.getInt("type");
                        targetId = json.getString("where");
                        cmsType = json.optInt("cmsType");
                        feedPostType = json.optInt("feedPostType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("itemtitle")) {
                    itemTitle = intent.getStringExtra(key);
                }
            }
        }

        // Example: custom {"type":5,"where":"42","cmsType":2} selects PicArticleViewActivity, and
        // startIntent adds id "42".
        if(contentType < 0){
            Class<? extends Activity> cls = MainActivity.class;
            return cls;
        }else {
            Class<? extends Activity> cls = null;
            switch (contentType){
                case 0:
                    cls = MainActivity.class;
                    break;
                case 1:
                    cls = loadActivityClass("com.ixdelin.mobile.module.business.activities.ProductsActivity");
                    break;
                case 2:
                    cls = loadActivityClass("com.ixdelin.mobile.module.business.activities.ProductDetailActivity");
                    break;
                case 3:
                    cls = loadActivityClass("com.ixdelin.mobile.module.reverse.activities.ReserveDetailOldActivity");
                    break;
                case 4:
                    cls = loadActivityClass("com.ixdelin.mobile.module.coupon.activities.CouponActivity");
                    break;
                case 5:
                    if(cmsType == 3){
                        cls = loadActivityClass("com.ixdelin.mobile.module.cms.activities.VideoArticleViewActivity");
                    }else if(cmsType == 2){
                        cls = loadActivityClass("com.ixdelin.mobile.module.cms.activities.PicArticleViewActivity");
                    }else {
                        cls = loadActivityClass("com.ixdelin.mobile.module.cms.activities.ArticleViewActivity");
                    }
                    break;
                case 6:
                    cls = loadActivityClass("com.ixdelin.mobile.module.account.activities.MyVoucherActivity");
                    break;
                case 7:
                    cls = loadActivityClass("com.ixdelin.mobile.module.live.activities.RoomActivity");
                    break;
                case 8:
                    cls = loadActivityClass("com.ixdelin.mobile.module.forum.activities.PostDetailActivity");
                    break;
                case 9:
                    if(feedPostType == 1){
                        cls = loadActivityClass("com.ixdelin.mobile.module.feed.activities.DetailPicScrollActivity");
                    }else if(feedPostType == 2){
                        cls = loadActivityClass("com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity");
                    }
                    break;
                case 10:
                    cls = loadActivityClass("com.ixdelin.mobile.module.feed.activities.UserHomeActivity");
                    break;
            }

            // A null class, from an unmatched type, an unmatched feed post type or a failed
            // lookup, falls back to MainActivity.
            return cls ==  null ? MainActivity.class : cls;
        }
    }

    /**
     * Resolves a class by its full name and creates an instance to obtain its class; returns null,
     * with the error printed, if the class is missing or cannot be instantiated.
     */
    private Class<? extends Activity> loadActivityClass(String clazz) {
        Class<? extends Activity> cls = null;
        try {
            Class clz = Class.forName(clazz);
            if (clz != null) {
                Activity activity = (Activity) clz.newInstance();
                cls = activity.getClass();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return cls;
    }

    @Override
    protected void startIntent(Context context, Intent intent) {
        if (intent == null) intent = new Intent();
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP drops
        // activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (null != targetId) {
            // Type 8 expects the key "postId"; every other type uses "id".
            if (contentType == 8) {
                intent.putExtra("postId", targetId);
            } else {
                intent.putExtra("id", targetId);
            }
            intent.putExtra("title", itemTitle);
        }
        if(pushMessage != null){
            intent.putExtra("group_id", pushMessage.getFrom().getGid());
            intent.putExtra("user_id", pushMessage.getFrom().getId());
        }


        // Feed posts also get the id under the feed key and "single" set to true.
        if (feedPostType > 0){
            intent.putExtra("intent_key_post_id", targetId);
            intent.putExtra("single", true);
        }

        // Counts the opened push before the base receiver starts the activity.
        MessageCountWatcher.onPushOpened();
        super.startIntent(context, intent);
    }

    @Override
    protected int getSmallIconId(Context context) {
        return R.mipmap.ic_launcher;
    }
}
