/*
 * Runs a one-to-one support chat between the current user and one peer, kept as an ordered list of
 * display messages that backs a RecyclerView adapter. initData finds the peer either from a
 * "user_id" extra, whose profile is then fetched from the support API, or from a serialized
 * Member. setupRecycler then loads pages of twenty history messages, which prependHistory puts in
 * front, and registers live handlers whose matching messages appendMessage adds at the end.
 * sendMessage builds each outgoing text, image, voice, file or product message, may post an
 * offline push, sends it, opens a support session and appends a local copy that waits for its ack.
 * Welcome, auto-reply and product cards exist only locally and keep their places through offset
 * counters, while the input bar swaps between text, voice, an emoji pager and an options pager,
 * locking the content height around each swap.
 */
package com.ixdelin.mobile.module.support.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.maxleap.im.entity.Message;
import com.maxleap.im.entity.MessageBuilder;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.MessageSource;
import com.maxleap.im.entity.StrangerInfo;
import com.maxleap.im.entity.UserInfo;
import com.ixdelin.mobile.module.common.adapters.EmojiAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.audio.AudioRecorder;
import com.ixdelin.mobile.module.common.audio.AudioRecorderButton;
import com.ixdelin.mobile.module.common.models.SupportProduct;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.CameraHelper;
import com.ixdelin.mobile.module.common.utils.EnvConfig;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.EmojiLayout;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.utils.KeyboardUtils;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.adapters.ChatAdapter;
import com.ixdelin.mobile.module.support.adapters.ChatOptionAdapter;
import com.ixdelin.mobile.module.support.api.SupportApiClient;
import com.ixdelin.mobile.module.support.listeners.CountListener;
import com.ixdelin.mobile.module.support.models.ChatRecord;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.DeviceInfo;
import com.ixdelin.mobile.module.im.models.Member;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseSupportActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to this activity in initData; callbacks use it for strings, toasts and helpers.
     */
    private Context context;
    /**
     * Profile of the peer shown in the title and on received bubbles; loadMember replaces it with
     * a fully filled instance when the support API answers.
     */
    private Member member;
    /**
     * Shared instant-messaging client; every handler registered on it here is removed again in
     * onDestroy.
     */
    private MLParrot parrot;
    /**
     * Built on the first loadRecentMessages call and reused for every later page, so its callbacks
     * read the cursor and flags at the moment they run.
     */
    private DataListHandler<MessageHistory> recentMessageHandler;
    /**
     * Backing list handed to chatAdapter. Index 0 is the oldest entry. Besides real messages it
     * also holds local-only welcome, auto-reply and product entries, so any change to it must be
     * followed by a notify call on the adapter.
     */
    private ArrayList<com.ixdelin.mobile.module.im.models.Message> messages;
    private ChatAdapter chatAdapter;
    private RecyclerView chatRecycler;
    private EditText inputView;
    private TextView sendButton;
    private ImageView addButton, voiceSwitchButton, emojiButton;
    private Handler handler;
    private Indicator emojiIndicator;
    /**
     * Id used both to address outgoing messages and to filter incoming ones. It is assigned only
     * in initData, from the member id known at start, and is not changed when loadMember replaces
     * member.
     */
    private String peerId;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private FrameLayout contentLayout;
    /**
     * Image paths from the latest album or camera result. The list is cleared before each new
     * batch, and its size tells uploadImageBytes how many answers to wait for.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Number of image uploads that have answered with success in the current batch; reset to 0 in
     * sendSelectedImages.
     */
    private int uploadCount;
    private ViewPager emojiPager;
    private EmojiPagerAdapter emojiPagerAdapter;
    private AudioRecorderButton voiceButton;
    private EmojiLayout emojiLayout;
    private List<GridView> emojiPages;
    private List<GridView> optionPages;
    /**
     * Output location returned by CameraHelper.takePhoto, read back when request code 3 returns.
     */
    private Uri cameraUri;
    /**
     * Turns the pull-to-refresh spinner on; both history callbacks remove any pending post of it
     * from handler before they switch the spinner off.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };
    private String myName;
    private TextView titleView;
    /**
     * Timestamps given to the local welcome and auto-reply entries: two milliseconds after the
     * oldest listed message, or the current time when the list is empty.
     */
    private long welcomeTs, autoReplyTs;
    /**
     * -1 means the card has not been placed yet. Otherwise the value counts the entries after the
     * card at the end of the list, so the card can be re-inserted at messages.size() - offset.
     * Example: the auto reply is placed last (offset 0), then two messages are sent, so the offset
     * becomes 2; with 12 entries it would go at index 10.
     */
    private int welcomeOffset = -1, autoReplyOffset = -1;
    private LinearLayout inputArea;
    /**
     * True while the peer is known to be online, from getStrangerInfo and presence events. When
     * false and userInfo is loaded, sendMessage also posts a push notification.
     */
    private boolean isPeerOnline;
    /**
     * Locally appended outgoing messages keyed by the ack number they were sent with, kept until
     * the server acknowledges them.
     */
    private HashMap<Long, com.ixdelin.mobile.module.im.models.Message> pendingMessages = new HashMap<>();
    /**
     * On a server ack, looks up the local copy by its ack number, gives it the server timestamp
     * and drops it from the pending map.
     */
    private SimpleDataHandler<Ack> ackHandler = new SimpleDataHandler<Ack>() {
        @Override
        public void onSuccess(Ack ack) {
            pendingMessages.get(ack.getAck()).setTimestamp(ack.getTs());
            pendingMessages.remove(ack.getAck());
        }
    };
    /**
     * Incoming messages are matched on the sender's group id when one is set, otherwise on the
     * sender's id; only those equal to peerId are shown.
     */
    private SimpleDataHandler<Message> newMessageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            ToastUtils2.log("onNewMessage() success " + message);
            if (!TextUtils.isEmpty(message.getFrom().getGid())) {
                if (message.getFrom().getGid().equals(peerId)) {
                    appendMessage(message);
                }
            } else {
                if (message.getFrom().getId().equals(peerId)) {
                    appendMessage(message);
                }
            }
        }
    };
    /**
     * Messages this client itself sent are matched on the recipient's group id when set, otherwise
     * on the recipient id, and shown only when that equals peerId.
     */
    private SimpleDataHandler<Message> selfMessageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            ToastUtils2.log("onSelfMessage() success " + message);
            if (!TextUtils.isEmpty(message.getTo().getGid())) {
                if (message.getTo().getGid().equals(peerId)) {
                    appendMessage(message);
                }
            } else {
                if (message.getTo().getId().equals(peerId)) {
                    appendMessage(message);
                }
            }
        }
    };
    /**
     * Peer account details from loadUserInfo; its install ids address the offline push. It stays
     * null if that lookup fails, and then no push is posted.
     */
    private UserInfo userInfo;
    /**
     * Chooses the BBC customer-service endpoint in loadMember, the destApp id of the offline push
     * and the flag passed to openSession.
     */
    private boolean isMall;
    /**
     * Mall of the current service; prependHistory shows the product card only when this is null or
     * matches the product's mall.
     */
    private String mallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msupport_activity_chat);
        // The layout must be set first, because initData starts with setupToolbar, which looks up
        // the toolbar and title views.
        initData();
        // Asks for the permissions at start; the result is ignored here, and the album and camera
        // actions ask again for their own permissions.
        requestChatPermissions();
    }

    /**
     * Order matters here: the toolbar is set up first because both peer branches write titleView,
     * and setupRecycler runs last so the history load and the live handlers start only after
     * member and peerId are known.
     */
    private void initData() {
        context = this;
        parrot = MLParrot.getInstance();
        // Takes over message delivery from the application-level listener and clears its
        // notification count and notification; onDestroy registers that listener again.
        com.ixdelin.mobile.module.common.CommonApplication.getInstance().unregisterMessageListener();
        com.ixdelin.mobile.module.common.CommonApplication.getInstance().notificationCount = 0;
        com.ixdelin.mobile.module.common.CommonApplication.getInstance().cancelMessageNotification();
        setupToolbar();

        // Peer given only by id, for example from a notification. Its profile is filled in by
        // loadMember.
        String userId = getIntent().getStringExtra("user_id");
        // A non-empty mall_id turns isMall on, but an explicit isMall extra read afterwards wins.
        // Example: mall_id "m1" with isMall=false ends with isMall false and mallId still "m1".
        if (getIntent().hasExtra("mall_id")) {
            mallId = getIntent().getStringExtra("mall_id");
            if (!TextUtils.isEmpty(mallId)) {
                this.isMall = true;
            }
        }
        if (getIntent().hasExtra("isMall")) {
            this.isMall = getIntent().getBooleanExtra("isMall", false);
        }
        ToastUtils2.log("notification intent user_id : " + userId);
        // With only an id, a bare Member carrying that id is created, so peerId and the history
        // load can start before loadMember finishes.
        if (!TextUtils.isEmpty(userId)) {
            member = new Member();
            member.setId(userId);
            loadMember();
            peerId = member.getId();
        } else {
            // Otherwise the full Member comes serialized in the intent, and the title shows its
            // own online flag until presence data arrives.
            member = (Member) getIntent().getSerializableExtra("member");
            ToastUtils2.log("intent mMember : " + member);
            if (member != null) {
                peerId = member.getId();
                if (member.isOnline()) {
                    titleView.setText(member.getNickName() + context.getString(R.string.msupport_online));
                } else {
                    titleView.setText(member.getNickName() + context.getString(R.string.msupport_activity_chat_offline));
                }
                loadUserInfo(member.getId());
            }
        }

        handler = new Handler();
        myName = UserManager.getInstance().getNickName(this);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.mim_activity_chat_dialog_uploading));
        progressDialog.setCancelable(false);
        // Presence lookup: the title shows online when either the server's answer or the member's
        // own flag says so. Errors are ignored, which leaves isPeerOnline false.
        parrot.getStrangerInfo(member.getId(), new DataHandler<StrangerInfo>() {
            @Override
            public void onSuccess(StrangerInfo strangerInfo) {
                isPeerOnline = strangerInfo.isOnline();
                updateTitleStatus(isPeerOnline || member.isOnline());
            }

            @Override
            public void onError(ParrotException exception) {
            }
        });
        setupRecycler();
    }

    @SuppressLint("CheckResult")
    private void requestChatPermissions() {
        // Requests microphone and storage access together; the consumer does nothing with the
        // result.
        new RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                    }
                });
    }

    /**
     * Fetches the customer-service profile for the id in member, using the BBC endpoint when
     * isMall is set. It rebuilds member from that profile, updates the title, loads the peer's
     * user info and may start the history load. A null answer only sets a generic title, and
     * errors are only logged.
     */
    private void loadMember() {
        SupportApiClient.ResultCallback<CustomerService> fetchMemberData = new SupportApiClient.ResultCallback<CustomerService>() {
            @Override
            public void onSuccess(CustomerService serviceCreateInfo) {
                ToastUtils2.log("fetchMemberData onSuccess : " + serviceCreateInfo);
                if (serviceCreateInfo != null) {
                    // Overwrites any mall_id from the intent, so the product card filter uses the
                    // service's own mall.
                    mallId = serviceCreateInfo.getMallId();
                    member = new Member();
                    member.setId(serviceCreateInfo.getObjectId());
                    member.setIcon(serviceCreateInfo.getIcon());
                    member.setNickName(serviceCreateInfo.getName());
                    member.setOnline(serviceCreateInfo.isOnline());
                    // Auto-reply and welcome texts are kept only when enabled and non-empty; null
                    // makes addAutoReplyMessage and addWelcomeMessage skip their card.
                    member.setOffLineAutoReplyMsg(serviceCreateInfo.isOffLineAutoReplyMsgEnable() && !TextUtils.isEmpty(serviceCreateInfo.getOffLineAutoReplyMsg()) ? serviceCreateInfo.getOffLineAutoReplyMsg() : null);
                    member.setWelcomeMsg(serviceCreateInfo.isWelcomeMsgEnable() && !TextUtils.isEmpty(serviceCreateInfo.getWelcomeMsg()) ? serviceCreateInfo.getWelcomeMsg() : null);
                    if (member.isOnline()) {
                        titleView.setText(member.getNickName() + context.getString(R.string.msupport_online));
                    } else {
                        titleView.setText(member.getNickName() + context.getString(R.string.msupport_activity_chat_offline));
                    }
                    loadUserInfo(member.getId());
                    // Loads history only if nothing is in the list yet and no load is running,
                    // so a second load is avoided.
                    if (messages.isEmpty() && member != null && !historyLoading) {
                        loadRecentMessages();
                    }
                } else {
                    titleView.setText(R.string.fragment_support_title);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("fetchMemberData throwable : " + throwable);
            }
        };
        if (isMall) {
            SupportApiClient.getInstance().fetchCustomerServiceForBBC(member.getId(), fetchMemberData);
        } else {
            SupportApiClient.getInstance().fetchCustomerService(member.getId(), fetchMemberData);
        }
    }

    /**
     * Saves a last-read time for the peer only when at least one entry is listed. Example: leaving
     * at 1,000,000 ms stores 1,002,000, two seconds ahead of the current time.
     */
    @Override
    public void finish() {
        if (messages != null && messages.size() > 0) {
            long messageTs = new Date().getTime() + 2 * 1000;
            ToastUtils2.log("finish ts : " + messageTs);
            ActivityHelper.saveLastReadTime(context, peerId, messageTs);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Every handler removed here must be the same field instance that was registered, which is
        // why they are fields and never reassigned.
        super.onDestroy();
        parrot.offMessage(newMessageHandler);
        parrot.offSelfMessage(selfMessageHandler);
        parrot.offStrangerOnline(onlineHandler);
        parrot.offStrangerOffline(offlineHandler);
        parrot.offFriendOnline(onlineHandler);
        parrot.offFriendOffline(offlineHandler);
        parrot.offAck(ackHandler);
        // Gives message delivery back to the application-level listener that initData
        // unregistered.
        com.ixdelin.mobile.module.common.CommonApplication.getInstance().registerMessageListener();
    }

    /**
     * The title TextView sits inside the toolbar. Up navigation calls finish, so the last-read
     * time is saved on that path too.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Wires the message list, pull-to-refresh, live message and presence handlers, the input bar
     * and the emoji panel, and starts the first history load when a member is known.
     */
    private void setupRecycler() {

        emptyView = findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);

        chatRecycler = (RecyclerView) findViewById(R.id.chat_recycle);
        // Touching the list hides the keyboard if it is open; otherwise an open panel is hidden
        // after 200 ms, the content weight is restored and both button icons reset. It returns
        // false so the list still scrolls.
        chatRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiLayout.isKeyboardShown()) {
                    KeyboardUtils.hideKeyboard(inputView);
                } else {
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        emojiLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                emojiLayout.setVisibility(false);
                            }
                        }, 200);
                        unlockContentHeightDelayed();
                        addButton.setImageResource(R.mipmap.btn_option_normal);
                        emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                    }
                }
                return false;
            }
        });
        // The list and adapter are created only once, and the adapter keeps this same list
        // instance, so later changes to messages show up after a notify call.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if (chatAdapter == null) {
            // Lets the adapter send a message through sendMessage with the value and type code it
            // reports.
            chatAdapter = new ChatAdapter(this, messages, new CountListener() {
                @Override
                public void onCountChanged(String value, int type) {
                    sendMessage(value, type);
                }
            });
        }
        // The first history page starts here only when member exists. On the user_id path,
        // loadMember later sees historyLoading and skips a second load.
        if (messages.isEmpty() && member != null) {
            loadRecentMessages();
        }
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.setLayoutManager(new LinearLayoutManager(this));

        registerMessageListeners();

        // The same pair of handlers serves stranger and friend presence events, so either kind
        // updates the title and isPeerOnline.
        parrot.onStrangerOffline(offlineHandler);
        parrot.onStrangerOnline(onlineHandler);
        parrot.onFriendOffline(offlineHandler);
        parrot.onFriendOnline(onlineHandler);

        // setupInputArea must run before setupEmojiPanel, which reads emojiLayout; the click
        // listener made in setupInputArea reads emojiPages and emojiIndicator only on click, after
        // both have run.
        setupInputArea();
        setupEmojiPanel();
    }

    /**
     * Stores the peer's user info for the offline push; on error userInfo keeps its old value.
     */
    private void loadUserInfo(String userId) {
        parrot.getUserInfo(userId, new DataHandler<UserInfo>() {

            @Override
            public void onSuccess(UserInfo remoteUserInfo) {
                userInfo = remoteUserInfo;
            }

            @Override
            public void onError(ParrotException exception) {
            }
        });
    }

    /**
     * On an offline event the title falls back to the member's own online flag instead of forcing
     * offline, while isPeerOnline goes false so later sends also post a push.
     */
    private SimpleDataHandler<String> offlineHandler = new SimpleDataHandler<String>() {
        @Override
        public void onSuccess(String id) {
            updateTitleStatus(member.isOnline());
            isPeerOnline = false;
        }
    };

    /**
     * On an online event the title shows online and isPeerOnline turns true, which stops offline
     * pushes.
     */
    private SimpleDataHandler<String> onlineHandler = new SimpleDataHandler<String>() {
        @Override
        public void onSuccess(String id) {
            updateTitleStatus(true);
            isPeerOnline = true;
        }
    };

    /**
     * Appends the online or offline suffix to the member's nickname, or to the generic support
     * title when no nickname is known yet.
     */
    private void updateTitleStatus(boolean online) {
        String resString;
        if (online) {
            resString = context.getString(R.string.msupport_online);
        } else {
            resString = context.getString(R.string.msupport_activity_chat_offline);
        }
        if (member != null && member.getNickName() != null)
            titleView.setText(member.getNickName().concat(resString));
        else {
            titleView.setText(context.getString(R.string.fragment_support_title).concat(resString));
        }
    }

    private void setupInputArea() {
        inputArea = (LinearLayout) findViewById(R.id.btn_input_area);
        voiceButton = (AudioRecorderButton) findViewById(R.id.btn_voice);
        // Voice flow: once recording stops, the latest recording is uploaded as audio/aac and sent
        // as a type 2 message with its full URL. The progress dialog covers the upload and is
        // dismissed on both success and error.
        voiceButton.setAudioStateChangeListener(new AudioRecorder.StateListener() {
            @Override
            public void onRecordPrepared() {

            }

            @Override
            public void onRecordStarted() {

            }

            @Override
            public void onRecordStopped() {
                progressDialog.show();
                MLParrot.getInstance().uploadFile(new File(voiceButton.getRecentRecordPath()), "audio/aac", new DataHandler<String>() {
                    @Override
                    public void onSuccess(String remoteUrl) {
                        String url = ImageUrlUtils.getFullUrl(remoteUrl);
                        // sendMessage reads the recording length from voiceButton for the message
                        // remark, so this must run before another recording starts.
                        sendMessage(url, 2);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ParrotException exception) {
                        ToastUtils2.showToast(context, R.string.mim_activity_chat_dialog_upload_fail_other);
                        progressDialog.dismiss();
                    }
                });
            }
        });
        voiceSwitchButton = (ImageView) findViewById(R.id.btn_voice_switch);
        emojiButton = (ImageView) findViewById(R.id.chat_emoji);
        emojiLayout = (EmojiLayout) findViewById(R.id.ly_kvml);
        // While the keyboard opens, the content height is locked so the list keeps its size, and
        // it is unlocked after a delay once the keyboard closes; both paths scroll to the newest
        // entry and reset the icons.
        emojiLayout.setOnKeyBoardListener(new EmojiLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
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

        // Shared by the emoji and add buttons. It opens the panel, or switches its page set, when
        // the panel is hidden, when emoji is tapped while the options show (indicator gone), or
        // when add is tapped while the emojis show (indicator visible). Tapping the button of the
        // page already shown instead hides the keyboard if it is open, or else shows the keyboard
        // and hides the panel.
        View.OnClickListener emojiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiLayout.getVisibility() == View.GONE
                        || (emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji)
                        || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add)) {
                    if (emojiLayout.isKeyboardShown()) {
                        ToastUtils2.log("mEmojiBtn click mEmojiSelectArea GONE keyboard true");
                        // Locks the content height before hiding the keyboard, so the list does
                        // not grow and shrink again while the panel takes the keyboard's place.
                        lockContentHeight();
                        KeyboardUtils.hideKeyboard(v);
                    }
                    emojiLayout.setVisibility(true);
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiPager
                            .getLayoutParams();
                    // The pager takes four fifths of the panel height, and the spacing is
                    // recomputed for three emoji rows of 40 dp. Example: 600 px with 40 dp = 120
                    // px gives vSpace 240, so spacing is 80 and the top and bottom padding are 40
                    // each: 40+120+80+120+80+120+40 = 600.
                    params.height = emojiLayout.getCurrentHeight() * 4 / 5;
                    emojiPager.setLayoutParams(params);
                    for (int i = 0; i < emojiPages.size(); i++) {
                        int vSpace = params.height - PriceFormatter.dpToPx(ChatActivity.this, 40) * 3;
                        emojiPages.get(i).setVerticalSpacing(vSpace / 3);
                        emojiPages.get(i).setPadding(0, vSpace / 6, 0, vSpace / 6);
                    }
                    scrollToBottom();
                    ToastUtils2.log("mEmojiBtn click mEmojiSelectArea GONE");
                    unlockContentHeightDelayed();
                    if (v.getId() == R.id.chat_add) {
                        togglePanel(false);
                    } else {
                        togglePanel(true);
                    }
                } else {
                    // Same button tapped again with the panel showing: it hands input back to the
                    // keyboard, locking the height across the swap.
                    if (emojiLayout.isKeyboardShown()) {
                        KeyboardUtils.hideKeyboard(inputView);
                    } else {
                        ToastUtils2.log("mEmojiBtn click mEmojiSelectArea VISIBLE keyboard false");
                        lockContentHeight();
                        KeyboardUtils.showKeyboard(inputView);
                        emojiLayout.setVisibility(View.GONE);
                        ToastUtils2.log("mEmojiBtn click mEmojiSelectArea keyboard false");
                        unlockContentHeightDelayed();
                        addButton.setImageResource(R.mipmap.btn_option_normal);
                        emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
                    }
                }
            }
        };
        emojiButton.setOnClickListener(emojiClickListener);
        // Toggles between the text input row and the hold-to-record button; the switch icon always
        // shows the mode it would switch to.
        voiceSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputArea.getVisibility() == View.VISIBLE) {
                    inputArea.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    voiceSwitchButton.setImageResource(R.mipmap.btn_keyboard_normal);
                } else {
                    inputArea.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    voiceSwitchButton.setImageResource(R.mipmap.btn_voice_normal);
                }
            }
        });
        inputView = (EditText) findViewById(R.id.chat_input);
        sendButton = (TextView) findViewById(R.id.chat_send);
        addButton = (ImageView) findViewById(R.id.chat_add);

        // On finger lift the height is locked if the panel is open, the list scrolls to the end
        // after 200 ms and the height is unlocked after 100 ms. It returns false so the EditText
        // still takes focus and the keyboard.
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        ToastUtils2.log("mInputView touch mEmojiSelectArea visible");

                        lockContentHeight();
                    }
                    ToastUtils2.log("MotionEvent.ACTION_UP");
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 200);
                    ToastUtils2.log("mInputView touch unlockContentHeightDelayed delay");
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });

        inputView.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button replaces the add button while any text is present, so clearing
                // the field after a send brings the add button back.
                if (s.length() > 0) {
                    addButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grows the input by 20 dp per extra line from a 48 dp base, capped at four extra
                // lines. Example: 1 line is 48 dp, 3 lines are 88 dp, and 7 lines stop at 128 dp.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputView.getLayoutParams();
                layoutParams.height = PriceFormatter.dpToPx(ChatActivity.this,
                        48 + 20 * ((inputView.getLineCount() >= 5) ? 4 : (inputView.getLineCount() - 1)));
                inputView.setLayoutParams(layoutParams);

                // Every edit, including emoji insertion from the panel, repeats the lock, delayed
                // scroll and unlock steps used on touch.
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
                }, 200);
                ToastUtils2.log("mInputView touch unlockContentHeightDelayed delay");
                unlockContentHeightDelayed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is not sent; it only refocuses the field. The field is
                // cleared before sending.
                String content = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    inputView.requestFocus();
                } else {
                    inputView.setText("");
                    sendMessage(content, 0);
                }
            }
        });

        // The add button uses the same listener as the emoji button; the view id decides which
        // page set it opens.
        addButton.setOnClickListener(emojiClickListener);
    }

    /**
     * Builds four emoji pages and one options page as grids for the panel's ViewPager, sizes them
     * from the panel height and starts the pager on the emoji pages.
     */
    private void setupEmojiPanel() {
        emojiIndicator = (Indicator) findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);

        emojiPager = (ViewPager) findViewById(R.id.emoji_viewpager);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiPager
                .getLayoutParams();
        layoutParams.height = emojiLayout.getCurrentHeight() * 4 / 5;
        emojiPager.setLayoutParams(layoutParams);

        emojiPages = new ArrayList<>();
        optionPages = new ArrayList<>();
        ArrayList<String> emojiList = StatusBarHelper.getInstance(this).getEmojiList();
        // Each of the four pages gets the whole emoji list plus its page index, seven columns, and
        // spacing for three 40 dp rows as in the click listener.
        for (int i = 0; i < 4; i++) {
            GridView gv = new GridView(context);
            final EmojiAdapter adapter = new EmojiAdapter(
                    context, emojiList, i);
            gv.setAdapter(adapter);
            gv.setGravity(Gravity.CENTER);
            gv.setClickable(true);
            gv.setFocusable(true);
            gv.setNumColumns(7);
            gv.setBackgroundColor(context.getResources().getColor(R.color.white));
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            int vSpace = layoutParams.height - PriceFormatter.dpToPx(this, 40) * 3;
            gv.setVerticalSpacing(vSpace / 3);
            gv.setPadding(0, vSpace / 6, 0, vSpace / 6);

            emojiPages.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A null item acts as the delete key and removes an emoji from the input; any
                    // other item is inserted as an emoji string. getInstance is called each time
                    // before the static helper is used.
                    if (adapter.getItem(position) == null) {
                        StatusBarHelper.getInstance(ChatActivity.this);
                        StatusBarHelper.deleteEmoji(inputView);
                    } else {
                        StatusBarHelper.getInstance(ChatActivity.this);
                        StatusBarHelper.insertEmoji(inputView, (String) adapter.getItem(position));
                    }
                }
            });
        }
        for (int i = 0; i < 1; i++) {
            GridView gv = new GridView(context);
            gv.setAdapter(new ChatOptionAdapter(this));
            gv.setGravity(Gravity.CENTER);
            gv.setClickable(true);
            gv.setFocusable(true);
            gv.setNumColumns(4);
            gv.setBackgroundColor(context.getResources().getColor(R.color.white));
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Two option rows of 72 dp share the leftover height as three equal gaps: above,
            // between and below. Example: 600 px with 72 dp = 216 px gives (600 - 432) / 3 = 56.
            int vSpace = (layoutParams.height - PriceFormatter.dpToPx(this, 72) * 2) / 3;
            gv.setVerticalSpacing(vSpace);
            gv.setPadding(0, vSpace, 0, vSpace);

            optionPages.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 takes a photo, 1 picks images from the album, and 2 opens a
                    // picker for any file type under request code 4; other positions do nothing.
                    switch (position) {
                        case 0:
                            requestCamera();
                            break;
                        case 1: //相册
                            openAlbum();
                            break;
                        case 2: //文件

                            Intent intent = new Intent();
                            intent.setType("*/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, 4);
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        emojiPagerAdapter = new EmojiPagerAdapter(
                emojiPages);
        emojiPager.setAdapter(emojiPagerAdapter);
        // The indicator count is fixed at 4 to match the four emoji pages; it is hidden while the
        // single options page is shown.
        emojiIndicator.setCount(4);
        emojiIndicator.setCurrentIndex(0);
        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh stays disabled while the pager is being dragged, so a sideways
                // swipe does not also start a history load.
                refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        emojiPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps the pager's page set and the icons. The emoji button shows a keyboard icon while
     * emojis are open, and the add button shows a close icon while options are open, each marking
     * the way back.
     */
    private void togglePanel(boolean isEmoji) {
        if (isEmoji) {
            emojiPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setViews(emojiPages);
            addButton.setImageResource(R.mipmap.btn_option_normal);
            emojiButton.setImageResource(R.mipmap.btn_keyboard_normal);
        } else {
            emojiPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setViews(optionPages);
            addButton.setImageResource(R.mipmap.ic_im_close);
            emojiButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * Pins the content area at its current pixel height with weight 0, so the keyboard or panel
     * appearing does not resize the list. If the area has no height yet, the panel is hidden
     * instead.
     */
    private void lockContentHeight() {
        ToastUtils2.log("lockContentHeight");
        if (contentLayout == null) {
            contentLayout = (FrameLayout) findViewById(R.id.content);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout
                .getLayoutParams();
        if (contentLayout.getHeight() == 0) {
            emojiLayout.setVisibility(View.GONE);
        } else {
            params.height = contentLayout.getHeight();
            params.weight = 0.0F;
        }
    }

    /**
     * After 100 ms gives the content area weight 1 again so it fills the remaining space. The
     * exception is caught because contentLayout stays null until lockContentHeight has run once.
     */
    private void unlockContentHeightDelayed() {
        ToastUtils2.log("unlockContentHeightDelayed");
        inputView.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).weight = 1.0F;
                } catch (Exception e) {
                    ToastUtils2.log("unlockContentHeightDelayed exception");
                }
            }
        }, 100L);
    }

    @Override
    public void onBackPressed() {
        ToastUtils2.log("onBackPressed");
        // With the keyboard open, the panel is hidden after 200 ms and back still goes on to the
        // default handling. With only the panel open, back closes the panel and is consumed.
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200);
            unlockContentHeightDelayed();
        } else {
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiLayout.setVisibility(false);
                    }
                }, 200);
                unlockContentHeightDelayed();
                return;
            }
        }
        super.onBackPressed();
    }

    //获取20条历史信息
    private void loadRecentMessages() {
        if (recentMessageHandler == null) {
            recentMessageHandler = new DataListHandler<MessageHistory>() {
                @Override
                public void onSuccess(List<MessageHistory> messageHistories) {
                    ToastUtils2.log("onRecentMessage() success");
                    historyLoading = false;
                    // historyLoading is cleared before this check, so a finishing activity does
                    // not leave the flag set.
                    if (isFinishing()) {
                        return;
                    }
                    // A short page means the server has nothing older; onRefresh then only shows a
                    // toast. Example: 13 results set noMoreHistory, 20 results keep it false.
                    if (messageHistories.size() < 20) {
                        noMoreHistory = true;
                    } else {
                        noMoreHistory = false;
                    }
                    List<Message> messages = new ArrayList<>();
                    for (MessageHistory messageHistory : messageHistories) {
                        messages.add(messageHistory.toMessage());
                    }
                    prependHistory(messages);
                    if (messageHistories.size() > 0) {
                        // The next page starts before the timestamp of element 0, the entry placed
                        // first when the page is prepended.
                        recentTs = messageHistories.get(0).getTs();
                    }
                    // The empty view stays visible only when nothing is listed and the member is
                    // offline.
                    if (ChatActivity.this.messages.isEmpty()) {
                        if (member.isOnline()) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    handler.removeCallbacks(refreshRunnable);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(ParrotException exception) {
                    historyLoading = false;
                    if (isFinishing()) {
                        return;
                    }
                    // A "Messages not found" error also marks the end of history. When the list is
                    // still empty, an empty page is prepended so the local cards still appear.
                    if (exception.getMessage() != null && exception.getMessage().contains("Messages not found")) {
                        noMoreHistory = true;
                    }
                    if (messages.size() == 0) {
                        prependHistory(new ArrayList<Message>());
                    }
                    ToastUtils2.log("onRecentMessage() fail ");
                    exception.printStackTrace();

                    handler.removeCallbacks(refreshRunnable);
                    refreshLayout.setRefreshing(false);
                }
            };
        }
        historyLoading = true;
        parrot.recentStrangerMessages(peerId, recentTs, 20, recentMessageHandler);
    }

    private boolean historyLoading;
    private long recentTs;
    private boolean noMoreHistory;

    /**
     * Pull-to-refresh loads the next older page unless the end has been reached, in which case the
     * spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (noMoreHistory) {
            ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
            handler.removeCallbacks(refreshRunnable);
            refreshLayout.setRefreshing(false);
            return;
        }
        loadRecentMessages();
    }

    //监听消息
    private void registerMessageListeners() {
        ToastUtils2.log("register onNewMessage() ");
        parrot.onMessage(newMessageHandler)
                .onSelfMessage(selfMessageHandler)
                .onAck(ackHandler);
    }

    //加入到chat list
    private void appendReceivedMessage(long messageAck, Message message) {
        com.ixdelin.mobile.module.im.models.Message appendedMessage = convertMessage(message);
        pendingMessages.put(messageAck, appendedMessage);
        messages.add(appendedMessage);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    /**
     * Appends a live message from or to the peer and scrolls to it.
     */
    private void appendMessage(Message message) {
        com.ixdelin.mobile.module.im.models.Message appendedMessage = convertMessage(message);
        messages.add(appendedMessage);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        scrollToBottom();
    }

    //把历史信息也加入到chat list
    private void prependHistory(List<Message> oldMessages) {
        int prevCount = messages.size();
        for (int i = oldMessages.size() - 1; i >= 0; i--) {
            Message message = oldMessages.get(i);
            messages.add(0, convertMessage(message));
        }
        // The auto reply, welcome and product cards come with the first page only.
        if (prevCount == 0) {
            // On the first page the auto reply is placed again only when one was already placed
            // before, at its offset from the end. The welcome card is always tried.
            if (autoReplyOffset != -1) {
                addAutoReplyMessage();
            }
            addWelcomeMessage();
            SupportProduct product = com.ixdelin.mobile.module.common.CommonApplication.getInstance().getSupportProduct();
            // The product currently held by the application is shown as a local type -1 card when
            // no mall is set or the mall ids match.
            if (product != null && (mallId == null || (mallId != null && mallId.equals(product.getMallId())))) {
                com.ixdelin.mobile.module.im.models.Message productMessage = new com.ixdelin.mobile.module.im.models.Message();
                productMessage.setType(-1);
                productMessage.setId(product.getId());
                productMessage.setMallId(product.getMallId());
                productMessage.setTitle(product.getTitle());
                productMessage.setCoverIcon(product.getCover());
                productMessage.setPrice(product.getPrice());
                messages.add(productMessage);
            }
        }
        chatAdapter.notifyDataSetChanged();
        // The first page scrolls to the newest entry. Later pages keep the view on the entry that
        // was topmost before. Example: 10 listed plus 20 loaded gives 30, and the view scrolls to
        // index 20, the old first entry.
        if (prevCount == 0) {
            scrollToPosition(messages.size() - 1);
        } else {
            scrollToPosition(messages.size() - prevCount);
        }
    }

    /**
     * Adds the welcome text, if any, as a message from the member, at the end or at its recorded
     * offset from the end, then sets welcomeOffset to 0. It scrolls to the bottom even when no
     * welcome text exists.
     */
    private void addWelcomeMessage() {
        if (member.getWelcomeMsg() != null) {
            com.ixdelin.mobile.module.im.models.Message welcomeMessage = new com.ixdelin.mobile.module.im.models.Message();
            welcomeMessage.setContent(member.getWelcomeMsg());
            if (messages.size() > 0) {
                welcomeTs = messages.get(0).getTimestamp() + 2;
            } else {
                welcomeTs = System.currentTimeMillis();
            }
            welcomeMessage.setTimestamp(welcomeTs);
            welcomeMessage.setIsMe(false);
            welcomeMessage.setSpeakId(member.getId());
            welcomeMessage.setName(member.getNickName());
            welcomeMessage.setRemarkName(member.getRemarkName());
            welcomeMessage.setAvatar(member.getIcon());
            welcomeMessage.setSignature(member.getSignature());
            if (welcomeOffset == -1) {
                messages.add(welcomeMessage);
            } else {
                // Example: 10 entries with welcomeOffset 2 insert the card at index 8, ahead of
                // the two messages sent after it.
                messages.add(messages.size() - welcomeOffset, welcomeMessage);
            }
            welcomeOffset = 0;
        }
        scrollToBottom();
    }

    /**
     * Adds the auto reply only when the member has one and its own online flag is false;
     * isPeerOnline is not consulted here.
     */
    private void addAutoReplyMessage() {
        if (member.getOffLineAutoReplyMsg() != null && !member.isOnline()) {
            com.ixdelin.mobile.module.im.models.Message autoReplyMessage = new com.ixdelin.mobile.module.im.models.Message();
            autoReplyMessage.setContent(member.getOffLineAutoReplyMsg());
            if (messages.size() > 0) {
                autoReplyTs = messages.get(0).getTimestamp() + 2;
            } else {
                autoReplyTs = System.currentTimeMillis();
            }
            autoReplyMessage.setTimestamp(autoReplyTs);
            autoReplyMessage.setIsMe(false);
            autoReplyMessage.setSpeakId(member.getId());
            autoReplyMessage.setName(member.getNickName());
            autoReplyMessage.setRemarkName(member.getRemarkName());
            autoReplyMessage.setAvatar(member.getIcon());
            autoReplyMessage.setSignature(member.getSignature());
            if (autoReplyOffset == -1) {
                messages.add(autoReplyMessage);
            } else {
                messages.add(messages.size() - autoReplyOffset, autoReplyMessage);
            }
            // A placed welcome card is pushed one step further from the end, because the auto
            // reply lands after it.
            if (welcomeOffset > -1) {
                welcomeOffset++;
            }
            autoReplyOffset = 0;
        }
        scrollToBottom();
    }

    /**
     * Notifying first makes getItemCount include newly added entries before scrolling to the last
     * one.
     */
    private void scrollToBottom() {
        chatAdapter.notifyDataSetChanged();
        chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    private void scrollToPosition(int position) {
        chatRecycler.scrollToPosition(position);
    }

    /**
     * Converts a client message to a display message, using the media code as the display type. 0
     * is text, 1 image, 2 audio, 4 file, 5 and 6 product, and any other code falls back to showing
     * the body as text.
     */
    private com.ixdelin.mobile.module.im.models.Message convertMessage(Message message) {
        com.ixdelin.mobile.module.im.models.Message converted = new com.ixdelin.mobile.module.im.models.Message();
        converted.setType(message.getContent().getMedia());

        switch (message.getContent().getMedia()) {
            case 0:
                converted.setContent(message.getContent().getBody());
                break;
            case 1:
                converted.setImageUrl(message.getContent().getBody());
                break;
            case 2:
                converted.setAudioUrl(message.getContent().getBody());
                // The audio length comes from the remark sent with the message. Example: remark
                // "12" gives 12, while null or non-numeric text makes Integer.valueOf throw and
                // falls back to 5.
                try {
                    converted.setAudioTime(Integer.valueOf(message.getRemark()));
                } catch (Exception e) {
                    converted.setAudioTime(5);
                }
                break;
            case 4:
                converted.setFileUrl(message.getContent().getBody());
                converted.setFilename(message.getContent().getName());
                converted.setSize(message.getContent().getSize());
                break;
            case 5:
                converted.setId(message.getContent().getBody());
                converted.setMallId(message.getContent().getMallId());
                converted.setTitle(message.getContent().getTitle());
                converted.setCoverIcon(message.getContent().getCoverIcon());
                converted.setPrice(message.getContent().getPrice());
                break;
            case 6:
                converted.setId(message.getContent().getBody());
                converted.setMallId(message.getContent().getMallId());
                converted.setTitle(message.getContent().getTitle());
                converted.setCoverIcon(message.getContent().getCoverIcon());
                converted.setPrice(message.getContent().getPrice());
                break;
            default:
                converted.setContent(message.getContent().getBody());
                break;
        }
        converted.setTimestamp(message.getTs());
        ToastUtils2.log("getMessageFrom message : " + message);
        // A sender equal to this client, or no sender at all, is shown as the current user with
        // their own name and avatar. Anyone else is shown with the member's profile, whatever
        // their speaker id.
        if (message.getFrom() != null) {
            if (message.getFrom().getId().equals(parrot.getClientId())) {
                converted.setIsMe(true);
                converted.setSpeakId(parrot.getClientId());
                converted.setName(myName);
                converted.setAvatar(UserManager.getInstance().getAvatar(context));
            } else {
                converted.setIsMe(false);
                converted.setSpeakId(message.getFrom().getId());
                converted.setName(member.getNickName());
                converted.setRemarkName(member.getRemarkName());
                converted.setAvatar(member.getIcon());
                converted.setSignature(member.getSignature());
            }
        } else {
            converted.setIsMe(true);
            converted.setSpeakId(parrot.getClientId());
            converted.setName(myName);
            converted.setAvatar(UserManager.getInstance().getAvatar(context));
        }
        return converted;
    }

    /**
     * Type codes match convertMessage: 0 text, 1 image URL, 2 audio URL with the recording length
     * as remark, 4 file URL with pendingFile's name and size, and 5 or 6 the application's current
     * product. Any other code is sent as text.
     */
    private void sendMessage(final String value, final int type) {
        emptyView.setVisibility(View.GONE);
        SupportProduct product = com.ixdelin.mobile.module.common.CommonApplication.getInstance().getSupportProduct();
        Message message;
        switch (type) {
            case 0:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .text(value);
                break;
            case 1:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .image(value);
                break;
            case 2:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .remark(String.valueOf(voiceButton.getRecorderTime()))
                        .audio(value);
                break;
            case 4:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .file(value, pendingFile.getName(), pendingFile.length());
                break;
            case 5:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .product(product.getId(), product.getMallId(), product.getTitle(), product.getCover(), product.getPrice());
                break;
            case 6:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .product(product.getId(), product.getMallId(), product.getTitle(), product.getCover(), product.getPrice());
                break;
            default:
                message = MessageBuilder.newBuilder()
                        .to(peerId, false)
                        .text(value);
                break;
        }

        // While the peer is offline and its install ids are known, posts a push whose alert is the
        // member's nickname followed by the text or a media label. destApp is one of four fixed
        // app ids chosen by isMall and EnvConfig.env, and any exception is swallowed so the send
        // still goes ahead.
        if (!isPeerOnline && userInfo != null) {
            try {
                JSONObject pushBody = new JSONObject();
                JSONArray installIds = new JSONArray();
                for (String userInstallId : userInfo.getInstallIds()) {
                    installIds.put(userInstallId);
                }
                String pushMessage;
                String media = message.getContent().getBody();
                if (type == 1) {
                    media = getString(R.string.media_image_text);
                } else if (type == 2) {
                    media = getString(R.string.media_image_audio);
                } else if (type == 4) {
                    media = getString(R.string.media_file);
                } else if (type == 5) {
                    media = getString(R.string.media_product);
                }
                pushMessage = member.getNickName() + "：" + media;
                pushBody.put("installs", installIds);
                pushBody.put("alert", pushMessage);
                pushBody.put("destApp", isMall ? EnvConfig.env == 100 ? "YOUR_MALL_APP_ID_A" : "YOUR_MALL_APP_ID_B" : EnvConfig.env == 100 ? "YOUR_APP_ID_A" : "YOUR_APP_ID_B");
                JSONObject aps = new JSONObject();
                aps.put("alert", pushMessage);
                pushBody.put("aps", aps);
                pushBody.put("uid", UserManager.getInstance().getUserId(context));
                SupportApiClient.getInstance().pushOfflineMessage(pushBody);
            } catch (Exception ignored) {
            }
        }

        // Ack number is the current milliseconds times ten plus a random value from 0 to 999,999.
        // Example: at 1000 ms it falls between 10,000 and 1,009,999.
        final long ack = System.currentTimeMillis() * 10 + (long) (Math.random() * 1000 * 1000);
        message.setAck(ack);
        parrot.sendMessage(message, new SimpleDataHandler<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ToastUtils2.log("sendMessage() success");
            }
        });
        // Each send also reports a session record to the support API, and on success sends the
        // peer an "open-dialog" system message.
        SupportApiClient.getInstance().openSession(buildChatRecord(), isMall, new SupportApiClient.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.log("openSession success ");
                Message openDialogMessage = MessageBuilder.newBuilder()
                        .to(peerId, false).text("open-dialog");
                parrot.sendSystemMessage(peerId, openDialogMessage, new SimpleDataHandler<Void>() {
                    @Override
                    public void onSuccess(Void rsp) {
                        ToastUtils2.log("sendSystemMessage success ");
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("openSession fail : " + throwable.getMessage());
            }
        });
        // The local copy gets the current time and this client as sender, so convertMessage marks
        // it as the user's own. The server time replaces it when the ack arrives.
        message.setTs(new Date().getTime());
        MessageSource messageSource = new MessageSource();
        messageSource.setId(parrot.getClientId());
        message.setFrom(messageSource);
        appendReceivedMessage(ack, message);

        // The first send tries to place the auto reply below it. Every later send moves both
        // placed cards one step further from the end so they stay above the newer messages.
        if (autoReplyOffset == -1) {
            addAutoReplyMessage();
        } else {
            autoReplyOffset++;
            if (welcomeOffset > -1) {
                welcomeOffset++;
            }
        }
    }

    /**
     * Session record for the peer and current user with status 1, plus device, app, network,
     * country and language details from AppInfo.
     */
    private ChatRecord buildChatRecord() {
        ChatRecord record = new ChatRecord();
        record.setCuServiceId(peerId);
        record.setUserId(UserManager.getInstance().getUserId(this));
        record.setStatus(1);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setAppId(context.getString(R.string.app_id));
        deviceInfo.setAppVersion(AppInfo.getAppVersion(context));
        deviceInfo.setAppName(context.getString(R.string.ixdelin_app_name));
        deviceInfo.setDeviceModel(AppInfo.getDeviceModel());
        deviceInfo.setOsVersion(AppInfo.getOsVersion());
        deviceInfo.setDeviceType("android");
        deviceInfo.setNetwork(AppInfo.getNetworkType(context));
        deviceInfo.setNational(AppInfo.getCountry(context));
        deviceInfo.setLanguage(AppInfo.getLanguage(context));
        deviceInfo.setSdkVersion("0.9.7");
        record.setDeviceInfo(deviceInfo);
        return record;
    }


    /**
     * Needs read access to storage. When it is granted, the selector returns up to nine images
     * without a camera entry under request code 2. When it is refused, the app's system settings
     * page opens instead.
     */
    @SuppressLint("CheckResult")
    public void openAlbum() {
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            ImageSelector.create(ChatActivity.this)
                                    .showCamera(false)
                                    .count(9)
                                    .multi()
                                    .origin(new ArrayList<String>())
                                    .start(ChatActivity.this, 2);
                        } else {
                            Uri packageURI = Uri.fromParts("package", ChatActivity.this.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * RxPermissions emits true only when storage read, storage write and camera are all granted.
     * Otherwise the app settings page opens so they can be granted there.
     */
    @SuppressLint("CheckResult")
    public void requestCamera() {
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            openCamera();
                        } else {
                            Uri packageURI = Uri.fromParts("package", ChatActivity.this.context.getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Starts the capture with request code 3 and keeps the returned Uri, which onActivityResult
     * reads back as a file path.
     */
    private void openCamera() {
        cameraUri = CameraHelper.takePhoto(this, 3);
        AppConfigManager.getInstance().setLeavingApp(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Code 2 takes the album paths from "select_result",
        // 3 takes the camera file, 4 resolves the picked file to a path and uploads it, and 22
        // closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                selectedPaths.clear();
                selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
                sendSelectedImages();
            } else if (requestCode == 3) {
                if (cameraUri != null) {
                    selectedPaths.clear();
                    selectedPaths.add(cameraUri.getPath());
                    sendSelectedImages();
                }
            } else if (requestCode == 4) {
                try {
                    String filePath;
                    // Any failure while resolving the content Uri or starting the upload only
                    // shows the upload-failed toast.
                    filePath = StreamUtils.getPath(context, data.getData());
                    uploadFile(new File(filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(ChatActivity.this, R.string.activity_require_info_toast_upload_fail);
                }

            } else if (requestCode == 22) {
                finish();
            }
        }
    }

    /**
     * Compresses each chosen image to at most the screen size and encodes it as PNG on an I/O
     * thread, then uploads the results one by one on the main thread. An error anywhere in the
     * chain ends the stream with a toast and closes the dialog.
     */
    @SuppressLint("CheckResult")
    private void sendSelectedImages() {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            final int width = PriceFormatter.getScreenWidth(context);
            final int height = PriceFormatter.getScreenHeight(context);
            progressDialog.show();
            uploadCount = 0;
            Observable.fromIterable(selectedPaths).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(String path) throws Exception {
                    return ImageCompressor.compress(path, width, height);
                }
            }).map(new Function<Bitmap, byte[]>() {
                @Override
                public byte[] apply(Bitmap bitmap) throws Exception {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    return stream.toByteArray();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<byte[]>() {
                @Override
                public void accept(byte[] bytes) throws Exception {
                    uploadImageBytes(bytes);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtils2.showToast(context, R.string.msupport_activity_chat_dialog_upload_fail);
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Uploads one image and sends its full URL as a type 1 message. A reply that cannot be parsed
     * still counts toward uploadCount, so the dialog closes after the last answer. Example: with
     * three paths it closes when the third success arrives.
     */
    private void uploadImageBytes(final byte[] bytes) {
        // Empty output is skipped before uploading, so it never adds to uploadCount.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadIcon(bytes, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody model) {
                uploadCount++;
                try {
                    String json = new String(model.bytes());
                    JSONObject jsonObject = new JSONObject(json);
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String remoteUrl = jsonObject.getString("url");
                    String url = ImageUrlUtils.getFullUrl(remoteUrl);
                    sendMessage(url, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(context, R.string.msupport_activity_chat_dialog_upload_fail);
                }
                // The dialog closes once the finished upload count equals the number of picked
                // paths. uploadCount rises as each upload answers, not as it starts.
                if (uploadCount == selectedPaths.size()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed upload closes the dialog right away, even if other uploads in the batch
                // are still running.
                ToastUtils2.showToast(context, R.string.msupport_activity_chat_dialog_upload_fail);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * File chosen through the file picker, read by sendMessage for the name and size of type 4
     * messages.
     */
    private File pendingFile;

    /**
     * A missing file stops before any upload. Otherwise the file is uploaded, its full URL is sent
     * as a type 4 message, and the dialog is dismissed on every outcome.
     */
    private void uploadFile(final File file) {
        if (file == null || !file.exists()) {
            progressDialog.dismiss();
            return;
        } else {
            // pendingFile must be set before the upload, because sendMessage reads its name and
            // length when building the type-4 message.
            pendingFile = file;
        }
        ToastUtils2.log("start uploadFile");
        CommonRequests.getInstance().uploadFile(file, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody model) {
                try {
                    String json = new String(model.bytes());
                    JSONObject jsonObject = new JSONObject(json);
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String remoteUrl = jsonObject.getString("url");
                    String url = ImageUrlUtils.getFullUrl(remoteUrl);
                    sendMessage(url, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(ChatActivity.this, R.string.activity_require_info_toast_upload_fail);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.showToast(ChatActivity.this, R.string.activity_require_info_toast_upload_fail);
                progressDialog.dismiss();
            }
        });
    }
}
