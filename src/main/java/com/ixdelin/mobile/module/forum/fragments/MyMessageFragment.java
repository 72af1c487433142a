/*
 * Shows the user's message notices in a swipe-to-refresh list, lets the user open a notice, and
 * lets the user answer one in an inline reply box. loadMessages fetches a page at pageOffset,
 * appends it to messages and calls updateList, which creates or refreshes the adapter and moves
 * pageOffset to the list size. When the fragment was created with a nonzero unread count, the
 * first page is sized to that count. A tap-to-load footer then replaces scroll paging until the
 * second page arrives, and after that setupScrollListener drops the footer. showReplyBox must run
 * before submitReply, because it builds the replyBody that submitReply fills and sends.
 */
package com.ixdelin.mobile.module.forum.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.PostReplyActivity;
import com.ixdelin.mobile.module.forum.adapters.MyMessageAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.MyMessage;
import com.ixdelin.mobile.module.forum.models.ReplyPostBody;
import com.ixdelin.mobile.module.forum.models.ReplyResponse;

import java.util.ArrayList;

public class MyMessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ListView listView;
    private ArrayList<MyMessage> messages;
    private MyMessageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * Offset for the next page request: updateList sets it to messages.size() after each
     * successful page, and onRefresh sets it back to 0.
     */
    private int pageOffset = 0;
    /**
     * Total reported by the latest page response; while messages.size() is below it, settling at
     * the bottom loads another page.
     */
    private int totalCount; //总量
    /**
     * Guards scroll paging: the bottom check starts a load only while this is false, and both
     * result callbacks clear it.
     */
    private boolean loading; //是否正在加载
    /**
     * Row count from the latest onScroll call, compared with the list size to decide whether the
     * end-of-list toast is shown.
     */
    private int visibleItemCount;//可视项目的数量
    /**
     * Limits the end-of-list toast to one showing until onRefresh clears this flag.
     */
    private boolean bottomHintShown;//底部提示项目是否显示

    private View replyArea;
    private EditText commentInput;
    private Button submitButton;
    /**
     * Built by showReplyBox with empty content; submitReply fills in the typed text and sends it.
     */
    private ReplyPostBody replyBody;

    /**
     * Inflated only for the first page, and only when unreadReplyCount is nonzero; it stays
     * attached until the next page succeeds.
     */
    private View footerView;
    /**
     * Read from the arguments; while nonzero it sets the page size of the first request.
     * updateList resets it to 0 once the footer is added, so later pages use 10.
     */
    private int unreadReplyCount;

    /**
     * Posted with a 100 ms delay and removed when a load ends, so the spinner appears only for
     * loads slower than that delay.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };

    /**
     * Stores the unread count under the same argument key that onCreateView reads back.
     */
    public static MyMessageFragment newInstance(int unreadCount) {
        Bundle args = new Bundle();
        args.putInt("intent_key_unread_reply_count", unreadCount);
        MyMessageFragment fragment = new MyMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        View view = inflater.inflate(R.layout.mforum_fragment_my_message, container, false);

        // messages stays null until a first page succeeds; after that, a recreated view keeps the
        // loaded list and neither re-reads the arguments nor reloads.
        if (messages == null) {
            unreadReplyCount = getArguments().getInt("intent_key_unread_reply_count", 0);
            loadMessages();
        }
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        replyArea = view.findViewById(R.id.reply_area);
        commentInput = (EditText) view.findViewById(R.id.post_comment);
        submitButton = (Button) view.findViewById(R.id.post_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply();
            }
        });

        replyArea.setVisibility(View.GONE);
        handler = new Handler();
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        // The delayed spinner is scheduled only while no data has been loaded yet.
        if (messages == null) {
            handler.postDelayed(refreshRunnable, 100);
        }

        listView = (ListView) view.findViewById(R.id.my_message_list);
        // On view recreation after data was loaded, the existing adapter is reattached and scroll
        // paging is installed directly.
        if (adapter != null) {
            listView.setAdapter(adapter);
            setupScrollListener();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to messages.size() is the footer row below the last notice:
                // tapping it fetches the next page and swaps the footer text for its progress
                // view.
                if (messages.size() == position) {
                    loadMessages();
                    footerView.findViewById(R.id.read_more_progress).setVisibility(View.VISIBLE);
                    footerView.findViewById(R.id.read_more_text).setVisibility(View.GONE);
                } else {
                    // Type 1 opens the post; type 2 opens the reply view with both the post and
                    // reply ids under the keys postid and replyid; any other type does nothing.
                    if (messages.get(position).getType() == 1) {
                        Intent intent = new Intent(activity, PostDetailActivity.class);
                        intent.putExtra("postId", messages.get(position).getPostId());
                        activity.startActivity(intent);
                    } else if (messages.get(position).getType() == 2) {
                        Intent intent = new Intent(activity, PostReplyActivity.class);
                        intent.putExtra("postid", messages.get(position).getPostId());
                        intent.putExtra("replyid", messages.get(position).getReplyId());
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The first success creates the adapter and, if an unread count is pending, adds the footer
     * instead of the scroll listener. A later success only notifies the adapter. If a footer is
     * still attached at that point, the page came from a footer tap, so setupScrollListener
     * removes the footer and takes over paging.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new MyMessageAdapter(this, messages);
            listView.setAdapter(adapter);
            if (unreadReplyCount != 0) {
                footerView = LayoutInflater.from(activity).inflate(R.layout.mforum_unread_foot, null, false);
                listView.addFooterView(footerView);
                unreadReplyCount = 0;
            } else {
                setupScrollListener();
            }
        } else {
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                setupScrollListener();
            }
        }
        // Example: a first page of 15 unread notices leaves pageOffset at 15, so the footer tap
        // requests offset 15 with limit 10.
        pageOffset = messages.size();
    }

    private void setupScrollListener() {
        listView.removeFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the reply box.
                replyArea.setVisibility(View.GONE);

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The bottom is reached when the last visible row is the last notice, for
                        // example position 9 with 10 notices loaded.
                        boolean scrollDone = listView.getLastVisiblePosition() == messages.size() - 1;

                        if (scrollDone && !loading) {
                            // Example: with 10 of 23 loaded, the next page starts at offset 10. At
                            // 23 of 23 the toast shows instead, once, and only if the list holds
                            // at least as many notices as rows last visible.
                            if (messages.size() < totalCount) { //底部
                                loading = true;
                                loadMessages();
                            } else if (messages.size() >= visibleItemCount && !bottomHintShown) {
                                bottomHintShown = true;
                                ToastUtils2.show(getActivity(), R.string.all_already_reach_bottom);
                            }
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MyMessageFragment.this.visibleItemCount = visibleItemCount;

            }
        });
    }

    private void loadMessages() {
        loading = true;
        // the first page covers all unread replies
        int limit = unreadReplyCount == 0 ? 10 : unreadReplyCount;
        // A success with results creates the list on first use, records the total and appends the
        // page. A null response or null results counts as a failure and only shows a toast.
        ForumApiClient.getInstance().getMessageNotices(pageOffset, limit, new ResponseHandler.ResultCallback<MaxResponse<MyMessage>>() {
            @Override
            public void onSuccess(MaxResponse<MyMessage> messageNoticeMaxResponse) {
                if (messageNoticeMaxResponse != null && messageNoticeMaxResponse.getResults() != null) {
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                    totalCount = messageNoticeMaxResponse.getCount();
                    messages.addAll(messageNoticeMaxResponse.getResults());
                    updateList();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.show(activity, R.string.activity_my_message_get_failed);

                }

                // Both outcomes clear loading and cancel the pending spinner runnable, in case the
                // load finished within its delay.
                loading = false;
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
                loading = false;
                ToastUtils2.show(activity, R.string.activity_my_message_get_failed);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Paging state is reset and the kept list is emptied and redrawn before the first page is
        // requested again.
        pageOffset = 0;
        totalCount = 0;
        loading = false;
        bottomHintShown = false;
        if (messages != null) {
            messages.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadMessages();
    }

    //回复
    public void showReplyBox(int position) {
        // Opens the box with empty input and targets the notice at position: type 1 replies to its
        // object id, type 2 to its reply id, both under its post id.
        replyArea.setVisibility(View.VISIBLE);
        commentInput.setText("");
        MyMessage message = messages.get(position);
        if (message.getType() == 1) {
            replyBody = new ReplyPostBody(2, message.getPostId(),
                    "", message.getObjectId());
        } else if (message.getType() == 2) {
            replyBody = new ReplyPostBody(2, message.getPostId(),
                    "", message.getReplyId());
        }
    }

    /**
     * 提交回复
     */
    public void submitReply() {
        // Empty input sends nothing and leaves the box open.
        if (TextUtils.isEmpty(commentInput.getText())) return;
        replyBody.setContent(commentInput.getText().toString());
        // The success callback does nothing further; a failure only shows a toast.
        ForumApiClient.getInstance().postReply(replyBody, new ResponseHandler.ResultCallback<ReplyResponse>() {
            @Override
            public void onSuccess(ReplyResponse replyResponse) {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(activity, R.string.activity_my_message_reply_failed);
            }
        });
        // The box hides right after the request is sent, without waiting for the result.
        replyArea.setVisibility(View.GONE);
    }
}
