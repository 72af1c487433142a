/*
 * Runs one chat screen, with either a single user or a group, on top of the MLParrot messaging
 * client. Setup picks the conversation from the launching intent and builds the toolbar, message
 * list, text and voice input, and the emoji and function panels. It then loads history in pages of
 * 20 and registers handlers for live messages, self messages and acks; for groups, both steps wait
 * until the member list has loaded so senders can be named. Every outgoing text, image, audio or
 * red-packet message goes through sendMessage, which shows it at once and keeps it in a pending
 * map until its ack arrives. Closing the screen saves the newest message timestamp and hands
 * message listening back to the application object.
 */
package com.ixdelin.mobile.module.im.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.maxleap.im.DataHandler;
import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.Ack;
import com.maxleap.im.entity.Content;
import com.maxleap.im.entity.Message;
import com.maxleap.im.entity.MessageBuilder;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.MessageSource;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.adapters.EmojiGridAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.audio.AudioPlayer;
import com.ixdelin.mobile.module.common.audio.AudioRecorder;
import com.ixdelin.mobile.module.common.audio.AudioRecorderButton;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.CameraHelper;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.EmojiLayout;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.ChatMessageAdapter;
import com.ixdelin.mobile.module.im.adapters.FunctionAdapter;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.chat.ChatPrefs;
import com.ixdelin.mobile.module.im.chat.RedPacketMessages;
import com.ixdelin.mobile.module.im.models.Group;
import com.ixdelin.mobile.module.im.models.Member;
import com.ixdelin.mobile.module.im.models.RedPacket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener, so a downward swipe on the list asks for the next older
 * page of history.
 */
public class ChatActivity extends ImBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Peer user id for a private chat, or group id for a group chat. It is the conversation key
     * for history requests, incoming message filtering, outgoing addressing and the saved
     * timestamp.
     */
    private String chatId;
    private RecyclerView chatRecyclerView;
    private ImageView backgroundView;
    /**
     * Background path last applied. On each resume it is compared with the stored preference, so
     * the image is reloaded only when the stored path changes.
     */
    private String backgroundPath;
    private Toolbar toolbar;
    private TextView titleView;
    private ImageButton groupButton;

    private LinearLayout inputArea;
    private AudioRecorderButton audioButton;
    private ImageView voiceSwitchButton;
    private EditText inputView;
    private TextView sendButton;
    private ImageView emojiButton;
    private ImageView addButton;
    private EmojiLayout emojiLayout;
    private ViewPager emojiPager;
    private Indicator emojiIndicator;
    /**
     * Four emoji pages and one function page. The pager shows one of these lists at a time, and
     * switchEmojiPanel swaps them.
     */
    private List<GridView> emojiGridViews;
    private List<GridView> functionGridViews;
    private EmojiPagerAdapter emojiPagerAdapter;
    private SwipeRefreshLayout refreshLayout;
    private MLParrot parrot;
    private ChatMessageAdapter messageAdapter;
    /**
     * Display models shown by the adapter, oldest first. This is a different type from the IM
     * library's Message, which toChatMessage converts.
     */
    private ArrayList<com.ixdelin.mobile.module.im.models.Message> messages;
    private Handler mainHandler;
    /**
     * Turns on the refresh spinner. It is posted with a 100 ms delay and removed when history
     * returns, so a reply that arrives sooner never shows the spinner.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };
    /**
     * Timestamp of the oldest loaded history entry, passed as the cursor for the next page. It is
     * 0 for the first request.
     */
    private long oldestTimestamp;
    private DataListHandler<MessageHistory> historyHandler;
    private Context context;
    /**
     * Set when a page comes back with fewer than 20 entries or the server reports no messages;
     * onRefresh then only shows a toast.
     */
    private boolean noMoreHistory;
    private Member member;
    private Group group;
    private String myId;
    private String myName;
    private boolean isGroupChat;
    private ProgressDialog progressDialog;
    /**
     * Capture target returned by CameraHelper, read back when the camera result arrives.
     */
    private Uri photoUri;
    /**
     * Paths of the images in the current upload batch, taken from the gallery picker or from the
     * single camera photo.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Locally shown sent messages, keyed by the ack id generated in sendMessage and waiting for
     * the server ack to replace their timestamp.
     */
    private HashMap<Long, com.ixdelin.mobile.module.im.models.Message> pendingMessages = new HashMap<>();
    /**
     * Members loaded for a group chat. toChatMessage searches this list to name and picture the
     * sender of each incoming group message.
     */
    private ArrayList<Member> groupMembers;
    /**
     * Number of image uploads that have succeeded in the current batch, compared with
     * selectedPaths.size() to decide when to close the progress dialog.
     */
    private int uploadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_chat);
        initData();
        // Asks for microphone and storage access up front; the outcome is not checked here.
        requestRecordPermissions();
    }

    /**
     * Works out which conversation this is before initViews runs, because the adapter, the
     * function panel and listener registration all depend on isGroupChat and chatId.
     */
    private void initData() {
        myId = UserManager.getInstance().getUserId(context);
        parrot = MLParrot.getInstance();

        // The application-level message listener is switched off while this screen is open and
        // switched back on in onDestroy; the notification count and the pending message
        // notification are cleared.
        CommonApplication.getInstance().unregisterMessageListener();
        CommonApplication.getInstance().notificationCount = 0;
        CommonApplication.getInstance().cancelMessageNotification();

        // The toolbar must exist before the branches below, because they write the title into
        // titleView.
        initToolbar();

        // Three launch forms are checked in order: a group_id string extra, then a user_id string
        // extra, and otherwise serialized Member or Group objects.
        String notification_group_id = getIntent().getStringExtra("group_id");
        String notification_user_id = getIntent().getStringExtra("user_id");

        ToastUtils2.log("notification intent group_id : " + notification_group_id);
        ToastUtils2.log("notification intent user_id : " + notification_user_id);
        // Only the group id is known here. Title, member ids, owner and ts are filled from
        // getGroupInfo, and member loading starts inside that callback because it needs the member
        // id list.
        if (!TextUtils.isEmpty(notification_group_id)) {
            isGroupChat = true;
            group = new Group();
            group.setId(notification_group_id);
            chatId = group.getId();
            parrot.getGroupInfo(notification_group_id, new SimpleDataHandler<com.maxleap.im.entity.Group>() {
                @Override
                public void onSuccess(com.maxleap.im.entity.Group response) {
                    ToastUtils2.log("getGroupInfo onSuccess : " + response);
                    // Name and picture URL are read from the group's attributes under the keys
                    // name and url. Without attributes, the title stays empty.
                    if (response.getAttributes() != null) {
                        group.setTitle(response.getAttributes().optString("name"));
                        group.setAvatar(response.getAttributes().optString("url"));
                    }
                    titleView.setText(group.getTitle());
                    group.setMembers((ArrayList<String>) response.getMembers());
                    group.setOwner(response.getOwner());
                    group.setTs(response.getTs());
                    fetchGroupMembers();
                }

            });
        } else if (!TextUtils.isEmpty(notification_user_id)) {
            isGroupChat = false;
            member = new Member();
            member.setId(notification_user_id);
            fetchMemberData();
            chatId = member.getId();
        } else {
            // If both extras are present, the member block runs second and wins, so the screen
            // becomes a private chat.
            member = (Member) getIntent().getSerializableExtra("member");
            group = (Group) getIntent().getSerializableExtra("group");
            ToastUtils2.log("intent mMember : " + member);
            ToastUtils2.log("intent mGroup : " + group);
            if (group != null) {
                isGroupChat = true;
                chatId = group.getId();
                titleView.setText(group.getTitle());
                fetchGroupMembers();
            }
            if (member != null) {
                isGroupChat = false;
                chatId = member.getId();
                // A remark name, when set, replaces the nickname as the title.
                titleView.setText(member.getNickName());
                if (member.getRemarkName() != null) {
                    titleView.setText(member.getRemarkName());
                }
            }
        }
        context = this;
        mainHandler = new Handler();
        myName = UserManager.getInstance().getUserName(this);

        // One non-cancelable indeterminate dialog is reused for both audio and image uploads.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.mim_activity_chat_dialog_uploading));
        progressDialog.setCancelable(false);

        // The toolbar button icon shows whether it leads to group info or to the peer's info
        // screen.
        if (isGroupChat) {
            groupButton.setImageResource(R.mipmap.btn_toolbar_member);
        } else {
            groupButton.setImageResource(R.mipmap.btn_toolbar_user);
        }

        initViews();
    }

    /**
     * The subscriber is empty, so granting or refusing has no effect on this screen.
     */
    @SuppressLint("CheckResult")
    private void requestRecordPermissions() {
        RxPermissions permissionRequester = new RxPermissions(this);
        permissionRequester.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                    }
                });
    }

    /**
     * Looks up one profile (offset 0, limit 1) by the peer id. On success it replaces the
     * placeholder member, so later conversions get nickname, remark name, icon and signature.
     * Errors are only logged, and the title stays empty.
     */
    private void fetchMemberData() {
        ImRequester.getInstance().queryMembersByIds(myId, new String[]{member.getId()}, 0, 1, new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> response) {
                ToastUtils2.log("fetchMemberData onSuccess : " + response);
                if (response.getResults() != null && response.getResults().size() > 0) {
                    member = response.getResults().get(0);
                    titleView.setText(member.getNickName());
                    if (member.getRemarkName() != null) {
                        titleView.setText(member.getRemarkName());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("fetchMemberData throwable : " + e);
            }
        });
    }

    /**
     * Requests the profiles of all group member ids in one call, with the limit set to the member
     * count. For group chats, history and listeners are started from here so that toChatMessage
     * can find senders in groupMembers. A success with no results starts neither; an error
     * registers listeners but loads no history.
     */
    private void fetchGroupMembers(){
        ToastUtils2.log("start fetchGroupMemberData ");
        // A fresh list is created before the request, so toChatMessage has a list to iterate even
        // before the reply arrives.
        groupMembers = new ArrayList<>();
        String userId = UserManager.getInstance().getUserId(context);
        ImRequester.getInstance().queryMembersByIds(userId, group.getMembers().toArray(new String[group.getMembers().size()]), 0, group.getMembers().size(), new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> response) {
                ToastUtils2.log("fetchGroupMemberData onSuccess : " + response);
                // The reply may arrive after the user has left, so nothing is started on a
                // finishing screen.
                if (isFinishing()) {
                    return;
                }
                if (response.getResults() != null && response.getResults().size() > 0) {
                    groupMembers.addAll(response.getResults());
                    fetchRecentMessages();
                    registerMessageListeners();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("fetchGroupMemberData throwable : " + e);
                if (isFinishing()) {
                    return;
                }
                registerMessageListeners();
            }
        });
    }

    /**
     * Stops and releases voice playback, then stores the newest message timestamp under chatId
     * through ActivityHelper.saveTimestamp before the screen closes.
     */
    @Override
    public void finish() {
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
        // Messages are kept oldest first, so the last entry holds the newest timestamp. With no
        // messages, nothing is saved.
        if (messages != null && messages.size() > 0) {
            long ts = messages.get(messages.size() - 1).getTimestamp();
            ToastUtils2.log("finish ts : " + ts);
            ActivityHelper.saveTimestamp(context, chatId, ts);
        }
        super.finish();
    }

    /**
     * Reverses the hand-over made in initData: it removes this screen's three handlers and
     * registers the application-level message listener again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        parrot.offMessage(newMessageHandler);
        parrot.offSelfMessage(selfMessageHandler);
        parrot.offAck(ackHandler);
        CommonApplication.getInstance().registerMessageListener();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        groupButton = (ImageButton) toolbar.findViewById(R.id.group);
        // Request codes 11 and 22 come back to onActivityResult, which closes this chat when
        // either info screen returns RESULT_OK.
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGroupChat) {
                    Intent intent = new Intent(ChatActivity.this, GroupInfoActivity.class);
                    intent.putExtra("group_id", group.getId());
                    startActivityForResult(intent, 11);
                } else {
                    Intent intent = new Intent(ChatActivity.this, ChatInfoActivity.class);
                    intent.putExtra("member_id", member.getId());
                    startActivityForResult(intent, 22);
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.iv_chat_bg);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(
                R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_recycle);
        // A touch on the list hides the keyboard if it is up. Otherwise, if the panel is open, the
        // panel hides after 200 ms and both icons reset. Returning false leaves scrolling and item
        // clicks to the list.
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiLayout.isKeyboardShown()) {
                    DensityUtils.hideKeyboard(inputView);
                } else if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiLayout.setVisibility(false);
                        }
                    }, 200L);
                    unlockContentHeightDelayed();
                    addButton.setImageResource(R.mipmap.btn_option_normal);
                    emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                }
                return false;
            }
        });
        // The list and the adapter are created only when absent, so an existing list keeps its
        // rows.
        if (this.messages == null) {
            messages = new ArrayList<>();
        }
        // An empty list schedules the delayed spinner and, for private chats, requests the first
        // history page. Group chats load that page from fetchGroupMembers instead.
        if (messages.isEmpty()) {
            mainHandler.postDelayed(refreshRunnable, 100L);
            if(!isGroupChat){
                fetchRecentMessages();
            }
        }

        if (messageAdapter == null) {
            messageAdapter = new ChatMessageAdapter(this, messages, isGroupChat);
            // Codes chosen inside a message row are sent back as plain text messages.
            messageAdapter.setOnSelectListener(new ChatMessageAdapter.OnSelectListener() {
                @Override
                public void onSelect(String code) {
                    sendMessage(code, 0);
                }
            });
        }
        chatRecyclerView.setAdapter(messageAdapter);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Private chats listen for live messages right away; group chats wait for the member list.
        if(!isGroupChat){
            registerMessageListeners();
        }
        initInputArea();
        initEmojiArea();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is checked again on every resume, so a background stored while this
        // screen was hidden appears on return.
        refreshBackground();
    }

    /**
     * Reads the stored background for the current peer or group id and reloads the image only when
     * it differs from backgroundPath. Example: cached /a.jpg and stored /a.jpg does nothing;
     * cached /a.jpg and stored empty clears the cache and shows white.
     */
    private void refreshBackground() {
        // With neither conversation object known there is no preference key, so plain white is
        // shown.
        if (member == null && group == null) {
            setBackgroundImage(null);
        } else {
            String path = ChatPrefs.getBackgroundFile(this, member == null ? group.getId() : member.getId());
            if (backgroundPath != null) {
                if (!TextUtils.equals(backgroundPath, path)) {
                    // A stored path that was cleared falls back to white. The cached path is
                    // cleared in that case.
                    if (TextUtils.isEmpty(path)) {
                        backgroundPath = null;
                        setBackgroundImage(null);
                    } else {
                        backgroundPath = path;
                        setBackgroundImage(backgroundPath);
                    }
                }
            } else if (!TextUtils.isEmpty(path)) {
                backgroundPath = path;
                setBackgroundImage(backgroundPath);
            } else {
                setBackgroundImage(null);
            }
        }
    }

    /**
     * A null path and a file that no longer exists both show plain white; the recursive call
     * passes null, so it goes only one level deep. An existing file loads with no placeholder, no
     * error image and no animation.
     */
    private void setBackgroundImage(String path) {
        if (path == null) {
            backgroundView.setImageResource(R.color.white);
        } else {
            File imageFile = new File(path);
            if (imageFile.exists()) {
                ImageLoader2.getInstance().placeholder(0).error(0).animate(false).load(imageFile).into(backgroundView);
            } else {
                setBackgroundImage(null);
            }
        }
    }

    private void initInputArea() {
        inputArea = (LinearLayout) findViewById(R.id.btn_input_area);
        audioButton = (AudioRecorderButton) findViewById(R.id.btn_voice);
        // Only the stop event does work. The finished recording is uploaded and sent as an audio
        // message whose remark carries the recorded time.
        audioButton.setAudioStateChangeListener(new AudioRecorder.StateListener() {
            @Override
            public void onRecordPrepared() {
            }

            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onRecordStopped() {
                progressDialog.show();
                // Uploaded with MIME type audio/aac. The returned value goes through
                // ImageUrlUtils.getImageUrl to become the message body; a failure shows a toast
                // and sends nothing.
                MLParrot.getInstance().uploadFile(new File(audioButton.getRecentRecordPath()), "audio/aac", new DataHandler<String>(){
                    @Override
                    public void onSuccess(String response) {
                        String audioUrl = ImageUrlUtils.getImageUrl(response);
                        sendMessage(audioUrl, 2);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ParrotException e) {
                        ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail_other);
                        progressDialog.dismiss();
                    }
                });
            }
        });

        voiceSwitchButton = (ImageView) findViewById(R.id.btn_voice_switch);

        emojiButton = (ImageView) findViewById(R.id.chat_emoji);
        emojiLayout = (EmojiLayout) findViewById(R.id.ly_kvml);
        // When the soft keyboard opens, the list height is pinned and the view scrolls to the
        // newest message. When it closes, the pin is released after a delay. Both cases reset the
        // two panel icons.
        emojiLayout.setOnKeyBoardListener(new EmojiLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                lockContentHeight();
                scrollToBottom();
                addButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }

            @Override
            public void onKeyboardHidden() {
                scrollToBottom();
                unlockContentHeightDelayed();
                addButton.setImageResource(R.mipmap.btn_option_normal);
                emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            }
        });

        // Shared by the emoji and add buttons. The emoji indicator's visibility tells which page
        // the panel holds: visible means emoji, gone means functions. The first branch opens the
        // panel, or switches its page, when the panel is hidden or when the other button's page is
        // showing. Tapping the button whose page is already open toggles back toward the keyboard
        // instead.
        View.OnClickListener functionAreaClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (emojiLayout.getVisibility() == View.GONE || (emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji)
                        || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add)) {
                    // The keyboard is hidden while the list height is pinned, so the panel can
                    // take the keyboard's place.
                    if (emojiLayout.isKeyboardShown()) {
                        ToastUtils2.log("mEmojiBtn click mEmojiSelectArea GONE keyboard true");
                        lockContentHeight();
                        DensityUtils.hideKeyboard(v);
                    }
                    emojiLayout.setVisibility(true);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiPager.getLayoutParams();
                    // Pager height is four fifths of the layout's current height, and grid spacing
                    // is recomputed from it. Example: a 750 px layout gives a 600 px pager.
                    params.height = emojiLayout.getCurrentHeight()*4/5;
                    emojiPager.setLayoutParams(params);
                    for (int i = 0; i < emojiGridViews.size(); i++) {
                        // Three 40 dp icon rows are subtracted. The remainder goes to two row gaps
                        // of a third each and top and bottom padding of a sixth each. Example: a
                        // 600 px pager with 40 dp = 120 px leaves 240 px, giving gaps of 80 and
                        // padding of 40, which adds back up to 600.
                        int iconHeight=params.height-PriceFormatter.dipToPx(ChatActivity.this, 40)*3;
                        emojiGridViews.get(i).setVerticalSpacing(iconHeight/3);
                        emojiGridViews.get(i).setPadding(0,iconHeight/6,0,iconHeight/6);
                    }
                    scrollToBottom();
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea GONE");
                    unlockContentHeightDelayed();
                    if(v.getId() == R.id.chat_add){
                        switchEmojiPanel(false);
                    }else{
                        switchEmojiPanel(true);
                    }
                    return;
                }
                // The same button was pressed while its own page is showing. With the keyboard up,
                // the keyboard is only hidden; otherwise the keyboard replaces the panel and the
                // icons reset.
                if (emojiLayout.isKeyboardShown()) {
                    DensityUtils.hideKeyboard(inputView);
                } else {
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea VISIBLE keyboard false");
                    lockContentHeight();
                    DensityUtils.showKeyboard(inputView);
                    emojiLayout.setVisibility(View.GONE);
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea keyboard false");
                    unlockContentHeightDelayed();
                    addButton.setImageResource(R.mipmap.btn_option_normal);
                    emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                }
            }
        };
        emojiButton.setOnClickListener(functionAreaClickListener);
        // Toggles between the text input row and the recorder button; the icon shows the mode the
        // next tap leads to.
        voiceSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputArea.getVisibility() == View.VISIBLE) {
                    inputArea.setVisibility(View.GONE);
                    audioButton.setVisibility(View.VISIBLE);
                    voiceSwitchButton.setImageResource(R.mipmap.btn_keyboard_normal);
                } else {
                    inputArea.setVisibility(View.VISIBLE);
                    audioButton.setVisibility(View.GONE);
                    voiceSwitchButton.setImageResource(R.mipmap.btn_voice_normal);
                }
            }
        });
        inputView = (EditText) findViewById(R.id.chat_input);
        sendButton = (TextView) findViewById(R.id.chat_send);
        addButton = (ImageView) findViewById(R.id.chat_add);
        inputView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, MotionEvent event) {
                // The touch returns false, so the EditText still handles focus and the cursor
                // itself.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    // If the panel is open, the list height is pinned before the keyboard rises
                    // and released after 100 ms. The scroll to the newest message runs after 200
                    // ms.
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        ToastUtils2.log("mInputView touch mEmojiSelectArea visible");
                        lockContentHeight();
                    }
                    ToastUtils2.log("MotionEvent.ACTION_UP");
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 200L);
                    ToastUtils2.log("mInputView touch unlockContentHeightDelayed delay");
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputView.getLayoutParams();
                // Height starts at 48 dp and grows 20 dp per extra line, stopping after five
                // lines: 1 line gives 48 dp, 3 lines give 88 dp, and 6 or more give 128 dp.
                layoutParams.height=PriceFormatter.dipToPx(ChatActivity.this,48+20*(inputView.getLineCount()>5 ? 4 : inputView.getLineCount()-1));
                inputView.setLayoutParams(layoutParams);
                // Each edit repeats the pin, delayed scroll and delayed unpin done on touch,
                // because the height change above alters the layout.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    ToastUtils2.log("mInputView touch mEmojiSelectArea visible");
                    lockContentHeight();
                }
                ToastUtils2.log("MotionEvent.ACTION_UP");
                inputView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 200L);
                ToastUtils2.log("mInputView touch unlockContentHeightDelayed delay");
                unlockContentHeightDelayed();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the add button for the send button, and clearing the text
                // swaps them back.
                if (s.length() > 0) {
                    addButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace is not sent; it only focuses the field. Clearing
                // the field before sending also brings back the add button through onTextChanged.
                String text = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    inputView.requestFocus();
                } else {
                    inputView.setText("");
                    sendMessage(text, 0);
                }
            }
        });
        addButton.setOnClickListener(functionAreaClickListener);
    }

    /**
     * Builds four emoji pages and one function page once, sized from the emoji layout's height at
     * that moment. The open handler later resizes the emoji pages.
     */
    private void initEmojiArea() {
        emojiIndicator = (Indicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiPager = (ViewPager) findViewById(R.id.emoji_viewpager);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiPager.getLayoutParams();
        layoutParams.height=emojiLayout.getCurrentHeight()*4/5;
        emojiPager.setLayoutParams(layoutParams);
        emojiGridViews = new ArrayList<>();
        functionGridViews = new ArrayList<>();
        ArrayList<String> emojiList = StatusBarHelper.getInstance(this).getEmojiList();
        // Each emoji page is a 7-column grid whose EmojiGridAdapter gets the full emoji list and
        // the page index. A null item acts as the delete cell and removes from the input instead
        // of inserting.
        for (int i = 0; i < 4; i++) {
            GridView gridview = new GridView(context);
            final EmojiGridAdapter emojiAdapter = new EmojiGridAdapter(context, emojiList, i);
            gridview.setAdapter(emojiAdapter);
            gridview.setGravity(Gravity.CENTER);
            gridview.setClickable(true);
            gridview.setFocusable(true);
            gridview.setNumColumns(7);
            gridview.setBackgroundColor(context.getResources().getColor(R.color.white));
            gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Same spacing split as in the open handler: three 40 dp rows, gaps of a third of the
            // remainder, and padding of a sixth.
            int iconHeight=layoutParams.height-PriceFormatter.dipToPx(this, 40)*3;
            gridview.setVerticalSpacing(iconHeight/3);
            gridview.setPadding(0,iconHeight/6,0,iconHeight/6);
            emojiGridViews.add(gridview);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (emojiAdapter.getItem(position) == null) {
                        StatusBarHelper.getInstance(ChatActivity.this).deleteEmoji(inputView);
                    } else {
                        StatusBarHelper.getInstance(ChatActivity.this).insertEmoji(inputView, (String) emojiAdapter.getItem(position));
                    }
                }
            });
        }
        // Runs once, building the single 4-column function grid; its items depend on isGroupChat.
        for (int i = 0; i < 1; i++) {
            GridView gridview = new GridView(context);
            final FunctionAdapter functionAdapter = new FunctionAdapter(this, isGroupChat);
            gridview.setAdapter(functionAdapter);
            gridview.setGravity(Gravity.CENTER);
            gridview.setClickable(true);
            gridview.setFocusable(true);
            gridview.setNumColumns(4);
            gridview.setBackgroundColor(context.getResources().getColor(R.color.white));
            gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Two 72 dp rows. The remainder is split into three equal parts used as top padding,
            // row gap and bottom padding. Example: a 600 px pager with 72 dp = 216 px gives (600 -
            // 432) / 3 = 56 px each.
            int iconHeight=(layoutParams.height-PriceFormatter.dipToPx(this, 72)*2)/3;
            gridview.setVerticalSpacing(iconHeight);
            gridview.setPadding(0,iconHeight,0,iconHeight);
            functionGridViews.add(gridview);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to camera, gallery and red packet; their results are handled
                    // in onActivityResult under codes 3, 2 and 4.
                    switch (position) {
                        case 0:// 相机
                            openCamera();
                            break;
                        case 1:// 相册
                            openGallery();
                            break;
                        case 2://红包
                            Intent intent = new Intent(ChatActivity.this, SendRedPacketActivity.class);
                            // The red packet screen receives the private chat peer's id as
                            // receiverId.
                            intent.putExtra("receiverId", member.getId());
                            startActivityForResult(intent, 4);
                            break;
                        default:
                            break;
                    }
                }
            });

        }
        // The pager starts on the emoji pages, and the indicator shows four dots.
        emojiPagerAdapter = new EmojiPagerAdapter(emojiGridViews);
        emojiPager.setAdapter(emojiPagerAdapter);
        emojiIndicator.setCount(4);
        emojiIndicator.setCurrentIndex(0);
        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is turned off while the pager is being swiped, so a sideways
                // drag cannot start a history load.
                refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        emojiPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps the pager's page list between the emoji and function grids and updates paging,
     * indicator and icons. The indicator visibility set here is what the open handler reads to
     * tell which page is showing. The emoji button shows a keyboard icon on the emoji page, and
     * the add button shows a close icon on the function page.
     */
    private void switchEmojiPanel(boolean emoji){
        if(emoji){
            emojiPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setViews(emojiGridViews);
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_keyboard_normal);
        }else{
            emojiPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setViews(functionGridViews);
            addButton.setImageResource(R.mipmap.ic_im_close);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * Pins the list container to its measured pixel height with zero weight, so it stops taking
     * weighted space while the keyboard or panel changes size; unlockContentHeightDelayed later
     * sets the weight back to 1. Before the first layout the height is 0, and the panel is hidden
     * instead.
     */
    private void lockContentHeight() {
        ToastUtils2.log("lockContentHeight");
        LinearLayout.LayoutParams LayoutParams = (LinearLayout.LayoutParams)refreshLayout.getLayoutParams();
        if(refreshLayout.getHeight() == 0){
            emojiLayout.setVisibility(View.GONE);
        }else{
            LayoutParams.height = refreshLayout.getHeight();
            LayoutParams.weight = 0.0F;
            refreshLayout.setLayoutParams(LayoutParams);
        }
    }

    /**
     * Sets the weight back to 1 after 100 ms on the input view's message queue. Any exception
     * while doing so is only logged.
     */
    private void unlockContentHeightDelayed() {
        ToastUtils2.log("unlockContentHeightDelayed");
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
                    params.weight = 1.0F;
                    refreshLayout.setLayoutParams(params);
                }catch (Exception e){
                    ToastUtils2.log("unlockContentHeightDelayed exception");
                }
            }
        }, 100L);
    }

    /**
     * With the keyboard up, the panel is scheduled to hide and the back press still goes on to the
     * default handling. With only the panel open, back closes the panel and is consumed.
     */
    @Override
    public void onBackPressed() {
        ToastUtils2.log("onBackPressed");
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);
            unlockContentHeightDelayed();
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);
            unlockContentHeightDelayed();
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Loads the next page of up to 20 messages before oldestTimestamp, using the group or the
     * private history call. The handler is created once and reused for every page.
     */
    private void fetchRecentMessages() {
        if (historyHandler == null) {
            historyHandler = new DataListHandler<MessageHistory>() {
                @Override
                public void onSuccess(List<MessageHistory> elements) {
                    ToastUtils2.log("onRecentMessage() success");
                    if(isFinishing()){
                        return;
                    }
                    // A page shorter than the page size is taken as the end. Example: 20 entries
                    // allow another pull, while 7 entries set noMoreHistory.
                    if (elements.size() < 20) {
                        noMoreHistory = true;
                    } else {
                        noMoreHistory = false;
                    }
                    // This local list shadows the messages field; prependMessages still adds to
                    // the field.
                    List<Message> messages = new ArrayList<>();
                    for (MessageHistory msg : elements) {
                        messages.add(msg.toMessage());
                    }
                    prependMessages(messages);
                    if(elements.size() > 0) {
                        // The first entry becomes the next cursor; prependMessages puts it at the
                        // top, so it is taken as the oldest.
                        oldestTimestamp = elements.get(0).getTs();
                    }
                    mainHandler.removeCallbacks(refreshRunnable);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(ParrotException error) {
                    if(isFinishing()){
                        return;
                    }
                    // An error whose message contains Messages not found also ends paging. Other
                    // errors leave noMoreHistory unchanged, so a later pull retries.
                    if (error.getMessage() != null && error.getMessage().contains("Messages not found")) {
                        noMoreHistory = true;
                    }
                    ToastUtils2.log("onRecentMessage() fail ");
                    error.printStackTrace();
                    mainHandler.removeCallbacks(refreshRunnable);
                    refreshLayout.setRefreshing(false);
                }
            };
        }
        if(isGroupChat){
            parrot.recentGroupMessages(chatId, oldestTimestamp, 20, myId, historyHandler);
        }else{
            parrot.recentMessages(chatId, oldestTimestamp, 20, historyHandler);
        }
    }

    @Override
    public void onRefresh() {
        if (noMoreHistory) {
            ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
            mainHandler.removeCallbacks(refreshRunnable);
            refreshLayout.setRefreshing(false);
        } else {
            fetchRecentMessages();
        }
    }

    /**
     * Registers the three handlers with chained calls; onDestroy removes the same instances.
     */
    private void registerMessageListeners() {
        ToastUtils2.log("register onNewMessage() ");
        parrot.onMessage(newMessageHandler).onSelfMessage(selfMessageHandler).onAck(ackHandler);
    }

    /**
     * Converts one incoming message, adds it at the bottom and scrolls to it.
     */
    private void appendMessage(Message msg) {
        messages.add(toChatMessage(msg));
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    /**
     * Adds a locally built outgoing message and records it under its ack id, so ackHandler can
     * update the same object later.
     */
    private void appendPendingMessage(long ack, Message msg) {
        com.ixdelin.mobile.module.im.models.Message message = toChatMessage(msg);
        pendingMessages.put(ack, message);
        messages.add(message);
        messageAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    /**
     * Inserts in reverse, so the page keeps its given order above the existing rows. On the first
     * page the list jumps to the newest row; on later pages it stays on the row that was at the
     * top. Example: 10 rows plus 20 more gives 30 rows and a scroll to index 20, the previous
     * first row.
     */
    private void prependMessages(List<Message> elements) {
        int countBefore = messages.size();
        for (int i = elements.size() - 1; i >= 0; i--) {
            Message msg = elements.get(i);
            messages.add(0, toChatMessage(msg));
        }
        messageAdapter.notifyDataSetChanged();
        if(countBefore == 0){
            scrollToPosition(messages.size() - 1);
        }else{
            scrollToPosition(messages.size() - countBefore);
        }
    }

    private void scrollToBottom() {
        chatRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void scrollToPosition(int pos) {
        chatRecyclerView.scrollToPosition(pos);
    }

    /**
     * Builds the display model: body by media type, then timestamp, then sender name, remark name,
     * avatar and signature.
     */
    private com.ixdelin.mobile.module.im.models.Message toChatMessage(Message message) {
        com.ixdelin.mobile.module.im.models.Message chatMessage = new com.ixdelin.mobile.module.im.models.Message();
        boolean isRedPackagePromote = false;
        // Media codes match the types passed to sendMessage: 0 text, 1 image, 2 audio. Any other
        // code is shown as text.
        switch (message.getContent().getMedia()) {
            case Content.MEDIA_TEXT:
                chatMessage.setContent(message.getContent().getBody());
                // Only text bodies are checked with RedPacketMessages.isRedPacketGet; the result
                // changes the name shown on the user's own messages below.
                isRedPackagePromote = RedPacketMessages.isRedPacketGet(message.getContent().getBody());
                break;
            case Content.MEDIA_AUDIO:
                chatMessage.setContent(null);
                chatMessage.setAudioUrl(message.getContent().getBody());
                try{
                    // Audio duration travels as the remark text. A missing or non-numeric remark
                    // falls back to 5.
                    chatMessage.setAudioTime(Integer.valueOf(message.getRemark()));
                }catch (Exception e){
                    chatMessage.setAudioTime(5);
                }
                break;
            case Content.MEDIA_IMAGE:
                chatMessage.setContent(null);
                chatMessage.setImageUrl(message.getContent().getBody());
                break;
            default:
                chatMessage.setContent(message.getContent().getBody());
                break;
        }
        chatMessage.setTimestamp(message.getTs());
        ToastUtils2.log("getMessageFrom message : " + message);
        // A message with no sender is treated as this client's own, the same as one whose sender
        // id matches the client id.
        if (message.getFrom() != null) {
            if (message.getFrom().getId().equals(parrot.getClientId())) {
                chatMessage.setIsMe(true);
                chatMessage.setSpeakId(parrot.getClientId());
                chatMessage.setName(myName);
                // For an own message of that red-packet kind, the peer's nickname and remark name
                // are shown instead of the user's name.
                if (isRedPackagePromote) {
                    chatMessage.setName(member.getNickName());
                    chatMessage.setRemarkName(member.getRemarkName());
                }
                chatMessage.setAvatar(UserManager.getInstance().getAvatar(context));
            } else {
                chatMessage.setIsMe(false);
                chatMessage.setSpeakId(message.getFrom().getId());
                // Group senders are looked up by id in groupMembers, and the first match is used.
                // With no match, name, avatar and signature stay unset.
                if(isGroupChat){
                    for(Member member : groupMembers){
                        if(member.getId().equals(chatMessage.getSpeakId())){
                            chatMessage.setName(member.getNickName());
                            chatMessage.setRemarkName(member.getRemarkName());
                            chatMessage.setAvatar(member.getIcon());
                            chatMessage.setSignature(member.getSignature());
                            break;
                        }
                    }
                }else{
                    chatMessage.setName(member.getNickName());
                    chatMessage.setRemarkName(member.getRemarkName());
                    chatMessage.setAvatar(member.getIcon());
                    chatMessage.setSignature(member.getSignature());
                }
            }
        } else {
            chatMessage.setIsMe(true);
            chatMessage.setSpeakId(parrot.getClientId());
            chatMessage.setName(myName);
            if (isRedPackagePromote) {
                chatMessage.setName(member.getNickName());
                chatMessage.setRemarkName(member.getRemarkName());
            }
            chatMessage.setAvatar(UserManager.getInstance().getAvatar(context));
        }
        return chatMessage;
    }

    /**
     * Type 0 sends text, 1 an image URL and 2 an audio URL with the recorder time as remark; any
     * other type is sent as text. Group chats address chatId as a group, private chats as a user.
     * Each message carries a push title of the sender name plus a colon, and a push body that is
     * the text itself or a localized placeholder for images and audio.
     */
    private void sendMessage(String message, int type){
        Message msg;
        if(isGroupChat){
            switch (type){
                case 0:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", message, null).toGroup(chatId).text(message);
                    break;
                case 1:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", getString(R.string.mim_activity_notification_pic), null).toGroup(chatId).image(message);
                    break;
                case 2:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", getString(R.string.mim_activity_notification_audio), null).toGroup(chatId).remark(String.valueOf(audioButton.getRecorderTime())).audio(message);
                    break;
                default:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", message, null).toGroup(chatId).text(message);
                    break;
            }
        }else{
            switch (type){
                case 0:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", message, null).to(chatId, true).text(message);
                    break;
                case 1:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", getString(R.string.mim_activity_notification_pic), null).to(chatId, true).image(message);
                    break;
                case 2:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", getString(R.string.mim_activity_notification_audio), null).to(chatId, true).remark(String.valueOf(audioButton.getRecorderTime())).audio(message);
                    break;
                default:
                    msg = MessageBuilder.newBuilder().customPush(myName + "：", message, null).to(chatId, true).text(message);
                    break;
            }

        }
        // The ack id is the current millis times ten plus a random offset below 1,000,000.
        // Example: millis 5,000 and offset 123,456 give 50,000 + 123,456 = 173,456.
        long millis = System.currentTimeMillis();
        long ack = millis * 10 + (long) (Math.random() * 1000000);
        msg.setAck(ack);
        // The send result is only logged; the message is shown right away without waiting for it.
        parrot.sendMessage(msg, new SimpleDataHandler<Void>() {
            @Override
            public void onSuccess(Void response) {
                ToastUtils2.log("sendMessage() success");
            }

        });
        // Timestamp and sender are filled in locally, so toChatMessage treats this as an own
        // message; ackHandler later replaces the timestamp with the server's.
        msg.setTs(System.currentTimeMillis());
        MessageSource from = new MessageSource(); // new self message object
        from.setId(parrot.getClientId());
        msg.setFrom(from);
        appendPendingMessage(ack, msg);
    }

    /**
     * Shows an incoming message only when it belongs to this conversation: a group message is
     * matched by its sender group id, anything else by its sender user id.
     */
    private SimpleDataHandler<Message> newMessageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            ToastUtils2.log("onNewMessage() success " + message);
            if(!TextUtils.isEmpty(message.getFrom().getGid())){
                if(message.getFrom().getGid().equals(chatId)){
                    appendMessage(message);
                }
            }else{
                if(message.getFrom().getId().equals(chatId)){
                    appendMessage(message);
                }
            }
        }
    };

    /**
     * Self messages are matched by their recipient instead: the target group id, or otherwise the
     * target user id.
     */
    private SimpleDataHandler<Message> selfMessageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            ToastUtils2.log("onSelfMessage() success " + message);
            if(!TextUtils.isEmpty(message.getTo().getGid())){
                if(message.getTo().getGid().equals(chatId)){
                    appendMessage(message);
                }
            }else{
                if(message.getTo().getId().equals(chatId)){
                    appendMessage(message);
                }
            }
        }
    };

    private SimpleDataHandler<Ack> ackHandler = new SimpleDataHandler<Ack>() {
        @Override
        public void onSuccess(Ack ack) {
            // Pending entries are keyed by the ack id set in sendMessage. Each entry is removed
            // once its ack arrives, so the map holds only unacknowledged sends.
            com.ixdelin.mobile.module.im.models.Message msg = pendingMessages.get(ack.getAck());
            // The entry is the same object already held in messages, so its data changes in place;
            // no adapter notification is sent.
            msg.setTimestamp(ack.getTs());
            pendingMessages.remove(ack.getAck());
        }
    };

    /**
     * Asks for read access. If granted, it opens the multi-image picker for up to 9 images, with
     * no camera tile and nothing preselected, answering under request code 2. A refusal opens this
     * app's system settings page instead.
     */
    @SuppressLint("CheckResult")
    public void openGallery() {
        RxPermissions permissionRequester = new RxPermissions(this);
        permissionRequester.request(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    ImageSelector.with(ChatActivity.this)
                            .showCamera(false)
                            .maxCount(9)
                            .multiMode()
                            .selectedPaths(new ArrayList<String>())
                            .startForResult(ChatActivity.this, 2);
                } else {
                    Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Needs storage read and write plus camera access. If all are granted it goes to takePhoto;
     * otherwise it opens the app's settings page.
     */
    @SuppressLint("CheckResult")
    public void openCamera() {
        RxPermissions permissionRequester = new RxPermissions(this);
        permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    takePhoto();
                } else {
                    Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Keeps the capture URI for the code 3 result and sets the camera-pending flag in
     * AppConfigManager.
     */
    private void takePhoto() {
        photoUri = CameraHelper.startCapture(this, 3);
        AppConfigManager.getInstance().setCameraPending(true);
    }

    /**
     * Only RESULT_OK results are handled. Code 2 brings gallery paths in the select_result extra,
     * 3 the camera photo, 11 and 22 come from the info screens and close this chat, and 4 a
     * created red packet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    selectedPaths.clear();
                    selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
                    compressAndUploadImages();
                    break;
                case 3:
                    if (photoUri != null) {
                        selectedPaths.clear();
                        selectedPaths.add(photoUri.getPath());
                        compressAndUploadImages();
                    }
                    break;
                case 11:
                    finish();
                    break;
                case 22:
                    finish();
                    break;
                case 4:
                    RedPacket redPacket = (RedPacket) data.getSerializableExtra("redPacket");
                    // The red packet goes out as a text message of the form
                    // redpacketmessage:id:send:title. For id 42 and title Hi the body is
                    // redpacketmessage:42:send:Hi.
                    sendMessage("redpacketmessage:".concat(String.valueOf(redPacket.getId())).concat(":send").concat(":").concat(redPacket.getTitle()), 0);
                    ToastUtils2.showToast(this, R.string.mim_red_packet_dialog_message_send_success);
                    break;
            }
        }
    }

    /**
     * Compresses each selected path on the IO scheduler with ImageCompressor, passing 1920 by 1080
     * bounds and 1024 as given, then uploads each result from the main thread in order.
     */
    @SuppressLint("CheckResult")
    private void compressAndUploadImages() {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            progressDialog.show();
            // The counter is reset per batch. uploadImage increments it for each upload that succeeds,
            // and the dialog closes once the count matches the number of selected paths.
            uploadCount = 0;
            Observable.fromIterable(selectedPaths)
                    .map(new Function<String, byte[]>() {
                        @Override
                        public byte[] apply(String path) throws Exception {
                            ByteArrayOutputStream byteArrayOutputStream = ImageCompressor.compress(path, 1920.0f, 1080.0f, true, 1024);
                            return byteArrayOutputStream.toByteArray();
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] bytes) throws Exception {
                            uploadImage(bytes, 1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Uploads one image through CommonRequests.uploadIcon, reads the url field from the JSON reply
     * and sends the resulting URL with the given type.
     */
    private void uploadImage(byte[] bytes, final int type){
        if(bytes == null || bytes.length == 0){
            return;
        }
        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadIcon(bytes, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                // Counted before parsing, so a reply without a usable url still counts toward
                // closing the dialog. Example with 3 images: the third success makes uploadCount
                // 3, equal to selectedPaths.size(), and the dialog closes.
                uploadCount++;
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String imageUrl = ImageUrlUtils.getImageUrl(jsonObject.getString("url"));
                    sendMessage(imageUrl, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail);
                }
                if (type == 1) {
                    if (uploadCount == selectedPaths.size()) {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }

            // Any failed upload closes the dialog at once, even while other uploads in the batch
            // are still running.
            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail);
                progressDialog.dismiss();
            }
        });
    }
}
