/*
 * Shows the chat-info screen for one peer, whose id comes from the "member_id" intent extra.
 * onCreate calls initData, which reads the id and then builds the toolbar and views. initViews
 * starts an asynchronous loadMembers, whose callback appends the fetched Member to the shared
 * list, resizes the four-column grid and refreshes it. Results from other activities are forwarded
 * to the ChatBackgroundPicker created at the end of initViews, so the picker exists before any
 * click or result arrives.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.MemberAdapter;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.ChatBackgroundPicker;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;

public class ChatInfoActivity extends ImBaseActivity {
    private RecyclerView recyclerView;
    private MemberAdapter adapter;
    private ArrayList<Member> members;
    private ChatBackgroundPicker chatHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_chat_info);
        initData();
    }

    private String memberId;
    private Context context;

    private RelativeLayout bgLayout;

    private void initData() {
        context = this;
        // If the extra is absent this is null, and it is passed as-is to both the member query and
        // the picker.
        memberId = getIntent().getStringExtra("member_id");
        initToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.chat_recycle);
        bgLayout = (RelativeLayout) findViewById(R.id.rl_set_bg);

        // On a fresh instance the list is null, so it is created here. The fetch starts only while
        // the list holds nothing.
        if(members == null) members = new ArrayList<>();
        if(members.isEmpty()) loadMembers();
        // The adapter is given the same list object that loadMembers appends to, so
        // notifyDataSetChanged in the callback shows the new member.
        if(adapter == null) adapter = new MemberAdapter(ChatInfoActivity.this, members, null, true);
        recyclerView.setAdapter(adapter);
        // The column count here must match the divisor used for the row count in loadMembers.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        bgLayout.setVisibility(View.VISIBLE);
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chatHelper is assigned a few lines below, but a click is only delivered after
                // initViews has returned, so it is set by then.
                chatHelper.show();
            }
        });
        chatHelper = new ChatBackgroundPicker(ChatInfoActivity.this, memberId);
    }

    private void loadMembers() {
        String userId = UserManager.getInstance().getUserId(context);
        ImRequester.getInstance().queryMembersByIds(userId, new String[]{memberId}, 0, 1, new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> response) {
                ToastUtils2.log("fetchUserData onSuccess : " + response);
                // Only the first result is used. With no results the list is unchanged, but the
                // height is still recomputed below.
                if (response.getResults() != null && response.getResults().size() > 0)
                    members.add(response.getResults().get(0));
                // grid height: rows of four cells, 96dp each
                int i = (members.size() + 1) / 4;
                // This takes the ceiling of (size + 1) / 4. For example, 3 members give 4 cells,
                // so 4 / 4 = 1 with remainder 0, which is 1 row (96dp). 4 members give 5 cells, so
                // 1 + 1 = 2 rows (192dp).
                if ((members.size() + 1) % 4 > 0) {
                    i += 1;
                }
                recyclerView.getLayoutParams().height = PriceFormatter.dpToPx(context, i * 96);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged, and the grid keeps its layout height.
                ToastUtils2.log("fetchUserData onFail : " + e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ToastUtils2.log("onActivityResult 1");
        // Every result is forwarded without filtering by requestCode.
        chatHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.chat_info_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
