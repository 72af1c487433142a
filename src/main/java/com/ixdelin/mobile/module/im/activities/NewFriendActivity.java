/*
 * Lists the relations returned for the current user and, when the adapter reports an action on a
 * row, sends an add-relation request for it. onCreate sets up a RecyclerView with RelationAdapter
 * over the relations list, then starts the load. The adapter calls onItemAction with a row
 * position, which builds an AddRequest from that relation. On success the row is marked and the
 * locally stored new-request count is lowered.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.OnItemActionListener;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.RelationAdapter;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.ChatPrefs;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.im.models.Relation;
import com.ixdelin.mobile.module.im.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class NewFriendActivity extends ImBaseActivity implements OnItemActionListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelationAdapter relationAdapter;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Backing list shared with every RelationAdapter created here; positions passed to
     * onItemAction index into it.
     */
    private List<Relation>relations;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_new_friend);
        appContext = getApplicationContext();
        relations = new ArrayList<>();
        initViews();
        loadRelations();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_new_friend_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.activity_new_friend_title);


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));;
        relationAdapter = new RelationAdapter(this,relations,this);
        recyclerView.setAdapter(relationAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));    }

    private void loadRelations() {
        String userId = UserManager.getInstance().getUserId(appContext);
        progressBar.setVisibility(android.view.View.VISIBLE);
        // Requests the current user's relations with "-createdAt" as the ordering argument; the
        // spinner is hidden on either outcome.
        ImRequester.getInstance().getRelation(userId, "-createdAt",new ResponseHandler.ResultCallback<MaxResponse<Relation>>() {
            @Override
            public void onSuccess(MaxResponse<Relation> response) {
                progressBar.setVisibility(android.view.View.GONE);
                // An empty result leaves the list and adapter as they were; otherwise results are
                // appended and a new adapter is bound.
                if(response.getCount()>0) {
                    relations.addAll(response.getResults());
                    relationAdapter = new RelationAdapter( appContext,relations, NewFriendActivity.this);
                    recyclerView.setAdapter(relationAdapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(android.view.View.GONE);
                ToastUtils2.showToast(appContext, e);
            }
        });

    }

    @Override
    public void onItemAction(final int position) {
        final Relation rel = relations.get(position);
        String userId = UserManager.getInstance().getUserId(appContext);
        // Arguments depend on the relation type. For type 1 they are (current user id, friend id,
        // 1); for any other type they are (friend id, group id, type), e.g. type 2 sends the
        // friend id first and the group id second.
        AddRequest addRequest = new AddRequest(rel.getType() == 1 ? userId : rel.getFriendId(),rel.getType() == 1 ? rel.getFriendId() : rel.getGroupId(),rel.getType());
        ImRequester.getInstance().addRelation(addRequest, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // State 9 is set locally and only that row is redrawn; nothing is reloaded from
                // the server.
                rel.setState(9);
                relationAdapter.notifyItemChanged(position);
                // Lowers the stored pending-request counter by one without going below zero: 3
                // becomes 2, and 0 stays 0.
                if(ChatPrefs.getNewRequestCount(appContext)>0){
                    ChatPrefs.saveNewRequestCount(appContext,ChatPrefs.getNewRequestCount(appContext)-1);
                }else{
                    ChatPrefs.saveNewRequestCount(appContext,0);
                }
            }
            @Override
            public void onError(Throwable e) {
                // On failure the row is left unchanged.
                ToastUtils2.show(appContext,R.string.mim_toast_receive_apply_failed);
            }
        });
    }
}
