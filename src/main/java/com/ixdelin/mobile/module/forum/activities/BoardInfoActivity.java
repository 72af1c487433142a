/*
 * Shows a forum board's information header above the board's posts, and lets the user follow or
 * unfollow the board and open either the board or a post. onCreate reads the board id in initViews
 * and then starts three independent requests: follow status, board details and posts. Board
 * details and posts may arrive in either order. refreshList builds the list only once both the
 * board and the posts are held. Follow and unfollow switch the two buttons at once and switch them
 * back if the server does not confirm, and the open-board and open-post checks read a visible
 * follow button as "not yet followed".
 */
package com.ixdelin.mobile.module.forum.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.PostListAdapter2;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BoardInfoActivity extends ForumBaseActivity {

    /**
     * Read from the "intent_key_board_id" extra in initViews, and every request and the board
     * launch use it, so initViews must run before the load methods in onCreate.
     */
    private String boardId;
    /**
     * Null until loadBoard succeeds; the header, the adapter and the click gates all read it.
     */
    private Board board;
    private ListView listView;
    /**
     * Created by the first posts response and afterwards only appended to, so the list object
     * passed to the adapter is the one that receives later posts.
     */
    private ArrayList<Post> posts;
    private PostListAdapter2 adapter;
    /**
     * Each handler here makes one of followButton and unfollowButton visible and hides the other.
     */
    private TextView followButton;
    private TextView unfollowButton;
    private View headerView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_board_info);
        initToolbar();
        initViews();
        // These callbacks may arrive in any order, and refreshList handles either order.
        loadAttentionStatus();
        loadBoard();
        loadPosts();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_board_info_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoardInfoActivity.this.finish();
            }
        });
    }

    private void initViews() {
        progressView = findViewById(R.id.progress_bar);
        // Hidden by the first successful board or post load that reaches refreshList; if both
        // loads fail it stays visible.
        progressView.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.board_info_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view added in addHeaderView, so taps on it do nothing
                // and post rows are offset by one.
                if (position == 0) {
                } else {

                    // Item taps are only possible after refreshList has set the adapter, which
                    // requires a loaded board, so board is non-null here. Without a token, login
                    // is demanded when isAttentionIn is true, or when isNotRegisterInBoard or
                    // isNotRegisterInPost is false; otherwise the post opens without login.
                    if (TextUtils.isEmpty(UserManager.getInstance().getToken(BoardInfoActivity.this))) {
                        //no login
                        if(board.isAttentionIn()||!board.isNotRegisterInBoard()||!board.isNotRegisterInPost()){
                            LoginNavigator.toLogin(BoardInfoActivity.this);
                            return;
                        }
                    } else {
                        //logged in
                        if (board.isAttentionIn() && followButton.getVisibility() == View.VISIBLE) {
                            ToastUtils2.showToast(BoardInfoActivity.this,
                                    R.string.activity_board_info_follow_can_into);
                            return;
                        }
                    }

                    Intent intent = new Intent(BoardInfoActivity.this, PostDetailActivity.class);
                    // The header takes position 0, so a tap on position 3 opens posts.get(2).
                    intent.putExtra("postId", posts.get(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
        boardId = getIntent().getStringExtra("intent_key_board_id");

        TextView intoBoard = (TextView) findViewById(R.id.board_info_into_board);
        intoBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until loadBoard has stored the board.
                if(board==null) return;

                // Same login rule as for opening a post, minus the isNotRegisterInPost check.
                if (TextUtils.isEmpty(UserManager.getInstance().getToken(BoardInfoActivity.this))) {
                    //no login
                    if(board.isAttentionIn()||!board.isNotRegisterInBoard()){
                        LoginNavigator.toLogin(BoardInfoActivity.this);
                        return;
                    }
                } else {
                    //logged in
                    if (board.isAttentionIn() && followButton.getVisibility() == View.VISIBLE) {
                        ToastUtils2.showToast(BoardInfoActivity.this,
                                R.string.activity_board_info_follow_can_into);
                        return;
                    }
                }

                Intent intent = new Intent(BoardInfoActivity.this, BoardActivity.class);
                // Passes the board id on under the same extra key this activity reads.
                intent.putExtra("intent_key_board_id", boardId);
                startActivity(intent);

            }
        });

        followButton = (TextView) findViewById(R.id.board_info_follow_board);
        unfollowButton = (TextView) findViewById(R.id.board_info_unfollow_board);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(board==null) return;
                // Without a token the user is sent to log in and the buttons stay unchanged.
                if (TextUtils.isEmpty(UserManager.getInstance().getToken(BoardInfoActivity.this))) {
                    //no login
                    LoginNavigator.toLogin(BoardInfoActivity.this);
                } else {
                    //logged in
                    unfollowButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                    // The buttons were switched before the request so the tap shows at once; both
                    // failure paths below switch them back.
                    ForumApiClient.getInstance().addAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            boolean result = true;
                            try {
                                // Success needs an "attention" field equal to "success". A missing
                                // field, another value, or a body that fails to read or parse all
                                // count as failure; for example {"attention":"fail"} sets result
                                // to false and restores followButton.
                                JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                                if (!jsonObject.has("attention") || !jsonObject.getString("attention").equals("success")) {
                                    result = false;
                                }
                            } catch (Exception e) {
                                result = false;
                            }
                            if (!result) {
                                ToastUtils2.showToast(BoardInfoActivity.this,
                                        R.string.activity_board_info_follow_failed);
                                followButton.setVisibility(View.VISIBLE);
                                unfollowButton.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(BoardInfoActivity.this,
                                    R.string.activity_board_info_follow_failed);
                            followButton.setVisibility(View.VISIBLE);
                            unfollowButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the not-followed state at once, before the server answers.
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
                ForumApiClient.getInstance().removeAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        boolean result = true;
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                            // Confirmed only by an "unAttention" field equal to "success";
                            // anything else, including a read or parse error, restores
                            // unfollowButton.
                            if (!jsonObject.has("unAttention") || !jsonObject.getString("unAttention").equals("success")) {
                                result = false;
                            }
                        } catch (Exception e) {
                            result = false;
                        }
                        if (!result) {
                            ToastUtils2.showToast(BoardInfoActivity.this,
                                    R.string.activity_board_info_unfollow_failed);
                            followButton.setVisibility(View.GONE);
                            unfollowButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(BoardInfoActivity.this,
                                R.string.activity_board_info_unfollow_failed);
                        followButton.setVisibility(View.GONE);
                        unfollowButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void addHeaderView() {
        // Reads board, so it is called only from refreshList after the board has loaded.
        headerView = getLayoutInflater().inflate(R.layout.mforum_item_board_info_head, null, false);
        ImageView icon = (ImageView) headerView.findViewById(R.id.item_board_head_icon);
        // Requests a 50 by 50 resized copy of the board picture, with def_item shown until it
        // loads.
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getResizedUrl(this, board.getPic(), 50, 50))
                .placeholder(R.drawable.def_item)
                .into(icon);

        TextView title = (TextView) headerView.findViewById(R.id.item_board_head_title);
        title.setText(board.getTitle());

        TextView followNo = (TextView) headerView.findViewById(R.id.item_board_head_follow_no);
        TextView postNo = (TextView) headerView.findViewById(R.id.item_board_head_post_no);
        String followNumText = getString(R.string.activity_board_info_follow_num) + board.getFollowNum();
        // The highlight span runs from the prefix length to the end, so only the appended number
        // is coloured: with a 6-character prefix and a count of 42 the text has 8 characters and
        // characters 6 to 8 are highlighted.
        followNo.setText(SpanUtils.highlight(this, followNumText,
                R.color.text_color_high_light,
                getString(R.string.activity_board_info_follow_num).length(),
                followNumText.length()));
        String postNumText = getString(R.string.activity_board_info_post_num) + board.getPostNum();
        postNo.setText(SpanUtils.highlight(this, postNumText,
                R.color.text_color_high_light,
                getString(R.string.activity_board_info_post_num).length(),
                postNumText.length()));

        TextView brief = (TextView) headerView.findViewById(R.id.item_board_head_brief);
        brief.setText(board.getBrief());
        // refreshList calls this before setAdapter, because ListView on older Android releases
        // throws if a header is added after an adapter is set.
        listView.addHeaderView(headerView);
    }

    private void loadAttentionStatus() {
        // Only a JSON body with "isAttentionBoard" true switches the buttons to the followed
        // state; false, a missing field, a parse failure or a request error leave them as they
        // are.
        ForumApiClient.getInstance().checkAttention(boardId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                boolean result = false;
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    if (jsonObject.has("isAttentionBoard") && jsonObject.getBoolean("isAttentionBoard")) {
                        result = true;
                    }
                } catch (Exception e) {
                }
                if (result) {
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void loadBoard() {
        ForumApiClient.getInstance().getBoard(boardId, new ResponseHandler.ResultCallback<Board>() {
            @Override
            public void onSuccess(Board board) {
                // A null board counts as a failure, and since refreshList is not reached the
                // progress view keeps showing unless the posts load hides it.
                if (board != null) {
                    BoardInfoActivity.this.board = board;
                    refreshList();
                } else {
                    ToastUtils2.showToast(BoardInfoActivity.this,
                            R.string.activity_board_info_get_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(BoardInfoActivity.this,
                        R.string.activity_board_info_get_failed);
            }
        });
    }

    private void loadPosts() {
        // Builds "-top,-essence,-recommended,-createdAt", a comma-separated list of sort keys,
        // each prefixed with a minus sign.
        String sort = new StringBuilder().append("-top")
                .append(",")
                .append("-essence").append(",")
                .append("-recommended").append(",")
                .append("-createdAt").toString();
        ForumApiClient.getInstance().getHotReplyPosts(boardId, 0, 20, sort, new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> postMaxResponse) {
                // A null response or null results list is treated like an error; an empty results
                // list still reaches refreshList and shows the empty view.
                if (postMaxResponse != null && postMaxResponse.getResults() != null) {
                    if (posts == null) posts = new ArrayList<>();
                    posts.addAll(postMaxResponse.getResults());
                    refreshList();
                } else {
                    ToastUtils2.log("get post success,but none");
                    ToastUtils2.showToast(BoardInfoActivity.this,
                            R.string.activity_board_info_post_get_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(BoardInfoActivity.this,
                        R.string.activity_board_info_post_get_failed);
            }
        });
    }

    /**
     * Called by both loadBoard and loadPosts. Whichever arrives first only hides the progress
     * view, and the second builds the adapter and header once both board and posts are set.
     */
    private void refreshList() {
        progressView.setVisibility(View.GONE);
        if (posts != null && board != null) {
            // The adapter and header are created once, and later calls only notify the adapter, so
            // a second header is never added.
            if (adapter == null) {
                adapter = new PostListAdapter2(BoardInfoActivity.this, posts);
                addHeaderView();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The empty view sits inside the header: it is shown when there are no posts and
            // hidden as soon as there is one.
            if (posts != null && posts.size() != 0) {
                headerView.findViewById(R.id.board_empty_view).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.board_empty_view).setVisibility(View.VISIBLE);
            }
        }
    }
}
