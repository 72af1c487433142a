package com.ixdelin.mobile.module.im.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Content;
import com.maxleap.im.entity.Friend;
import com.maxleap.im.entity.Group;
import com.maxleap.im.entity.MessageHistory;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.activities.ContractListActivity;
import com.ixdelin.mobile.module.im.adapters.CommuAdapter;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.ChatPrefs;
import com.ixdelin.mobile.module.im.chat.RedPacketMessages;
import com.ixdelin.mobile.module.im.models.Commu;
import com.ixdelin.mobile.module.im.models.Member;
import com.ixdelin.mobile.module.im.models.Relation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息列表Fragment
 */
public class IMFragment extends BaseFragment {
    private Context context;
    private ArrayList<Commu> commus;
    private CommuAdapter adapter;
    private String userId;
    private TextView booklistView;
    private View signInLayout;
    private View imLayout;
    private View emptyView;
    private ProgressBar progressBar;
    private boolean fetching;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        final View view = inflater.inflate(R.layout.mim_fragment_im, container, false);

        initViews(view);

        StatusBarHelper.setup(context);

        registerUnreadListener();

        return view;
    }

    private void registerUnreadListener() {
        CommonApplication.getInstance().putListener(getClass().getSimpleName(),
                new CommonApplication.UnreadChangeListener() {
                    @Override
                    public void onUnreadChanged(boolean hasUnread) {
                        // A new message reloads the list; clearing the unread marks does nothing.
                        if (hasUnread) {
                            fetchFriends();
                        }
                    }
                });
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        initToolbar(view);
        initList(view);

        signInLayout = view.findViewById(R.id.sign_in_layout);
        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(context);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume.
        refreshData();
    }

    private void refreshData() {
        userId = UserManager.getInstance().getUserId(context);
        // Guests get the sign-in layout, the same as signed-out users.
        if (userId != null && !UserManager.getInstance().isGuest(context)) {
            signInLayout.setVisibility(View.GONE);
            imLayout.setVisibility(View.VISIBLE);

            // The spinner shows only for an empty list, so existing rows stay visible during a
            // refresh.
            if (commus.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            CommonApplication.getInstance().loginIm();

            fetchFriends();
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            imLayout.setVisibility(View.GONE);
        }

        // Runs whether or not the user is signed in, but returns early without a user id.
        fetchRelationCount();
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        NavTitleHelper.setTitle(context, titleView, R.bool.hidden_nav_title_im, R.string.activity_main_tab_im, R.string.activity_main_nav_im);
        booklistView = (TextView) toolbar.findViewById(R.id.booklist);
        booklistView.setText(R.string.fragment_im_booklist);
        booklistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a user id.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), ContractListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void fetchRelationCount() {
        if (userId == null) {
            return;
        }
        ImRequester.getInstance().getRelation(userId, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Relation>>() {
            @Override
            public void onSuccess(MaxResponse<Relation> result) {
                // Counts relations with state 1. The count is shown only when it exceeds the
                // stored count. With 2 stored and 3 such relations, the label ends in "(3)". With
                // 3 stored, the plain label shows.
                int count = 0;
                for (Relation r : result.getResults()) {
                    if (r.getState() == 1) {
                        count++;
                    }
                }
                if (count > ChatPrefs.getNewRequestCount(context)) {
                    booklistView.setText(context.getString(R.string.fragment_im_booklist) + "(" + count + ")");
                } else {
                    booklistView.setText(R.string.fragment_im_booklist);
                }
            }

            // On error the label stays as it was.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void initList(View view) {
        imLayout = view.findViewById(R.id.im_layout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.commu_recycle);
        // An existing list and adapter are kept when the view is recreated, so rows stay until the
        // next load.
        if (commus == null) {
            commus = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new CommuAdapter(context, commus);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Loads the list as a chain: friends, then their member profiles, then groups. fetching blocks
     * a second chain until the last step or an error path clears it.
     */
    private void fetchFriends() {
        if (fetching) {
            return;
        }
        fetching = true;
        MLParrot.getInstance().listFriends(new DataListHandler<Friend>() {
            @Override
            public void onSuccess(List<Friend> list) {
                ToastUtils2.log("fetchFriendsData list : " + list);
                ArrayList<String> ids = new ArrayList<>();
                // The list is refilled in place. The adapter was built with this same instance.
                commus.clear();
                for (Friend friend : list) {
                    MessageHistory history = friend.getMessageHistory();
                    // Only friends with a message history get a row.
                    if (history != null) {
                        ids.add(friend.getId());
                        Commu commu = new Commu();
                        commu.setIsGroup(false);
                        commu.setDate(history.getTs());
                        ToastUtils2.log("history.getTs() : " + history.getTs());

                        // Media 1 and 2 show fixed image and audio labels. Media 0 shows the body,
                        // except red packet messages, which show a label. Any other value leaves
                        // the message unset.
                        if (history.getContent().getMedia() == Content.MEDIA_IMAGE) {
                            commu.setMessage(context.getString(R.string.media_image_text));
                        } else if (history.getContent().getMedia() == Content.MEDIA_AUDIO) {
                            commu.setMessage(context.getString(R.string.media_image_audio));
                        } else if (history.getContent().getMedia() == Content.MEDIA_TEXT) {
                            if (RedPacketMessages.isRedPacketGet(history.getContent().getBody()) || RedPacketMessages.isRedPacketSend(history.getContent().getBody())) {
                                commu.setMessage(context.getString(R.string.mim_message_red_packet));
                            } else {
                                commu.setMessage(history.getContent().getBody());
                            }

                        }
                        commu.setId(friend.getId());
                        commu.setHasUnreadMessage(ActivityHelper.hasUnread(context, friend.getId(), history.getTs()));
                        commus.add(commu);
                    }
                }
                // Rows follow Commu's natural order. Group rows are appended later, and the whole
                // list is sorted again only if any were added.
                Collections.sort(commus);

                // With no friend rows, the member lookup is skipped and groups load directly.
                if (ids.size() > 0) {
                    fetchMembers(ids);
                } else {
                    fetchGroups();
                }

            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.log("fetchFriendsData e : " + e);
                commus.clear();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                // commus was just cleared, so the empty view always shows here.
                if (commus.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                showLoadError();
                fetching = false;
            }


        });
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);

        // Retries after a load error while the list is still empty. errorShown is cleared first,
        // so further visibility changes don't reload again until it is set again.
        if(visible && errorShown && commus.isEmpty()){
            errorShown = false;
            refreshData();
        }
    }

    private void fetchMembers(ArrayList<String> ids) {
        String userId = UserManager.getInstance().getUserId(context);

        ImRequester.getInstance().queryMembersByIds(userId, ids.toArray(new String[ids.size()]), 0, ids.size(), new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> result) {
                ToastUtils2.log("fetchMembersData onSuccess : " + result);
                // Each member fills the first row with the same id. Members with no matching row
                // are ignored.
                if (result.getResults() != null && result.getResults().size() > 0) {
                    ArrayList<Member> members = (ArrayList<Member>) result.getResults();
                    for (int i = 0; i < members.size(); i++) {
                        Member member = members.get(i);
                        for (Commu commu : commus) {
                            if (commu.getId().equals(member.getId())) {
                                commu.setIcon(member.getIcon());
                                commu.setName(member.getNickName());
                                commu.setRemarkName(member.getRemarkName());
                                commu.setSignature(member.getSignature());
                                break;
                            }
                        }
                    }
                }

                // Groups load even when no member came back.
                fetchGroups();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("fetchMembersData throwable : " + e);
                // This path ends the chain without loading groups or refreshing the adapter.
                progressBar.setVisibility(View.GONE);
                if (commus.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                fetching = false;
            }
        });
    }

    private void fetchGroups() {
        MLParrot.getInstance().listGroups(new DataListHandler<Group>() {

            @Override
            public void onSuccess(List<Group> list) {
                ToastUtils2.log("fetchGroupsData list : " + list);
                progressBar.setVisibility(View.GONE);
                boolean shouldSort = false;
                for (Group group : list) {
                    MessageHistory history = group.getMessageHistory();
                    if (history != null) {
                        shouldSort = true;
                        Commu commu = new Commu();
                        commu.setIsGroup(true);
                        commu.setDate(history.getTs());
                        // Group rows show the body as-is, without the media or red packet labels
                        // that friend rows get.
                        commu.setMessage(history.getContent().getBody());
                        commu.setId(group.getId());
                        if (group.getAttributes() != null) {
                            commu.setName(group.getAttributes().optString("name"));
                            commu.setIcon(group.getAttributes().optString("url"));
                        }
                        commu.setMembers((ArrayList<String>) group.getMembers());
                        commu.setHasUnreadMessage(ActivityHelper.hasUnread(context, group.getId(), history.getTs()));
                        commus.add(commu);
                    }
                }
                if (shouldSort) {
                    Collections.sort(commus);
                }
                // On success, this is the chain's only adapter refresh.
                adapter.notifyDataSetChanged();

                fetching = false;
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.log("fetchGroupsData e : " + e);
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                if (commus.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                fetching = false;
            }


        });
    }

}
