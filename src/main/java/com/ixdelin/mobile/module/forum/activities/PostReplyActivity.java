/*
 * Shows one forum reply with its nested sub-replies (storeys) and lets the user add sub-replies,
 * with emoji and images, or delete their own. onCreate either fetches the reply from the server
 * when a reply id extra is present, or reads a serialized Reply from the intent; both paths fill
 * storeys and then call showPostInfo, which fills the header and builds the list adapter over that
 * same list. The bottom input bar combines an EditText, a pager of emoji grids and an image action
 * grid inside an EmojiLayout, and lockContentHeight and unlockContentHeightDelayed pin and release
 * the content area's height while the keyboard and panel swap. Sending uploads any chosen images
 * first, then posts a ReplyPostBody; a reply that skips audit is appended locally. Leaving through
 * finish, or through onBackPressed once no panel is open, returns storeys to the caller under the
 * "reply" extra.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.Manifest;
import com.tbruyelle.rxpermissions2.RxPermissions;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.maxleap.utils.MLUtils;
import com.ixdelin.mobile.module.common.adapters.CommentImgAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiActionAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiGridAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.EmojiUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ScreenUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.EmojiLayout;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Reply;
import com.ixdelin.mobile.module.forum.models.ReplyPostBody;
import com.ixdelin.mobile.module.forum.models.ReplyResponse;
import com.ixdelin.mobile.module.forum.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

public class PostReplyActivity extends ForumBaseActivity {
    /**
     * Sub-replies of currentReply. The same list object is passed to ReplyStoreyAdapter, so adding
     * or removing here and then calling notifyDataSetChanged updates the list view, and it is the
     * list placed in the result intent when the screen closes. It stays null until a reply has
     * been read or loaded.
     */
    private ArrayList<Reply.ReplyStorey> storeys;
    private String postId;
    /**
     * Taken from the "replyid" extra; when non-null it selects the server load path, and
     * submitReply falls back to it as the parent id when currentReply has no object id.
     */
    private String replyId;
    private Reply currentReply;
    private ImageView avatarView;
    private TextView nameView;
    private TextView subtitleView;
    private TextView contentView;
    private ListView replyListView;
    private ProgressBar progressBar;

    private ReplyStoreyAdapter replyAdapter;

    private SimpleDateFormat timeFormat;
    private RelativeLayout originContent;

    /**
     * Last storey built locally in sendReply for a reply that was not held for audit; it is also
     * appended to storeys.
     */
    private Reply.ReplyStorey pendingStorey;
    /**
     * Set to true after any successful post, whether or not the reply went to audit.
     */
    private boolean replySent = false;
    /**
     * Set to this in onCreate and cleared in onDestroy; resetInput, showProgressDialog and
     * dismissProgressDialog check it, so callbacks that arrive after destroy skip dialog and
     * preview work.
     */
    private Context hostContext;
    protected ImageView emojiButton;
    protected View bottomInputArea;
    protected EmojiLayout emojiLayout;
    protected EditText inputEditText;
    protected TextView sendButton;
    private Toolbar toolbar;

    /**
     * Four emoji pages and one camera/album action page; showEmojiGrid swaps the pager between
     * these two lists.
     */
    protected List<GridView> emojiGridViews;//表情
    protected List<GridView> imageGridViews;//图片
    protected ViewPager emojiPager;
    protected EmojiPagerAdapter emojiPagerAdapter;
    protected Indicator emojiIndicator;
    protected ImageView optionButton;
    /**
     * Local file paths picked from the album or camera. The action grid refuses new picks once it
     * holds 9, and resetInput empties it after each send attempt.
     */
    protected ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Paths returned by the image uploader, passed into ReplyPostBody; empty when no images were
     * attached.
     */
    protected List<String> selectedImagePaths = new ArrayList<>();
    protected CommentImgAdapter imageAdapter;
    protected RecyclerView recyclerView;
    /**
     * Uri made for the camera photo, read back when the request code 3 result arrives.
     */
    private Uri cameraUri;

    /**
     * Built lazily on the first showProgressDialog call and then reused.
     */
    private LoadingDialog progressDialog;

    /**
     * Views are set up first, then the intent decides whether the reply is fetched from the server
     * or read from a serialized extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mforum_activity_post_reply);

        hostContext = this;

        // Must run before either load path, since showPostInfo writes into these views and the
        // input hint.
        initViews();

        // postId is sent with every new reply; replyId only decides the load path and serves as
        // the fallback parent id.
        postId = getIntent().getStringExtra("postid");
        replyId = getIntent().getStringExtra("replyid");

        // The server path fills the screen later, from the callback; the other path needs a Reply
        // under the "reply" extra, because currentReply is dereferenced right away.
        if (replyId != null) {
            loadReply();
        } else {
            currentReply = (Reply) getIntent().getSerializableExtra("reply");
            storeys = currentReply.getReplyStorey();
            // A reply without sub-replies gets an empty list, so the adapter and later add calls
            // always have a list to work on.
            if (storeys == null) {
                storeys = new ArrayList<>();
            }
            showPostInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before hostContext is cleared, because dismissProgressDialog does nothing once
        // hostContext is null.
        dismissProgressDialog();
        hostContext = null;
        super.onDestroy();
    }

    /**
     * Sets up the toolbar and header views and builds the input bar. It ends with the bar visible,
     * the keyboard hidden and the content area back on weight-based height.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_post_reply_title);
        setSupportActionBar(toolbar);
        // The up arrow goes through onBackPressed, so it closes an open keyboard or panel before
        // leaving the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Minute-precision pattern used for the header time; the adapter keeps its own formatter
        // with the same pattern.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        avatarView = (ImageView) findViewById(R.id.post_user_avatar);
        nameView = (TextView) findViewById(R.id.post_user_name);
        subtitleView = (TextView) findViewById(R.id.post_subtitle);
        contentView = (TextView) findViewById(R.id.post_content);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        originContent = (RelativeLayout) findViewById(R.id.mforum_origin_content);
        bottomInputArea = findViewById(R.id.mforum_bottom_input_area);

        replyListView = (ListView) findViewById(R.id.reply_list_view);
        initEmojiAndInput();
        // inputEditText exists only after initEmojiAndInput, which is also why
        // unlockContentHeightDelayed, which posts on it, comes after that call.
        inputEditText.setVisibility(View.VISIBLE);
        bottomInputArea.setVisibility(View.VISIBLE);
        unlockContentHeightDelayed();
        DensityUtils.hideKeyboard(inputEditText);
    }

    /**
     * Requests the reply identified by postId and replyId; on success only the first result is
     * shown.
     */
    private void loadReply() {
        ForumApiClient.getInstance().getReplyListByObject(postId, replyId, 0, 100, new ResponseHandler.ResultCallback<MaxResponse<Reply>>() {
            @Override
            public void onSuccess(MaxResponse<Reply> response) {
                // Only the first result is used. On an empty result, storeys and replyAdapter
                // stay null and the header stays blank; on an error the screen closes.
                if (response != null) {
                    if (response.getCount() > 0) {
                        currentReply = response.getResults().get(0);
                        storeys = currentReply.getReplyStorey();
                        if (storeys == null) {
                            storeys = new ArrayList<>();
                        }
                        showPostInfo();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // finish also sets the result from storeys, which has not been filled on this
                // path.
                ToastUtils2.show(hostContext, R.string.server_error);
                finish();
            }
        });
    }

    /**
     * pos is the row position captured when getView bound the delete button. A storey without an
     * object id stops here with a toast, so no request is sent for it. The server delete runs only
     * from the dialog's positive button.
     */
    private void deleteReply(final int pos) {
        final String replyId = storeys.get(pos).getObjectId();
        if (TextUtils.isEmpty(replyId)) {
            ToastUtils2.show(hostContext, "遇到错误无法删除");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(PostReplyActivity.this);
        builder.setMessage(getString(R.string.activity_post_detail_delete_reply_tips));
        builder.setPositiveButton(getString(R.string.activity_my_post_del), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                ForumApiClient.getInstance().deleteReply(replyId, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody s) {
                        // The local list and the adapter change only after the server confirms the
                        // delete, and that edited list is what finish later returns.
                        dialog.dismiss();
                        ToastUtils2.show(hostContext, getString(R.string.activity_post_detail_delete_forward_reply));
                        storeys.remove(pos);
                        replyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.show(hostContext, R.string.server_error);
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.activity_post_detail_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts the body. If the response says the reply is held for audit, only a toast is shown;
     * otherwise a storey is built from the current user's profile, the new id and the server
     * timestamp, then appended so it shows without reloading. Both outcomes then clear the text,
     * close the panel and reset images.
     */
    private void sendReply(final ReplyPostBody body) {
        ForumApiClient.getInstance().postReply(body, new ResponseHandler.ResultCallback<ReplyResponse>() {
            @Override
            public void onSuccess(ReplyResponse response) {
                replySent = true;
                if(response.isAudit()) {
                    ToastUtils2.show(hostContext, getString(R.string.activity_post_detail_reply_success));
                } else {
                    // The storey copies the id, nickname and icon stored for the current user, so
                    // the adapter's own-reply check shows the delete button on it.
                    pendingStorey = new Reply.ReplyStorey();
                    User user = new User();
                    user.setId(UserManager.getInstance().getUserId(hostContext));
                    user.setNickname(UserManager.getInstance().getNickname(hostContext));
                    user.setIcon(UserManager.getInstance().getIcon(hostContext));
                    pendingStorey.setUser(user);
                    pendingStorey.setObjectId(response.getId());
                    // Content is read again from the input and trimmed, because the input is
                    // cleared only after this block.
                    pendingStorey.setContent(inputEditText.getText().toString().trim());
                    pendingStorey.setPostId(postId);
                    // The images are copied into a new list because body holds selectedImagePaths
                    // itself, and resetInput clears that list a few lines below.
                    if (body.getImages() != null && body.getImages().size() > 0) {
                        List<String> images = new ArrayList<>();
                        images.addAll(body.getImages());
                        pendingStorey.setImages(images);
                    }
                    // createdAt is parsed as a string of epoch milliseconds and turned into
                    // MLUtils's date string, the form the adapter reads back with stringToDate.
                    pendingStorey.setCreatedAt(MLUtils.dateToString(new Date(Long.parseLong(response.getCreatedAt()))));
                    User replyUser = new User();
                    // This reply user holds the parent reply's object id in its id field.
                    replyUser.setId(currentReply.getObjectId());
                    pendingStorey.setReplyUser(replyUser);
                    storeys.add(pendingStorey);
                    replyAdapter.notifyDataSetChanged();
                }
                // The order matters: the text is cleared only after it was copied into the storey
                // above.
                inputEditText.setText("");
                hideEmojiPanel();
                resetInput();
            }

            @Override
            public void onError(Throwable e) {
                // The text stays in the input so the user can retry, but chosen images are cleared
                // and the progress dialog is dismissed.
                progressBar.setVisibility(View.GONE);
                resetInput();
                ToastUtils2.show(hostContext, R.string.server_error);
            }
        });
    }

    /**
     * The parent id prefers the loaded reply's object id and falls back to the replyId extra when
     * that is null or empty.
     */
    private void submitReply() {
        String rId = currentReply != null && !TextUtils.isEmpty(currentReply.getObjectId()) ? currentReply.getObjectId() : replyId;

        // Images go in as null, not an empty list, when nothing was uploaded; the text is sent
        // untrimmed, unlike the storey built in sendReply.
        ReplyPostBody body = new ReplyPostBody(2, postId, inputEditText.getText().toString(), rId, selectedImagePaths.size() == 0 ? null : selectedImagePaths);
        sendReply(body);
    }

    /**
     * Needs currentReply with a non-null user and storeys already set. It loads a 45x45 avatar,
     * shows the floor number and time, renders the content with emoji and images, then attaches
     * the adapter and sets the input hint.
     */
    private void showPostInfo() {
        ImageLoader2.with(hostContext)
                .load(ImageUrlUtils.buildUrl(hostContext, currentReply.getUser().getIcon(), 45, 45))
                .placeholder(R.mipmap.def_item)
                .error(R.mipmap.def_item)
                .into(avatarView);

        nameView.setText(currentReply.getUser().getNickname());

        // The stored date string is parsed with MLUtils and reformatted to minute precision before
        // it fills the level-info string with the floor number.
        subtitleView.setText(String.format(getString(R.string.activity_post_detail_level_info),
                currentReply.getStorey(), timeFormat.format(MLUtils.stringToDate(currentReply.getCreatedAt()))));

        EmojiUtils.initEmoji(hostContext);
        EmojiUtils.setContentWithImages(contentView,currentReply.getContent(),currentReply.getImages());
        // The adapter exists only from here on, so before a reply is shown replyAdapter is null.
        replyAdapter = new ReplyStoreyAdapter(hostContext, storeys);
        replyListView.setAdapter(replyAdapter);

        String replyUser = currentReply.getUser().getNickname();

        // A blank nickname is replaced by the anonymous-user label in the hint.
        if (TextUtils.isEmpty(replyUser)) {
            replyUser = getString(R.string.activity_post_detail_anonymous_user);
        }
        inputEditText.setHint(String.format(getString(R.string.activity_post_reply_to_user), replyUser));
    }

    /**
     * Every finish, including the one in loadReply's error path, sets RESULT_OK with the current
     * storeys under "reply" so the detail screen can use the edited list.
     */
    @Override
    public void finish() {
        Intent data = new Intent(PostReplyActivity.this, PostDetailActivity.class);
        data.putExtra("reply", storeys);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Renders each storey as a single TextView: a blue nickname, the content with emoji and
     * images, and a gray time at the end. The delete button shows only on the current user's own
     * storeys.
     */
    private class ReplyStoreyAdapter extends BaseAdapter {
        private Context context;
        /**
         * Same list object as the activity's storeys field, so changes made there show after
         * notifyDataSetChanged.
         */
        private List<Reply.ReplyStorey> storeys;
        private SimpleDateFormat timeFormat;

        class ViewHolder {
            TextView contentView;
            Button deleteButton;
        }

        public ReplyStoreyAdapter(Context context, List<Reply.ReplyStorey> storeys) {
            this.context = context;
            this.storeys = storeys;
            this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        /**
         * Null-safe, so the list shows empty rather than failing when no list was given.
         */
        @Override
        public int getCount() {
            return storeys == null ? 0 : storeys.size();
        }

        @Override
        public Object getItem(int position) {
            return storeys.get(position);
        }

        /**
         * The position is used as the id, so ids shift after a delete.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the spanned nickname prefix, binds content and images, appends the time, and
         * wires the delete button for this row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view-holder reuse: inflate and cache the child views once, then read them
            // back from the tag on recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_post_reply_forward, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.forward_post_content);
                viewHolder.deleteButton = (Button) convertView.findViewById(R.id.forward_post_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Reply.ReplyStorey storey = storeys.get(position);
            String username = storey.getUser().getNickname();
            if (TextUtils.isEmpty(username)) {
                username = context.getString(R.string.activity_post_detail_anonymous_user);
            }

            // The text starts as nickname, colon and two spaces; the span covers only the name,
            // e.g. "Ann" gives "Ann:  " with the span over 0 to 3.
            SpannableStringBuilder builder = new SpannableStringBuilder(username + ":  ");

            // A ClickableSpan with an empty onClick, used here only to draw the name blue with no
            // underline.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.text_color_blue));
                    ds.setUnderlineText(false);
                }
            }, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The storey date string is parsed and reformatted to minute precision, then colored
            // gray as a whole.
            String content = timeFormat.format(MLUtils.stringToDate(storey.getCreatedAt()));
            SpannableString replyTimeSpan = new SpannableString(content);

            replyTimeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_gray)),
                    0, replyTimeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The name is set first, then the content is bound, and the time is appended last with
            // three spaces, so the time always ends the row text.
            viewHolder.contentView.setText(builder);

            EmojiUtils.initEmoji(context);
            EmojiUtils.bindContentWithImages(viewHolder.contentView,storey.getContent(),storey.getImages());
            viewHolder.contentView.append(TextUtils.concat("   ", replyTimeSpan));

            // The current user id is compared with the storey author's id; the id from UserManager
            // is dereferenced here.
            if (!UserManager.getInstance().getUserId(context).equals(storey.getUser().getId())) {
                viewHolder.deleteButton.setVisibility(View.GONE);
            } else {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                // Rows are recycled, so the listener is bound again on every call, with this row's
                // position.
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteReply(position);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * 初始化表情布局
     */
    private void initEmojiAndInput() {
        // Wires both bar buttons to the shared toggle listener and makes the keyboard listener
        // reset their icons. It also makes the input grow with its line count, sets up the send
        // flow, and builds four emoji grids and one action grid for the pager.
        ToastUtils2.logInfo("initEmojiLayout");
        emojiButton = (ImageView) findViewById(R.id.chat_emoji);

        emojiButton.setOnClickListener(emojiClickListener);

        optionButton = (ImageView) findViewById(R.id.chat_add);

        emojiLayout = (EmojiLayout) findViewById(R.id.ly_kvml);
        // While the keyboard opens, the content height is pinned so the content area does not
        // jump; when it closes, the height is released after a delay.
        emojiLayout.setOnKeyBoardListener(new EmojiLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                lockContentHeight();

                optionButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }


            @Override
            public void onKeyboardHidden() {
                ToastUtils2.log("OnFuncClose-->");
                unlockContentHeightDelayed();
                optionButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }
        });

        inputEditText = (EditText) findViewById(R.id.chat_input);

        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up while the panel is open, the height is pinned now so the keyboard
                // can replace the panel without resizing the content, then released 200 ms later.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        ToastUtils2.log("mInputView touch mEmojiSelectArea visible");
                        lockContentHeight();
                    }

                    ToastUtils2.log("MotionEvent.ACTION_UP");
                    ToastUtils2.log("mInputView touch unlockContentHeightDelayed delay");
                    unlockContentHeightDelayed();
                }
                // Returning false lets the EditText handle the touch as usual, placing the cursor
                // and raising the keyboard.
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputEditText.getLayoutParams();
                // The input grows 20dp per extra line, capped at 5 lines: 1 line gives 36dp, 3
                // lines give 76dp, and 7 lines are capped at 5, giving 116dp.
                int changeheight= (inputEditText.getLineCount() > 5 ? 5 :inputEditText.getLineCount()) - 1;
                params.height= ScreenUtils.dip2px(PostReplyActivity.this, 36 + (20 *changeheight));
                inputEditText.setLayoutParams(params);
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    ToastUtils2.log("mInputView touch mEmojiSelectArea visible");
                    lockContentHeight();
                }
                unlockContentHeightDelayed();
            }
        });
        optionButton.setOnClickListener(emojiClickListener);

        sendButton = (TextView) findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed text is checked, so images without text cannot be sent.
                String message = inputEditText.getText().toString().trim();

                if (TextUtils.isEmpty(message)) {
                    ToastUtils2.show(hostContext, "评论文字不允许为空！");
                    return;
                }
                // The dialog opens before any upload; resetInput dismisses it after success, post
                // failure or upload failure.
                showProgressDialog();
                // With images, submitReply runs only after the upload, using the server paths
                // placed in selectedImagePaths; without images it runs at once.
                if (selectedImages.size() > 0) {
                    ImageUploader.with(hostContext)
                            .setImages(selectedImages)
                            .upload(new ImageUploader.UploadCallback() {
                                @Override
                                public void onUploaded(ArrayList<String> imagePaths) {
                                    selectedImagePaths.clear();
                                    selectedImagePaths.addAll(imagePaths);
                                    submitReply();
                                }

                                @Override
                                public void onUploadFailed() {
                                    ToastUtils2.show(hostContext, R.string.forum_toast_upload_fail);
                                    resetInput();
                                }
                            }).start();
                } else {
                    submitReply();
                }
            }
        });

        emojiIndicator = (Indicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiPager = (ViewPager) findViewById(R.id.emoji_viewpager);
        emojiGridViews = new ArrayList<>();
        imageGridViews = new ArrayList<>();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiPager.getLayoutParams();
        int height = emojiLayout.getCurrentHeight();
        // The pager gets four fifths of the layout's current height, e.g. 500 px gives 400 px.
        params.height = 4 * height / 5;
        ArrayList<String> emojiList = EmojiUtils.initEmoji(this).getEmojiList();
        // Four emoji pages; each adapter gets the page index i along with the full emoji list.
        for (int i = 0; i < 4; i++) {
            final GridView gridView = new GridView(this);
            final EmojiGridAdapter adapter = new EmojiGridAdapter(this, emojiList, i);
            gridView.setAdapter(adapter);
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Three rows of 40dp cells; the space left over is split three ways into row spacing,
            // with half a gap as top and bottom padding. At 400 px and 40dp = 120 px: (400 - 360)
            // / 3 = 13 px spacing and 6 px padding.
            int itemHeight = (params.height - ScreenUtils.dip2px(PostReplyActivity.this, 40) * 3) / 3;
            gridView.setVerticalSpacing(itemHeight);
            gridView.setPadding(0, itemHeight / 2, 0, itemHeight / 2);
            emojiGridViews.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A null item acts as the delete key; any other item is inserted as an emoji
                    // string.
                    if(adapter.getItem(position)==null){
                        EmojiUtils.initEmoji(hostContext);
                        EmojiUtils.deleteEmoji(inputEditText);
                    }else {
                        EmojiUtils.initEmoji(hostContext);
                        EmojiUtils.insertEmoji(inputEditText, (String) adapter.getItem(position));
                    }
                }
            });
        }
        // A single action page of four columns, where position 0 is the camera and 1 the album.
        for (int i = 0; i < 1; i++) {
            final GridView gridView = new GridView(this);
            gridView.setAdapter(new EmojiActionAdapter(this));
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Two rows of 72dp; at 400 px and 72dp = 144 px: (400 - 288) / 3 = 37 px spacing, also
            // used whole as top and bottom padding.
            int itemHeight = (params.height - ScreenUtils.dip2px(PostReplyActivity.this, 72) * 2) / 3;

            gridView.setVerticalSpacing(itemHeight);
            gridView.setPadding(0, itemHeight, 0, itemHeight);
            imageGridViews.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // No new camera or album pick starts once 9 images are selected.
                    if (selectedImages.size() < 9) {
                        switch (position) {
                            // 相机
                            case 0:
                                requestCameraPermission();
                                break;
                            // 相册
                            case 1:
                                pickImages();
                                break;
                            default:
                                break;

                        }
                    } else {
                        Toast.makeText(PostReplyActivity.this, getResources().getString(R.string.msg_amount_limit), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The pager starts on the emoji pages, and the indicator count of 4 matches them.
        emojiPagerAdapter = new EmojiPagerAdapter(emojiGridViews);
        emojiPager.setAdapter(emojiPagerAdapter);
        emojiIndicator.setCount(4);
        emojiIndicator.setCurrentIndex(0);

        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        emojiPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the emoji and option buttons. The indicator's visibility shows which page is open:
     * visible for emoji, gone for actions. Tapping the button that matches the open page closes
     * the keyboard if it is up, or else swaps the panel for the keyboard. Any other tap, including
     * any tap while the panel is gone, opens the panel on the tapped button's page.
     */
    protected View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // True only when the panel is not gone and the tap is the emoji button on the emoji
            // page or the option button on the action page.
            if (emojiLayout.getVisibility() != View.GONE
                    && (emojiIndicator.getVisibility() != View.GONE ||
                    view.getId() != R.id.chat_emoji)
                    && (emojiIndicator.getVisibility() != View.VISIBLE ||
                    view.getId() != R.id.chat_add)) {// 隐藏键盘和表情
                if (emojiLayout.isKeyboardShown()) {
                    DensityUtils.hideKeyboard(inputEditText);
                } else {
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea VISIBLE keyboard false");
                    lockContentHeight();
                    DensityUtils.showKeyboard(inputEditText);
                    emojiLayout.setVisibility(false);
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea keyboard false");
                    unlockContentHeightDelayed();
                    optionButton.setImageResource(R.mipmap.btn_option_normal);
                    emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                }
            } else {
                // If the keyboard is up, the height is pinned before hiding it, so the panel can
                // take its place without the content jumping.
                if (emojiLayout.isKeyboardShown()) {
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea GONE keyboard true");
                    lockContentHeight();
                    DensityUtils.hideKeyboard(view);
                }
                emojiLayout.setVisibility(true);
                // Pager height and emoji spacing are worked out again from the layout's current
                // height each time the panel opens; spacing is a third of the spare height and
                // padding a sixth, matching the values set at setup.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiPager.getLayoutParams();
                int height = emojiLayout.getCurrentHeight();
                params.height = (4 * height / 5);
                emojiPager.setLayoutParams(params);

                for (int i = 0; i < emojiGridViews.size(); i++) {
                    int dip2px = (params.height)
                            - ScreenUtils.dip2px(PostReplyActivity.this, 40) * 3;
                    emojiGridViews.get(i).setVerticalSpacing(dip2px / 3);
                    emojiGridViews.get(i).setPadding(0, dip2px / 6, 0, dip2px / 6);
                }
                ToastUtils2.log("mEmojiBtn click mEmojiSelectArea GONE");
                unlockContentHeightDelayed();
                // The option button opens the image action page; the emoji button opens the emoji
                // pages.
                if (view.getId() == R.id.chat_add) {
                    showEmojiGrid(false);
                } else {
                    showEmojiGrid(true);
                }
            }
        }
    };

    /**
     * 切换表情布局
     *
     * @param changeEmojiLayout true切换为表情布局,false切换为其他操作布局
     */
    protected void showEmojiGrid(boolean changeEmojiLayout) {
        // Besides swapping pages, this sets the indicator visibility that emojiClickListener reads
        // to tell which page is open.
        if (changeEmojiLayout) {

            emojiPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setGridViews(emojiGridViews);
            optionButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_keyboard_normal);
        } else {
            emojiPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setGridViews(imageGridViews);
            optionButton.setImageResource(R.mipmap.ic_im_close);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * 锁定内容区域高度
     */
    protected void lockContentHeight() {
        // Turns the content area from weight-based to a fixed pixel height equal to its current
        // height, so opening or closing the keyboard or panel does not resize it.
        // unlockContentHeightDelayed restores the weight.
        ToastUtils2.log("lockContentHeight");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) originContent.getLayoutParams();
        params.height = originContent.getHeight();
        params.weight = 0.0F;
        originContent.setLayoutParams(params);
    }

    /**
     * 延迟恢复内容底部高度
     */
    protected void unlockContentHeightDelayed() {
        ToastUtils2.log("unlockContentHeightDelayed");
        // The 200 ms delay lets the keyboard or panel finish changing before the content area can
        // resize; any exception in the delayed step is caught and only logged.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) originContent.getLayoutParams();
                    params.weight = 1.0F;
                    ToastUtils2.log("lockContentHeight-->params.weight = 1.0F;");
                    originContent.setLayoutParams(params);
                } catch (Exception e) {
                    ToastUtils2.log("unlockContentHeightDelayed exception");
                }
            }
        }, 200);
    }

    /**
     * 调起摄像头权限
     */
    @SuppressLint("CheckResult")
    protected void requestCameraPermission() {
        // Asks for storage and camera together. RxPermissions emits true only when all three are
        // granted, which starts the camera; otherwise the app's system settings screen opens.
        RxPermissions permissionRequester = new RxPermissions(PostReplyActivity.this);
        permissionRequester.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            launchCamera();
                        } else {
                            // A package uri for this app makes the settings screen open on its own
                            // details page.
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 调起多图选择权限
     */
    @SuppressLint("CheckResult")
    protected void pickImages() {
        RxPermissions permissionRequester = new RxPermissions(PostReplyActivity.this);
        permissionRequester.request(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // The selector allows up to 9 and starts with the current selection
                            // checked; its result arrives under request code 2.
                            int count = 9;
                            ImageSelector.with(PostReplyActivity.this)
                                    .showCamera(false)
                                    .count(count)
                                    .build()
                                    .setSelected(selectedImages)
                                    .start(PostReplyActivity.this, 2);
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Keeps the uri so the request code 3 result can add the photo's path; 3 matches the case in
     * onActivityResult. AppConfigManager's camera-mode flag is also set.
     */
    protected void launchCamera() {
        cameraUri = CameraUtils.createCameraUri(this, 3);
        AppConfigManager.getInstance().setInCameraMode(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相册选图
                case 2:
                    // An album result replaces the whole selection, since the selector was started
                    // with it checked; a camera result is appended.
                    selectedImages.clear();
                    selectedImages.addAll(data.getStringArrayListExtra("select_result"));
                    refreshImagePreview();
                    break;
                // 拍照
                case 3:
                    // Uses the camera uri's path as the local file path of the new photo.
                    if (null != cameraUri) {
                        String imagePath = cameraUri.getPath();
                        selectedImages.add(imagePath);
                        refreshImagePreview();
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when nothing is selected. On first use it creates a horizontal strip and its
     * adapter over selectedImages; later calls reuse them and only refresh and show the strip.
     */
    protected void refreshImagePreview() {
        if (selectedImages.size() > 0) {
            if (imageAdapter == null) {
                recyclerView = (RecyclerView) findViewById(R.id.recycler_img);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                imageAdapter = new CommentImgAdapter(R.layout.mcomment_item_comment_img, selectedImages);
                // Tapping a thumbnail's delete control removes that image; removing the last one
                // also hides the strip.
                imageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ToastUtils2.logInfo("dd");
                        if (view.getId() == R.id.send_comment_del) {
                            if (selectedImages.size() > 1) {
                                selectedImages.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            } else if (selectedImages.size() == 1) {
                                selectedImages.remove(position);
                                imageAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.GONE);
                            }
                        }

                    }
                });
                recyclerView.setAdapter(imageAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                // Passes selectedImages again as the adapter's data before refreshing.
                imageAdapter.setNewData(selectedImages);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Closes the panel 200 ms later, whether the keyboard or the panel is up, and releases the
     * content height. Icons are reset here only in the panel case.
     */
    protected void hideEmojiPanel() {
        /**  当前emoji相关控键盘的显示状态 */
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
            optionButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    // 清空输入状态
    protected void resetInput() {
        // View cleanup runs only while the activity is alive and a preview strip exists with
        // images in it.
        if (hostContext != null && selectedImages.size() > 0 && imageAdapter != null) {
            imageAdapter.getData().clear();
            imageAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
        }
        // The dialog and both image lists are reset on every call, even when no preview strip
        // exists.
        dismissProgressDialog();
        selectedImagePaths.clear();
        selectedImages.clear();
    }

    /**
     * Back first clears chosen images, then closes the keyboard or the panel if either is open.
     * Only when both are closed does it leave, setting the same result as finish.
     */
    @Override
    public void onBackPressed() {
        ToastUtils2.log("onBackPressed");
        /*清空输入框状态*/
        if (selectedImages.size() > 0) {
            resetInput();
        }
        /**  当前emoji相关控键盘的显示状态 */
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
            DensityUtils.hideKeyboard(inputEditText);
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
            optionButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        } else {
            Intent data = new Intent(PostReplyActivity.this, PostDetailActivity.class);
            data.putExtra("reply", storeys);
            setResult(RESULT_OK, data);
            super.finish();
        }

    }

    /**
     * Creates the dialog on first use and shows it, or shows the existing one if hidden; after
     * onDestroy it does nothing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            if (hostContext != null) {
                progressDialog = new LoadingDialog.ReminderDialogBuilder(hostContext).
                        setLayout(R.layout.mcommon_dialog_progress_new)
                        .create();
                progressDialog.show();
            }
        } else if (hostContext != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog and does nothing once hostContext has been cleared.
     */
    public void dismissProgressDialog() {

        if (progressDialog != null && hostContext != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
