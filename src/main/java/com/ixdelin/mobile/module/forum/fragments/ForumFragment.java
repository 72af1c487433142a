/*
 * Hosts the forum tab and fills its container with exactly one of three child layouts: a login
 * prompt, a concise forum view or a classic forum view. The choice is made in setupForumLayout
 * from two integer resources and whether a user id is stored. The layout is rebuilt when login,
 * logout or follow-status events arrive over EventBus, which the fragment listens to only between
 * onStart and onStop.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.helpers.ClassicForumView;
import com.ixdelin.mobile.module.forum.helpers.ConciseForumView;
import com.ixdelin.mobile.module.forum.helpers.ForumLoginView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForumFragment extends BaseFragment {

    private View rootView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        // The inflated view is kept and reused when the view is requested again, so
        // setupForumLayout runs only on the first inflation or on a later event.
        if (rootView == null) {
            rootView = inflater.inflate(com.ixdelin.mobile.module.forum.R.layout.mforum_fragment_forum, container, false);
            setupForumLayout();
        }

        return rootView;
    }

    private void setupForumLayout() {
        FrameLayout container = (FrameLayout) rootView.findViewById(com.ixdelin.mobile.module.forum.R.id.forum_container);

        // Clears the previous child first, so repeated rebuilds leave only one child layout in the
        // container.
        container.removeAllViews();

        boolean forumVisible = getResources().getInteger(R.integer.forum_visible) == 0;
        // The login prompt is used only when forum_visible is 0 and no user id is stored; any
        // other case falls through to the forum itself.
        if (forumVisible && TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
            //需要登录才显示帖子版块，但是用户没有登录
            View loginView = (LayoutInflater.from(context)).inflate(R.layout.mforum_fragment_forum_child_login, null);
            container.addView(loginView);
            new ForumLoginView(context, loginView).init();
        } else {
            //正常显示帖子版块
            boolean concise = context.getResources().getInteger(com.ixdelin.mobile.module.forum.R.integer.forum_layout) == 1;
            if (concise) {
                //精简版
                View conciseView = (LayoutInflater.from(context)).inflate(R.layout.mforum_fragment_forum_child_concise, null);
                container.addView(conciseView);
                new ConciseForumView(context, conciseView, getChildFragmentManager()).init();
            } else {
                //经典版
                View classicView = (LayoutInflater.from(context)).inflate(R.layout.mforum_fragment_forum_child_classic, null);
                container.addView(classicView);
                new ClassicForumView(context, classicView).init();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any sticky login, logout or follow event posted while
        // the fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined originEvent) {
        // Reads the sticky event without removing it, so it stays sticky and is delivered again on
        // each later registration.
        AMEvent.Logined event = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
        if (event != null) {
            setupForumLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut originEvent) {
        AMEvent.LoginOut event = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (event != null) {
            setupForumLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStatusChangedEvent(AMEvent.ForumFollowStatusChanged originEvent) {
        // Removes the sticky event, so the rebuild happens once per posted change. If it is
        // already gone, null is returned and nothing is rebuilt.
        AMEvent.ForumFollowStatusChanged event = EventBus.getDefault().removeStickyEvent(AMEvent.ForumFollowStatusChanged.class);
        if (event != null) {
            setupForumLayout();
        }

    }

}
