/*
 * Lists the user's group chats. Each resume asks MLParrot for groups and converts each SDK Group
 * into the app's Group model, taking title and avatar from the "name" and "url" attributes. The
 * groups are then sorted newest timestamp first and shown in a RecyclerView. The empty layout
 * replaces the list when there are no groups or the request fails. Tapping a row opens
 * ChatActivity with the matching Group, and the new-group entry opens AddGroupChatActivity.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.ixdelin.mobile.module.common.listeners.OnGroupClickListener;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.GroupAdapter;
import com.ixdelin.mobile.module.im.models.Group;
import com.ixdelin.mobile.module.im.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatListActivity extends ImBaseActivity implements OnGroupClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView newGroupView;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private MLParrot parrot;
    /**
     * This list is given to the adapter when it is created and is rebuilt in place on each load.
     * onGroupClick indexes it directly, so it must stay in displayed order.
     */
    private ArrayList<Group> groups;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_group_chat_list);
        initViews();
        parrot = MLParrot.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGroups();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.activity_group_chat_list_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        newGroupView = (TextView) findViewById(R.id.new_group);
        newGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatListActivity.this, AddGroupChatActivity.class);
                startActivity(intent);
            }
        });

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        TextView emptyView = (TextView) emptyLayout.findViewById(R.id.empty_view);
        emptyView.setText(R.string.toast_no_group);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        groups = new ArrayList<>();
        // The activity itself receives row clicks through OnGroupClickListener.
        adapter = new GroupAdapter(getApplicationContext(), groups, this);
        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void loadGroups() {
        // The progress bar shows on every resume, since groups reload each time.
        progressBar.setVisibility(View.VISIBLE);
        parrot.listGroups(new DataListHandler<com.maxleap.im.entity.Group>() {
            @Override
            public void onSuccess(List<com.maxleap.im.entity.Group> result) {
                // Only a non-empty result replaces the list. When the result is empty, groups
                // keeps its old entries, but the RecyclerView is hidden.
                if (result.size() > 0) {
                    groups.clear();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    for (com.maxleap.im.entity.Group group : result) {
                        ToastUtils2.log(group.toString());
                        Group customGroup = new Group();
                        // Without attributes, title and avatar are left unset on the model.
                        if (group.getAttributes() != null) {
                            customGroup.setTitle(group.getAttributes().optString("name"));
                            customGroup.setAvatar(group.getAttributes().optString("url"));
                        }
                        customGroup.setId(group.getId());
                        // The SDK's member collection is copied into a new ArrayList for the
                        // model.
                        customGroup.setMembers(new ArrayList<>(group.getMembers()));
                        customGroup.setOwner(group.getOwner());
                        customGroup.setTs(group.getTs());
                        groups.add(customGroup);
                    }

//                sorting groups
                    Collections.sort(groups, new Comparator<Group>() {
                        @Override
                        public int compare(Group lhs, Group rhs) {
                            // Arguments are reversed for descending order, so ts 200 sorts before
                            // ts 100. Long.compare also avoids the overflow a subtraction cast to
                            // int could give.
                            return Long.compare(rhs.getTs(), lhs.getTs());
                        }
                    });
                    // A single refresh runs after the whole rebuild and sort, so the adapter never
                    // sees a half-built list.
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Reached in both branches, so the spinner always clears on success.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ParrotException exception) {
                // On failure the list is hidden, but groups is not cleared.
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onGroupClick(int position) {
        // The clicked position is used as an index into groups, so it must refer to this same list
        // in its sorted order.
        Group group = groups.get(position);
        Intent intent = new Intent(this, ChatActivity.class);
        // The Group model is passed to ChatActivity whole as an extra, under the key "group".
        intent.putExtra("group", group);
        startActivity(intent);
    }
}
