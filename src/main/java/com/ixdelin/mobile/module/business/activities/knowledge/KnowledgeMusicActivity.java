/*
 * Plays one chapter's audio on a music-style page and keeps its listening position. The chapter
 * comes from the launching intent, or from the shared playback state in AccountManager when the
 * page is reopened from the service; fetchChapter loads it, and showChapter then posts a sticky
 * DoStartEvent so the player starts its first audio URL. The service reports progress back through
 * the OnProgressListener callbacks, which drive the time bar and labels and keep currentPosition
 * up to date. When the user moves off a chapter, the position is saved as a ChapterEntity through
 * DaoManagerHelper. For a bought chapter, the last saved entity is seeked to once the player
 * reports STATE_READY.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.ixdelin.mobile.module.business.fragments.dialog.ChapterListDialog;
import com.ixdelin.mobile.module.business.manager.MusicStateManager;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.foreground.AppForegroundManager;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.knowledge.AccountManager;
import com.ixdelin.mobile.module.common.util.player.permission.PermissionChecker;
import com.ixdelin.mobile.module.common.models.DoStartEvent;
import com.ixdelin.mobile.module.common.models.ShowWindowEvent;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;
import com.ixdelin.mobile.module.common.services.ExoPlayerService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for the four playback controls and as the service's progress
 * listener, so every player callback arrives on this instance.
 */
public class KnowledgeMusicActivity extends ChapterDetailActivity implements View.OnClickListener, ExoPlayerService.OnProgressListener {
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView musicListButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView audioSwitchButton;
    private ImageView coverImage;
    private ImageView shareImage;
    private DefaultTimeBar progressBar;
    /**
     * Last position reported by onPositionChanged; the save paths turn it into the stored progress
     * value.
     */
    private long currentPosition;
    private boolean needSignIn;
    private boolean haveBought;
    /**
     * Set only when the user pauses with the switch button; onStop saves progress only while this
     * is true and the player is still paused.
     */
    private boolean userPaused;
    /**
     * Set by parseIntent when the intent carries come_from_service; onResume consumes and clears
     * it.
     */
    private boolean cameFromService;
    /**
     * Most recent saved record for the chapter just shown, held until the player is ready so its
     * position can be restored.
     */
    private ChapterEntity savedChapter;
    /**
     * Starts true and is set again whenever a saved record is found; cleared after the one seek in
     * STATE_READY so later READY states don't jump back.
     */
    private boolean pendingSeek = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils2.debug("onCreate");
        // The layout must be set before init and bindViews, since both look up views by id.
        setContentView(R.layout.mbusiness_activity_knowledge_music);
        // AccountManager must be initialised before init and parseIntent read from it.
        AccountManager.getInstance().init(getApplicationContext());
        init();
        // Runs before bindViews so the chapter, or a finish() call, is settled before any view is
        // wired.
        parseIntent(getIntent());
        bindViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ToastUtils2.debug("onNewIntent");
        // Replaces the stored intent so later getIntent calls see the new chapter; parseIntent
        // then swaps the chapter, and onResume, which follows, fetches it.
        setIntent(intent);
        parseIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ToastUtils2.debug("onStart");
        AccountManager.getInstance().setForeground(true);
        // Hides the floating player window when the activity attaches and the window has not been
        // closed; the 400 ms delay runs the hide after the page has started rather than during
        // onStart.
        if (AppForegroundManager.getInstance().attach(this) && !AccountManager.getInstance().isFloatWindowClosed()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppForegroundManager.getInstance().getService().hideFloatWindow();
                }
            }, 400);
        }
    }

    @Override
    public void onBackPressed() {
        // On leaving, an attached page with an open float window posts a sticky ShowWindowEvent so
        // the window reappears; otherwise any visible float window is hidden.
        if (AppForegroundManager.getInstance().attach(this) && !AccountManager.getInstance().isFloatWindowClosed()) {
            EventBus.getDefault().postSticky(new ShowWindowEvent());
        } else {
            if (!AppForegroundManager.getInstance().getService().isFloatWindowHidden()) {
                AppForegroundManager.getInstance().getService().hideFloatWindow();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        ToastUtils2.debug("onPause");
        AccountManager.getInstance().setForeground(false);
        MusicStateManager.getInstance().setMusicPageVisible(false);
        super.onPause();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onResume() {
        ToastUtils2.debug("onResume");
        super.onResume();
        MusicStateManager.getInstance().setMusicPageVisible(true);
        AccountManager.getInstance().setForeground(true);
        // The activity attaches to the foreground manager only when PermissionChecker reports the
        // permission as granted.
        if (PermissionChecker.from(this).isGranted()) {
            AppForegroundManager.getInstance().attach(this);
        }
        if (!AccountManager.getInstance().isPaused()) {
            audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_play);
        }
        // When reopened from the service, the chapter holds only an id, so the full chapter is
        // fetched by the id AccountManager is playing.
        if (cameFromService) {
            fetchChapter(AccountManager.getInstance().getChapterId());
            cameFromService = false;
        } else {
            // If another chapter is still playing, its live position is stored before this page
            // fetches its own chapter, so switching back can resume it. The position goes into
            // windowIndex, which STATE_READY later seeks to. For example, a position of 6000 with
            // a duration of 100 gives progress (int)(6000 * 0.1 / 100) = 6, and a zero duration
            // gives 0 instead of dividing by zero.
            if (!AccountManager.getInstance().isPaused() && !chapter.getId().equals(AccountManager.getInstance().getChapterId())) {
                ChapterEntity chapterEntity = new ChapterEntity.Builder().setProductId(productId)
                        .setChapterId(AccountManager.getInstance().getChapterId())
                        .setChapterType(2)
                        .setProgress(chapter.getDuration() == 0 ? 0 : (int) (AccountManager.getInstance().getCurrentPosition() * 0.1f / chapter.getDuration()))
                        .setWindowIndex(AccountManager.getInstance().getCurrentPosition())
                        .setUrl(AccountManager.getInstance().getUrl())
                        .create();
                ToastUtils2.debug("chapterEntity-->" + chapterEntity.toString());
                DaoManagerHelper.getManager().addChapter(chapterEntity);
            }
            fetchChapter(chapter.getId());
        }
    }

    @Override
    public void showChapter() {
        super.showChapter();
        ImageLoader2.getInstance().load(ImageUrlUtils.getScaledUrl(this, chapter.getAudioIcon(), 200, 200))
                .crossFade(true)
                .placeholder(R.drawable.def_item_details)
                .error(R.drawable.def_item_details)
                .into(coverImage);
        ToastUtils2.debug(chapter.toString());
        if (chapter.getAudioContents() != null && chapter.getAudioContents().size() > 0) {
            String playingId = AccountManager.getInstance().getChapterId();
            // If this very chapter is already playing, only the icon is updated and no new start
            // event is posted, so playback carries on without restarting.
            if (!AccountManager.getInstance().isPaused() && chapter.getId().equals(playingId)) {
                audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_play);
            } else {
                if (haveBought) {
                    // The progress dialog opened here is closed by the next onPlayerStateChanged.
                    showProgressDialog();
                    List<ChapterEntity> list = DaoManagerHelper.getManager().queryChapter(chapter.getId());
                    if (list != null && list.size() > 0) {
                        pendingSeek = true;
                        // Several records can exist for one chapter; the last one in the query
                        // result is used for the resume seek.
                        savedChapter = list.get(list.size() - 1);
                        ToastUtils2.log(savedChapter.toString());

                    }
                }
                // Posted sticky so that a subscriber registering after this post still receives
                // it. Only the first audio content's URL is played.
                DoStartEvent event = new DoStartEvent(chapter.getAudioIcon(), chapter.getAudioContents().get(0).getUrl(), chapter.getDuration());
                EventBus.getDefault().postSticky(event);
            }
        }
        // Written after the playing check above, so that check compares against the chapter that
        // was playing before this one.
        AccountManager.getInstance().setChapterId(chapter.getId());
        AccountManager.getInstance().setProductId(productId);
        // Refreshes the previous and next buttons for the new chapter's links.
        updateNavButtons();
    }

    private void parseIntent(Intent intent) {
        ToastUtils2.debug("checkComeFrom");
        // Computed again on every intent, so the sign-in check in the chapter list reflects the
        // current login state.
        needSignIn = UserManager.getInstance().isNotLoggedIn(this);
        if (intent.getExtras() != null && intent.getExtras().containsKey("come_from_service")) {
            cameFromService = true;
            // Product id and chapter id come from the shared playback state; the rest of the
            // chapter is filled in later by fetchChapter.
            productId = AccountManager.getInstance().getProductId();
            chapter = new Chapter();
            chapter.setId(AccountManager.getInstance().getChapterId());
        } else {
            if (intent.getSerializableExtra("chapter") != null) {
                chapter = (Chapter) intent.getSerializableExtra("chapter");
                haveBought = intent.getBooleanExtra("have_buy", false);
                // The bought flag is shared through AccountManager as well as kept in haveBought.
                AccountManager.getInstance().setHaveBuy(haveBought);
            } else {
                // With neither a service marker nor a chapter extra, there is nothing to show and
                // the page closes.
                finish();
            }
        }
    }

    private void bindViews() {
        coverImage = ((ImageView) findViewById(R.id.iv_cover));
        startTimeView = ((TextView) findViewById(R.id.tv_start_time));
        endTimeView = ((TextView) findViewById(R.id.tv_end_time));
        musicListButton = ((TextView) findViewById(R.id.btn_to_music_list));
        progressBar = ((DefaultTimeBar) findViewById(R.id.exo_progress));
        previousButton = ((ImageView) findViewById(R.id.iv_music_previous));
        nextButton = ((ImageView) findViewById(R.id.iv_music_next));
        audioSwitchButton = ((ImageView) findViewById(R.id.iv_audio_switch));
        audioSwitchButton.setOnClickListener(this);
        musicListButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                // While dragging, only the start label follows the thumb; the player is not
                // touched until the drag ends.
                startTimeView.setText(Util.getStringForTime(AccountManager.getInstance().getTimeBuilder(), AccountManager.getInstance().getTimeFormatter(), position));
            }

            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                ToastUtils2.debug("timebar-->" + position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                ToastUtils2.debug("timebar--stop-->" + position);
                if (!canceled) {
                    // A cancelled scrub leaves the playback position unchanged.
                    AccountManager.getInstance().seekTo(position);
                }
            }
        });
        // Registers for progress updates only if the service already exists; otherwise no progress
        // callbacks reach this page.
        if (AppForegroundManager.getInstance().getService() != null) {
            AppForegroundManager.getInstance().getService().setOnProgressLis(this).startProgressUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Saves progress only when the user paused through the button and playback is still
        // paused; a chapter that is still playing keeps playing and is saved later when the user
        // moves to another chapter.
        if (chapter != null) {
            if (userPaused) {
                if (AccountManager.getInstance().isPaused()) {
                    DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                            .setChapterType(2)
                            .setProductId(productId)
                            .setChapterId(chapter.getId())
                            .setProgress(chapter.getDuration() == 0 ? 0 : (int) (currentPosition * 0.1f / chapter.getDuration()))
                            .setWindowIndex(currentPosition)
                            .setUrl(AccountManager.getInstance().getUrl())
                            .create());
                    ToastUtils2.debug("存数据");
                }
            }
        }
        super.onStop();
    }

    @Override
    public void init() {
        super.init();
        // Routes the toolbar's back arrow through onBackPressed so the float-window handling also
        // runs for it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reuses the toolbar view with id search as the share icon.
        shareImage = ((ImageView) findViewById(R.id.search));
        shareImage.setImageResource(R.drawable.ic_share);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_audio_switch) {
            // Toggles using AccountManager's paused flag; the icon itself changes later in
            // onPlayerStateChanged.
            if (AccountManager.getInstance().isPaused()) {
                AccountManager.getInstance().play();
            } else {
                AccountManager.getInstance().pause();
                userPaused = true;
            }
        } else if (id == R.id.iv_music_previous) {
            playPrevious();
        } else if (id == R.id.iv_music_next) {
            playNext(false);
        } else if (id == R.id.btn_to_music_list) {
            int defaultIndex = 0;
            // Converts the chapter's position to a list index by subtracting one, falling back to
            // 0: a position of 3 selects index 2, and 0 or below selects index 0.
            if (chapter != null && chapter.getCurrentPosition() - 1 >= 0) {
                defaultIndex = chapter.getCurrentPosition() - 1;
            }
            new ChapterListDialog(context)
                    .setSelectedIndex(defaultIndex)
                    .setChapterId(chapter.getId())
                    .setProductId(productId).setOnChapterSelectedListener(new ChapterListDialog.OnChapterSelectedListener() {
                @Override
                public void onChapterSelected(Chapter chapter) {
                    // Inside this listener, the parameter chapter is the picked item and
                    // KnowledgeMusicActivity.this.chapter is the one being left. Picking the
                    // current chapter again does nothing.
                    if (haveBought) {
                        ToastUtils2.debug("chapterId-->" + chapter.getId() + "mChapterID-->" + KnowledgeMusicActivity.this.chapter.getId());
                        if (!chapter.getId().equals(KnowledgeMusicActivity.this.chapter.getId())) {
                            ToastUtils2.debug("item clicked " + KnowledgeMusicActivity.this.chapter.toString() + "mCurtime-->" + currentPosition);
                            // Stores the progress of the chapter being left before the picked one
                            // is fetched.
                            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                                    .setProductId(productId)
                                    .setChapterId(KnowledgeMusicActivity.this.chapter.getId())
                                    .setChapterType(2)
                                    .setProgress(KnowledgeMusicActivity.this.chapter.getDuration() == 0 ? 0 : (int) (currentPosition * 0.1f / KnowledgeMusicActivity.this.chapter.getDuration()))
                                    .setWindowIndex(AccountManager.getInstance().getCurrentPosition())
                                    .setUrl(AccountManager.getInstance().getUrl())
                                    .create());
                            fetchChapter(chapter.getId());
                        }
                    } else {
                        // Without a purchase, only chapters marked for trial can be opened. Other
                        // picks lead either to a login prompt or to a purchase notice whose
                        // confirm button leaves the page.
                        if (chapter.isTryingToRead()) {
                            fetchChapter(chapter.getId());
                        } else {
                            if (needSignIn) {
                                showMessageDialog(R.string.activity_reserve_detail_favor_need_sign_in);
                            } else {
                                new AlertDialog.Builder(KnowledgeMusicActivity.this).setMessage("您还没购买此商品").setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null).create().show();
                            }
                        }
                    }
                }
            }).setAudioMode(true).show();
        }
    }

    /**
     * Saves the current chapter's progress, then moves to the previous link, so the chapter can be
     * resumed later.
     */
    private void playPrevious() {
        showProgressDialog();
        ToastUtils2.debug("onPreviousClicked");
        DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                .setProductId(productId)
                .setChapterId(chapter.getId())
                .setChapterType(2)
                .setProgress(chapter.getDuration() == 0 ? 0 : (int) (currentPosition * 0.1f / chapter.getDuration()))
                .setWindowIndex(AccountManager.getInstance().getCurrentPosition())
                .setUrl(AccountManager.getInstance().getUrl())
                .create());
        ToastUtils2.debug("存数据");
        navigatePrevious();

    }

    /**
     * complete is true only when the player reached STATE_ENDED. The chapter is then stored with
     * progress 100 and position 0, so reopening it starts from the beginning instead of the end.
     */
    private void playNext(boolean complete) {
        showProgressDialog();
        ToastUtils2.debug("onNextClicked");
        if (complete) {
            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                    .setProductId(productId)
                    .setChapterId(chapter.getId())
                    .setChapterType(2)
                    .setProgress(100)
                    .setWindowIndex(0)
                    .setUrl(AccountManager.getInstance().getUrl())
                    .create());
        } else {
            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                    .setProductId(productId)
                    .setChapterId(chapter.getId())
                    .setChapterType(2)
                    .setProgress(chapter.getDuration() == 0 ? 0 : (int) (currentPosition * 0.1f / chapter.getDuration()))
                    .setWindowIndex(AccountManager.getInstance().getCurrentPosition())
                    .setUrl(AccountManager.getInstance().getUrl())
                    .create());
        }
        ToastUtils2.debug("存数据");
        navigateNext();
    }

    private void navigatePrevious() {
        // A null previous link means this is the first chapter: a toast is shown, playback pauses
        // and the button is dimmed and disabled.
        if (this.chapter.getPrevChapterIds() == null) {
            ToastUtils2.show(this, "已经是第一节！");
            AccountManager.getInstance().pause();
            audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_suspended);
            previousButton.setImageAlpha(120);
            previousButton.setClickable(false);
        } else if (this.chapter.getPrevChapterIds().getKnotId() == 0) {
            fetchChapter(String.valueOf(this.chapter.getPrevChapterIds().getChapterId()));
        } else {
            fetchChapter(String.valueOf(this.chapter.getPrevChapterIds().getKnotId()));
            showProgressDialog();
        }
    }

    private void navigateNext() {
        // At the last chapter (no next link, or one with chapter id 0), playback is paused and the
        // button disabled. This also ends auto-advance from STATE_ENDED.
        if (this.chapter.getNextChapterIds() == null || this.chapter.getNextChapterIds().getChapterId() == 0) {
            ToastUtils2.show(this, "已是最后一节！");
            AccountManager.getInstance().pause();
            audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_suspended);
            nextButton.setClickable(false);
            nextButton.setImageAlpha(120);
        } else if (this.chapter.getNextChapterIds().getKnotId() == 0) {
            fetchChapter(String.valueOf(this.chapter.getNextChapterIds().getChapterId()));
        } else {
            fetchChapter(String.valueOf(this.chapter.getNextChapterIds().getKnotId()));
            showProgressDialog();
        }
    }

    /**
     * Alpha 120 dims a disabled button and 255 shows it fully. The previous button is disabled
     * only when its link is null; the next button is also disabled when the link's chapter id is
     * 0.
     */
    private void updateNavButtons() {
        if (this.chapter.getPrevChapterIds() == null) {
            previousButton.setClickable(false);
            previousButton.setImageAlpha(120);
        } else {
            previousButton.setClickable(true);
            previousButton.setImageAlpha(255);
        }
        if (this.chapter.getNextChapterIds() == null || this.chapter.getNextChapterIds().getChapterId() == 0) {
            nextButton.setClickable(false);
            nextButton.setImageAlpha(120);
        } else {
            nextButton.setClickable(true);
            nextButton.setImageAlpha(255);
        }
    }

    @Override
    public void onPositionChanged(long position) {
        if (this.progressBar != null) {
            this.progressBar.setPosition(position);
        }
        // Kept so the save paths have the latest position without asking the player.
        this.currentPosition = position;

    }

    @Override
    public void onDurationChanged(long duration) {
        if (this.progressBar != null) {
            this.progressBar.setDuration(duration);
        }
    }

    @Override
    public void onBufferedPositionChanged(long bufferedPosition) {
        if (this.progressBar != null) {
            this.progressBar.setBufferedPosition(bufferedPosition);
        }
    }

    @Override
    public void onPositionTextChanged(String startTime) {
        if (this.startTimeView != null) {
            this.startTimeView.setText(startTime);
        }
    }

    @Override
    public void onDurationTextChanged(String endTime) {
        if (this.endTimeView != null) {
            this.endTimeView.setText(endTime);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        ToastUtils2.log("onPlayerStateChanged");
        // Any state change closes the progress dialog opened by showChapter, the navigation
        // methods or playPrevious and playNext.
        dismissProgressDialog();
        if (playWhenReady) {
            switch (playbackState) {
                case Player.STATE_READY:
                    ToastUtils2.debug("----time5");
                    audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_play);
                    AccountManager.getInstance().setPaused(false);
                    // The saved position is restored only once, on the first READY after a saved
                    // record was loaded.
                    if (pendingSeek && savedChapter != null) {
                        // 调用此方法需要是player准备好之后
                        AccountManager.getInstance().seekTo(savedChapter.getWindowIndex());
                        pendingSeek = false;
                        savedChapter = null;
                    }
                    break;
                case Player.STATE_ENDED:
                    // Reaching the end marks this chapter complete and moves on; at the last
                    // chapter, navigateNext pauses instead, which stops the chain.
                    playNext(true);
                    ToastUtils2.log("播放下一首");
                    break;
                default: {
                    // Other states while playWhenReady is set, such as buffering or idle, show the
                    // paused icon and mark playback as paused.
                    audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_suspended);
                    AccountManager.getInstance().setPaused(true);
                }
                break;
            }
        } else {
            // With playWhenReady off, the player is paused whatever its state.
            audioSwitchButton.setImageResource(R.drawable.ic_knowledge_audio_suspended);
            AccountManager.getInstance().setPaused(true);
        }
    }

    private void showMessageDialog(int messageId) {
        // Confirm sends the user to login; cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(this).setMessage(getString(messageId)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginNavigator.startLogin(context);
            }
        }).setNegativeButton(getString(R.string.cancel), null).create().show();
    }
}
