/*
 * Shows the contact list. On each resume, friend ids are fetched from MLParrot, resolved into
 * Member profiles through ImRequester, and shown in a ListView with a header holding search,
 * new-friend and group-chat entries, plus a SideBar index. In parallel, refreshNewFriendBubble
 * counts state-1 relations and compares the count with the one stored in ChatPrefs to decide
 * whether to show a badge. A position TextView is attached directly to the window in initViews and
 * must be detached in finish or onDestroy. parrot is assigned in onCreate after initViews, which
 * is still before the first onResume uses it.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Friend;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.ContractAdapter;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.ChatPrefs;
import com.ixdelin.mobile.module.im.models.Member;
import com.ixdelin.mobile.module.im.models.Relation;

import java.util.ArrayList;
import java.util.List;

public class ContractListActivity extends ImBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private MLParrot parrot;
    private ProgressBar progressBar;
    private TextView addFriendView;
    private Button newFriendBubble;
    /**
     * The count last shown in the bubble. It is saved as read only when the user opens the
     * new-friend screen.
     */
    private int unreadCount;

    private ContractAdapter adapter;
    /**
     * The full, unfiltered result of the last successful load. Search builds filtered copies from
     * it and never modifies it.
     */
    private List<Member> members = new ArrayList<>();
    private View headView;
    /**
     * This is the application context, not the activity. It is used for inflation, toasts, prefs
     * and the adapter.
     */
    private Context context;
    private WindowManager windowManager;
    private SideBar sideBar;
    private TextView positionView;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_contract);
        context = getApplicationContext();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initViews();
        parrot = MLParrot.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFriends();
        refreshNewFriendBubble();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.activity_contract_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Inflated without a parent, because it is attached to the window below rather than to the
        // layout.
        positionView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.mim_contract_list_position, null);
        positionView.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.friend_list_view);
        headView = getLayoutInflater().inflate(R.layout.mim_layout_contract_head, null);

        ((EditText) headView.findViewById(R.id.search_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or whitespace-only query restores the full list. Otherwise nicknames
                // are matched with the case-sensitive String.contains, so "an" matches "Joanne"
                // but not "Andy".
                if (TextUtils.isEmpty(s.toString().trim())) {
                    adapter.setData(members);
                } else {
                    List<Member> memberList = new ArrayList<>();
                    for (Member member : members) {
                        if (member.getNickName().contains(s))
                            memberList.add(member);
                    }

                    adapter.setData(memberList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The header becomes list position 0. ListView then wraps the adapter in a
        // HeaderViewListAdapter, which loadFriends casts to, and onItemClick offsets past the
        // header.
        listView.addHeaderView(headView);

        newFriendBubble = (Button) headView.findViewById(R.id.new_friend_bubble);

        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setListView(listView);
        // The overlay flags make it neither touchable nor focusable, so it never takes input meant
        // for the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Added to the window itself, outside the activity layout. finish() removes it, or
        // onDestroy when the screen is destroyed without finishing.
        windowManager.addView(positionView, lp);
        sideBar.setTextView(positionView);
        // The index stays hidden until a load returns at least one member.
        sideBar.setVisibility(View.GONE);

        adapter = new ContractAdapter(context, members);

        listView.setAdapter(adapter);
        addFriendView = (TextView) findViewById(R.id.add_friend);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContractListActivity.this,AddFriendActivity.class);
                startActivity(intent);
            }
        });

        bindListeners();
    }

    /**
     * 刷新好友申请提示图标
     */
    private void refreshNewFriendBubble() {
        String userId = UserManager.getInstance().getUserId(context);
        ImRequester.getInstance().getRelation(userId, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Relation>>() {
            @Override
            public void onSuccess(MaxResponse<Relation> response) {
                int count = 0;
                // Only relations whose state equals 1 are counted.
                for (Relation relation : response.getResults()) {
                    if (relation.getState() ==1) count ++;
                }
                // The bubble shows the total count, not the difference. For example, with 2 stored
                // and 3 found, the bubble shows "3" and unreadCount becomes 3. Opening the
                // new-friend screen stores 3, so the next refresh finds 3, which is not greater
                // than 3, and hides it.
                if (count > ChatPrefs.getNewRequestCount(context)) {
                    unreadCount = count;
                    newFriendBubble.setVisibility(View.VISIBLE);
                    newFriendBubble.setText(String.valueOf(count));
                } else {
                    newFriendBubble.setVisibility(View.GONE);
                }
            }

            // Failures are ignored, so the bubble keeps whatever state it had.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        headView.findViewById(R.id.new_friend).setOnClickListener(this);
        headView.findViewById(R.id.group_chat).setOnClickListener(this);
    }

    private void loadFriends() {
        // The progress bar shows on every resume because the list reloads each time.
        progressBar.setVisibility(View.VISIBLE);
        parrot.listFriends(new DataListHandler<Friend>() {
            @Override
            public void onSuccess(List<Friend> friends) {
                List<String> friendIds = new ArrayList<>();
                for (Friend friend : friends) {
                    friendIds.add(friend.getId());
                }
                // The friend ids become the array argument of the member query. An empty friend
                // list still issues the query with an empty array.
                String[] strings = friendIds.toArray(new String[friendIds.size()]);
                String userId = UserManager.getInstance().getUserId(context);
                // This is the same query as the chat-info screen, with Integer.MAX_VALUE in place
                // of 1.
                ImRequester.getInstance().queryMembersByIds(userId, strings, 0, Integer.MAX_VALUE, new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
                    @Override
                    public void onSuccess(MaxResponse<Member> response) {
                        progressBar.setVisibility(View.GONE);
                        // A failed load before this one dropped the adapter; it goes back on here.
                        if (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() == null) listView.setAdapter(adapter);
                        // In the empty case only the adapter is cleared. members itself keeps its
                        // previous contents, which search would still filter.
                        if (response.getResults().size() == 0) {
                            sideBar.setVisibility(View.GONE);
                            adapter.clear();
                        } else {
                            sideBar.setVisibility(View.VISIBLE);
                            // Cleared and refilled in place, because this is the list object given
                            // to the adapter in initViews and read by the search watcher.
                            members.clear();
                            members.addAll(response.getResults());
                            adapter.notifyDataChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(context, getString(R.string.activity_contract_list_request_error));
                        progressBar.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);
                        // Dropping the adapter empties the list, and the success path above puts
                        // it back on the next load.
                        listView.setAdapter(null);
                    }
                });
            }

            @Override
            public void onError(ParrotException exception) {
                // Unlike the profile-query failure, a friend-list failure shows no toast and
                // leaves the side bar as it was.
                progressBar.setVisibility(View.GONE);
                listView.setAdapter(null);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view.
        if (position == 0) return;
        // Indexes the adapter's current data rather than members, so a click on a filtered list
        // opens the member actually shown.
        Member member = adapter.getData().get(position - 1);
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("member", member);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_friend) {
            // Stores the count shown in the bubble as read, so the bubble stays hidden until more
            // state-1 relations arrive. With no bubble shown, the stored count already covers them.
            if (newFriendBubble.getVisibility() == View.VISIBLE) ChatPrefs.saveNewRequestCount(context, unreadCount);
            startActivity(new Intent(this, NewFriendActivity.class));
        } else if (v.getId() == R.id.group_chat) {
            startActivity(new Intent(this, GroupChatListActivity.class));
        }
    }

    @Override
    public void finish() {
        // Removes the window overlay added in initViews; it is not part of the layout and does
        // not go away with it.
        windowManager.removeView(positionView);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If isFinishing is true, finish() has already removed the overlay, so it is removed here
        // only when the activity is destroyed without finishing.
        if (!isFinishing()) windowManager.removeView(positionView);
    }
}
