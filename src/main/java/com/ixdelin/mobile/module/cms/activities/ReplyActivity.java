/*
 * Shows the replies to one CMS item in a paged list, lets the signed-in user post a reply, and
 * deletes a chosen reply after a confirm dialog. The item id and two flags come from intent
 * extras. loadReplies fetches pages of 10 from CmsService, appends them to the shared replies
 * list, and refreshAdapter binds or refreshes the ReplyAdapter. When the list comes to rest on its
 * last row, the next page is requested: loadedCount is the offset, and the server's totalCount
 * decides whether more remain. Posting and deleting edit the same list and counters in place, and
 * finish reports RESULT_OK when either one changed it.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.adapters.ReplyAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Reply;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ReplyActivity extends CmsBaseActivity {

    private EditText replyInput;
    private ListView replyList;

    /**
     * Id of the item whose replies are listed and posted to, read once from the intent.
     */
    private String cmsId;
    private ArrayList<Reply> replies;
    /**
     * Reply count from the latest page response, lowered by one on each delete; while the list
     * holds fewer rows, scrolling to the end loads more.
     */
    private int totalCount;
    /**
     * Offset for the next page request. Each page load resets it to replies.size(), a local post
     * raises it by one and a delete lowers it by one.
     */
    private int loadedCount = 0;
    /**
     * Rows on screen as last reported by onScroll; the end-of-list toast is shown only when the
     * list holds at least this many rows.
     */
    private int visibleCount;
    /**
     * Row passed to the latest showDeleteDialog call; the reused dialog reads it when the user
     * confirms.
     */
    private int deletePosition;
    private ReplyAdapter adapter;
    private String userId;
    /**
     * Set before a scroll-triggered page request and cleared on either outcome, so idle scroll
     * events don't start a second request.
     */
    private boolean loadingReplies;
    /**
     * Keeps the end-of-list toast to a single showing for the life of the activity.
     */
    private boolean reachedBottom;
    /**
     * True while a post request is pending; taps on send are ignored until it succeeds or fails.
     */
    private boolean posting;
    private TextView sendButton;
    private Dialog deleteDialog;
    private InputMethodManager inputMethodManager;
    private boolean auditEnabled;
    /**
     * Set after a local post or a delete, so finish returns RESULT_OK.
     */
    private boolean replyChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_reply);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.cms_reply_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Going back through the toolbar calls finish, so it also goes through the result logic
        // there.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cmsId = getIntent().getStringExtra("intent_key_cms_id_key");
        // Comments are enabled unless the caller says otherwise, and audit is off unless asked
        // for.
        boolean commentEnable = getIntent().getBooleanExtra("intent_key_cms_enable_key", true);
        auditEnabled = getIntent().getBooleanExtra("intent_key_cms_audit_enable_key", false);
        View linearLayout = findViewById(R.id.ll_comment_layout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        replyInput = (EditText) findViewById(R.id.reply_edit);
        sendButton = (TextView) findViewById(R.id.reply_send_btn);
        // With comments disabled, the input area is hidden and its controls are disabled, but the
        // list is still loaded.
        if (!commentEnable){
            linearLayout.setVisibility(View.GONE);
            sendButton.setEnabled(false);
            replyInput.setEnabled(false);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first, so it closes even when the login check or the
                // empty-text check returns early.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                // A null userId means nobody is signed in; the login screen opens, and onResume
                // reads the id again when the user comes back.
                if (userId == null) {
                    LoginNavigator.startLogin(ReplyActivity.this);
                    return;
                }
                if (posting) return;
                final String content = replyInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils2.showToast(ReplyActivity.this, getString(R.string.activity_post_reply_input_comment));
                    return;
                }
                // Set before the request starts and cleared in both callbacks, so the send button
                // can't post the same text twice.
                posting = true;
                CmsService.getInstance().postReply(cmsId, content, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        replyInput.setText("");
                        // An audited reply is not inserted locally and does not set replyChanged,
                        // because it is not visible yet.
                        if (auditEnabled) {
                            ToastUtils2.showToast(ReplyActivity.this, R.string.text_comment_wait_audit);
                        } else {
                            ToastUtils2.showToast(ReplyActivity.this, R.string.cms_reply_post_success);
                            try {
                                // The response body is parsed as JSON for the new reply's id and
                                // createdAt time, and the current user's avatar and nickname are
                                // attached.
                                JSONObject object = new JSONObject(new String(result.bytes()));
                                String id = object.getString("id");
                                long time = object.getLong("createdAt");
                                Reply reply = new Reply(UserManager.getInstance().getAvatar(ReplyActivity.this), UserManager.getInstance().getNickname(ReplyActivity.this), content, id, time);
                                replies.add(0, reply);
                                // The new row sits at index 0, so the offset moves up by one to
                                // keep the next page from repeating a row. For example, 10 loaded
                                // plus 1 posted gives offset 11.
                                loadedCount++;
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                            // This is set even when parsing fails and the list is left as it was.
                            replyChanged = true;
                        }
                        posting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        posting = false;
                        ToastUtils2.showToast(ReplyActivity.this, R.string.cms_reply_post_failed);
                    }
                });
            }
        });
        replyList = (ListView) findViewById(R.id.reply_list);
        replyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The check runs only at rest, with the last row visible and no page in flight.
                // For example, 20 rows with totalCount 25 fetches offset 20; 25 rows with
                // totalCount 25 falls through to the toast.
                if (scrollState == SCROLL_STATE_IDLE && replyList.getLastVisiblePosition() == replies.size() - 1 && !loadingReplies) {
                    if (replies.size() < totalCount) {
                        loadingReplies = true;
                        loadReplies();
                    } else if (replies.size() >= visibleCount && !reachedBottom) {
                        reachedBottom = true;
                        ToastUtils2.showToast(ReplyActivity.this, R.string.all_already_reach_bottom);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }
        });
        // The user id is read before the first load because the page request sends it.
        userId = UserManager.getInstance().getUserId(this);
        loadReplies();
        // 触碰listview的时候隐藏键盘
        replyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                // Returning false lets the list still handle the touch and scroll.
                return false;
            }
        });
        replyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ToastUtils2.log("onFocusChange");
                    inputMethodManager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void finish() {
        // RESULT_OK is set when this screen posted or deleted a reply, or when the adapter flags
        // its own change.
        if (!replyChanged) {
            if (adapter != null && adapter.changed) setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user id is read again on return, for example after login, and the adapter redraws
        // its rows for that user.
        userId = UserManager.getInstance().getUserId(this);
        if (adapter != null) {
            adapter.setUserId(userId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新列表
     */
    private void refreshAdapter() {
        // The adapter is created on the first successful page and shares the replies list, so
        // later pages only need a notify.
        if (adapter == null) {
            userId = UserManager.getInstance().getUserId(this);
            adapter = new ReplyAdapter(this, replies, userId);
            replyList.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        // The offset is synced to the rows actually held.
        loadedCount = replies.size();
    }

    /**
     * 获取资讯评论
     */
    private void loadReplies() {
        // Requests 10 replies starting at loadedCount, with sort key "-createdAt", for this item
        // and user.
        CmsService.getInstance().getReplyByCmsId(cmsId, userId, loadedCount, 10, "-createdAt",
                new ResponseHandler.ResultCallback<MaxResponse<Reply>>() {
                    @Override
                    public void onSuccess(MaxResponse<Reply> result) {
                        if (result != null && result.getResults() != null) {
                            // The list is created lazily on the first successful response; until
                            // then replies is null.
                            if (replies == null) replies = new ArrayList<>();
                            totalCount = result.getCount();
                            replies.addAll(result.getResults());
                            refreshAdapter();
                        } else {
                            ToastUtils2.log("get post success,but none");
                            // A response with no results list counts as a failure and leaves the
                            // list and counters unchanged.
                            ToastUtils2.showToast(ReplyActivity.this, R.string.cms_reply_get_failed);
                        }
                        loadingReplies = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingReplies = false;
                        ToastUtils2.showToast(ReplyActivity.this, R.string.cms_reply_get_failed);
                    }
                });
    }

    /**
     * 删除评论对话框
     */
    public void showDeleteDialog(int position) {
        deletePosition = position;
        // The dialog is built once and then reused. Its confirm handler reads deletePosition on
        // each click, so each later call picks the new row.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.cms_reply_del_dialog_message))
                    .setPositiveButton(getString(R.string.cms_reply_del_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The Reply object is captured at confirm time, so a later change to
                            // deletePosition can't redirect this request.
                            final Reply reply = replies.get(deletePosition);
                            CmsService.getInstance().delReply(reply.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody result) {
                                    // The reply confirmed for deletion is removed, wherever later
                                    // taps or posts have moved deletePosition or its row.
                                    replies.remove(reply);
                                    // Both counters drop with the row. For example, 20 loaded of
                                    // 25 becomes 19 of 24, and the next page starts at offset 19.
                                    loadedCount--;
                                    totalCount--;
                                    adapter.notifyDataSetChanged();
                                    replyChanged = true;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure the row and the counters stay as they were.
                                    ToastUtils2.showToast(ReplyActivity.this, getString(R.string.toast_cms_reply_del_failed));
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cms_reply_del_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            deleteDialog.show();
        }
    }
}
