/*
 * Shows a group found by search and lets the current user apply to join it. onCreate sets the
 * layout, then loadIntentExtras reads the group id, owner id, name and picture, and builds the
 * toolbar and views. initViews first paints the name and avatar from those extras. When the member
 * list is empty, it asks MLParrot for the group entity; that callback replaces the title and
 * avatar with the group's attributes, queries member profiles through ImRequester, fills the
 * shared members list behind the grid, and disables the apply button if the current user is
 * already a member. The apply button opens an input dialog and sends an AddRequest to the owner,
 * finishing the activity on success.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.maxleap.im.MLParrot;
import com.maxleap.im.SimpleDataHandler;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.adapters.MemberAdapter;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.im.models.Group;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class SearchedGroupActivity extends ImBaseActivity {

    private String ownerId;//专属会长
    private String groupName;//群名称
    private String groupPic;//头像
    private RecyclerView recyclerView;
    private MemberAdapter memberAdapter;
    /**
     * App-level copy of the group built in the group-info callback; its owner is compared with the
     * current user to pick the button text.
     */
    private Group group;
    private Context context;
    private TextView groupNameView;
    private ImageView avatarView;
    private Button applyButton;
    /**
     * Filled by the member query callback, which then calls notifyDataSetChanged on the adapter
     * built from this same list.
     */
    private ArrayList<Member> members;
    /**
     * The IM SDK's group entity from the last group-info response, with its id forced to the
     * intent's group id.
     */
    private com.maxleap.im.entity.Group imGroup;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_searched_group);
        // Must run after setContentView, because it ends by building the toolbar and views, which
        // look up views from this layout.
        loadIntentExtras();
    }

    /**
     * Stores the context and all four extras before any view is built, since initViews and every
     * callback read these fields; an absent extra leaves its field null.
     */
    private void loadIntentExtras() {
        context = this;
        groupId = getIntent().getStringExtra("group_id");
        ownerId = getIntent().getStringExtra("owner_id");
        groupName = getIntent().getStringExtra("group_name");
        groupPic = getIntent().getStringExtra("group_pic");
        setupToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.group_recycle);
        groupNameView = (TextView) findViewById(R.id.group_name);
        avatarView = (ImageView) findViewById(R.id.group_avatar);
        applyButton = (Button) findViewById(R.id.group_apply);

        groupNameView.setText(groupName);
        // Shows the intent's picture at a resized 56x56, with the placeholder while loading or on
        // error, until the group-info callback replaces it.
        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, groupPic, 56, 56)).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(avatarView);

        // Because of the null and empty checks, group info is requested only while the list has no
        // entries, and the adapter is created only once.
        if (members == null) {
            members = new ArrayList<>();
        }
        if (members.isEmpty()) {
            fetchGroupInfo();
        }
        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(this, members, groupId, false);
        }
        recyclerView.setAdapter(memberAdapter);
        // Lays members out in a four-column grid; nested scrolling is turned off so the grid does
        // not scroll on its own.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setNestedScrollingEnabled(false);

        // Read once and kept final so the click and dialog callbacks can use it.
        final String userId = UserManager.getInstance().getUserId(context);
        assert applyButton != null;

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showInputDialog(context, getString(R.string.activity_userinfo_send_invatation_request_info), "", "", new ToastUtils.InputDialogListener() {
                    @Override
                    public void onConfirm(String text) {
                        // A null reply becomes empty, so the message never contains the text
                        // "null".
                        if (text == null) {
                            text = "";
                        }
                        // For a group named "Runners" and the reply "hi", the content is the
                        // localized prefix followed by "[Runners]:hi".
                        String content = getString(R.string.mim_activity_searched_group_apply_pre) + "[" + groupName + "]:" + text;

                        // Addressed from the current user to the group owner; the group id is set
                        // separately on the request.
                        AddRequest request = new AddRequest(userId, ownerId, content, 3);
                        request.setGroupId(groupId);

                        ImRequester.getInstance().invite(request, new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                ToastUtils2.show(context, getString(R.string.mim_activity_searched_group_apply_success));
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the screen stays open, so the user can apply again.
                                ToastUtils2.show(context, R.string.mim_toast_apply_add_group_fail);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }

    private void fetchGroupInfo() {
        // Looks the group up by the intent's id; the response is cast to the SDK's Group entity.
        MLParrot.getInstance().getGroupInfo(groupId, new SimpleDataHandler() {
            @Override
            public void onSuccess(Object response) {
                handleGroupInfo((com.maxleap.im.entity.Group) response);
            }

            public void handleGroupInfo(com.maxleap.im.entity.Group entityGroup) {
                ToastUtils2.log("getGroupInfo onSuccess : " + entityGroup);

                imGroup = entityGroup;
                imGroup.setId(groupId);

                group = new Group();
                group.setMembers((ArrayList<String>) entityGroup.getMembers());
                // Without attributes, title and avatar keep the values from the intent.
                group.setTitle(groupName);
                group.setAvatar(groupPic);
                // optString falls back to the intent values, so a missing "name" or "url" key
                // keeps the title or avatar from the extras.
                if (entityGroup.getAttributes() != null) {
                    group.setTitle(entityGroup.getAttributes().optString("name", groupName));
                    group.setAvatar(entityGroup.getAttributes().optString("url", groupPic));
                }
                group.setTs(entityGroup.getTs());
                group.setOwner(entityGroup.getOwner());
                groupNameView.setText(group.getTitle());

                ImageLoader2.with(context).load(ImageUrlUtils.getResizedUrl(context, group.getAvatar(), 56, 56)).centerCrop().placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(avatarView);
                final String userId = UserManager.getInstance().getUserId(context);

                // Asks for every member in one page: with 5 member ids, it passes an array of 5
                // ids, offset 0 and count 5.
                ImRequester.getInstance().queryMembersByIds(userId, entityGroup.getMembers().toArray(new String[entityGroup.getMembers().size()]), 0, entityGroup.getMembers().size(),
                        new ResponseHandler.ResultCallback<MaxResponse<Member>>() {

                            @Override
                            public void onSuccess(MaxResponse<Member> respon) {
                                ToastUtils2.log("fetchUserData onSuccess : " + respon);

                                // Results are appended only when present; a null or empty result
                                // leaves the list as it was.
                                if (respon.getResults() != null && respon.getResults().size() > 0) {
                                    members.addAll(respon.getResults());
                                }

                                // The current user is already in the group, so applying is not possible
                                for (Member member : members) {
                                    // The loop does not stop at a match: the owner sees the leader
                                    // text, and any other member sees the no-need text.
                                    if (member.getId().equals(userId)) {
                                        applyButton.setEnabled(false);
                                        if (group.getOwner().equals(userId)) {
                                            applyButton.setText(R.string.mim_activity_searched_group_apply_leader);
                                        } else {
                                            applyButton.setText(R.string.mim_activity_searched_group_apply_no_need);
                                        }
                                    }
                                }

                                memberAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failure is only logged, so the grid stays empty and the apply
                                // button stays enabled.
                                ToastUtils2.log("fetchUserData onFail : " + e);
                            }
                        });
            }

        });
    }

    /**
     * Sets the title and up arrow; the navigation click finishes the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mim_activity_searched_group_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
