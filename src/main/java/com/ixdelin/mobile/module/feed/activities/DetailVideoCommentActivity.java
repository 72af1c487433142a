/*
 * Shows one video post: the author header, a player for its first video, and a two-page pager
 * (details, comments) with a comment composer. onCreate binds the toolbar and header and requests
 * the post by the id in the launch intent; renderPost then builds everything that depends on it.
 * Like, favorite, follow and delete go through the FeedService singleton, and the model is updated
 * only in success callbacks. A comment is sent by optionally uploading the chosen images to URLs
 * first, then calling submitComment; resetCommentDraft clears the draft on every outcome. onResume
 * reloads the post when a user id first becomes available.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.MapNaviActivity;
import com.ixdelin.mobile.module.common.adapters.CommentImgAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiActionAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiGridAdapter;
import com.ixdelin.mobile.module.common.adapters.GridPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.CameraHelper;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.TimeUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.SeekBarMediaController;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.CommentAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;
import com.ixdelin.mobile.module.feed.utils.FollowButtonStyle;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

public class DetailVideoCommentActivity extends BaseActivity {

    private ImageView authorIconView;
    private TextView authorNameView;
    private TextView publishTimeView;
    private TextView followButton;
    private PLVideoTextureView videoView;
    private DisplayMetrics screenMetrics;
    /**
     * Set by the load callback and read by nearly every listener, so those listeners assume a post
     * has loaded; only the share button checks for null.
     */
    private PostDetail postDetail;
    /**
     * Empty until the first onResume. A non-empty value there triggers a reload, and it is
     * appended to share links as a uid parameter.
     */
    private String userId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView favorCountView;
    private TextView detailTitleView;
    private TextView detailDescView;
    private View locationLayout;
    private TextView locationTextView;
    private TextView productTitleView;
    private ImageView productIconView;
    private TextView productPriceView;
    private RecyclerView commentList;
    private TextView productGoView;
    private TextView detailTimeView;
    private TextView detailDataView;
    private CommentAdapter commentAdapter;
    /**
     * Target of the next comment. CommentAdapter's reply callback sets these two fields and
     * submitComment clears them after a success; while replyToId is set the new comment is treated
     * as a reply.
     */
    private String replyToId;
    private String replyToName;
    /**
     * Set before postComment and cleared in both of its callbacks, so a second tap on send during
     * a request is ignored.
     */
    private boolean commentInProgress;
    /**
     * Makes the video resize run once: the first size report fixes the layout, and later reports
     * are ignored.
     */
    private boolean videoSizeAdjusted;

    /* ---------- 评论面板 ---------- */
    private EditText commentInput;
    private TextView sendButton;
    private ImageView emojiToggleButton;
    private LinearLayout emojiPanel;
    private ViewPager emojiPager;
    private Indicator emojiIndicator;
    private List<GridView> emojiPages;
    private GridPagerAdapter emojiPagerAdapter;
    private LoadingDialog progressDialog;
    protected RecyclerView imageRecycler;
    /**
     * Location the camera writes to; read back in onActivityResult for request code 3.
     */
    private Uri pendingCameraUri;
    protected ImageView addImageButton;
    /**
     * Local paths of the images picked for the draft, capped at 9 by the menu grid and the
     * selector. The comment image adapter is built on this same list.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Cleared in onDestroy so dialog calls that arrive after destruction do nothing.
     */
    private Context dialogContext;
    /**
     * Remote URLs from the uploader; a non-empty list goes to postComment in place of the local
     * paths.
     */
    protected List<String> uploadImagePaths = new ArrayList<>();
    /**
     * Angle in degrees from the player's rotation info event. It decides whether width and height
     * are swapped when sizing the video.
     */
    private int videoRotation = 0;
    /**
     * Single page of action buttons (camera, gallery). It shares the emoji pager and adapter with
     * the emoji pages.
     */
    protected List<GridView> menuPages;
    protected CommentImgAdapter commentImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_detail_video_comment);
        // Screen size is read once here; its width is later the upper bound for the video view.
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        dialogContext = this;
        initData();
    }

    private void initData() {
        setupToolbar();
        bindViews();
        // The post id comes only from the intent extra; the share link and the reload in onResume
        // read the same key.
        String postId = getIntent().getStringExtra("intent_key_post_id");
        loadPost(postId);
    }

    /**
     * An empty id does nothing, so the screen stays blank. On success the model is replaced and
     * every post-dependent view is rebuilt; on error only a toast is shown.
     */
    private void loadPost(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        // Passes the id with two fixed counts of 5000 to the service.
        FeedService.getInstance().loadPostDetailWithCounts(postId, 5000, 5000, new ResponseHandler.ResultCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail post) {
                postDetail = post;
                renderPost();
            }

            @Override
            public void onError(Throwable cause) {
                ToastUtils2.showError(DetailVideoCommentActivity.this, cause);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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
     * Binds only views that exist before the post loads; the detail and comment page views are
     * bound later inside the pager adapter.
     */
    private void bindViews() {
        authorIconView = findViewById(R.id.mfeed_video_detail_icon);
        authorNameView = findViewById(R.id.mfeed_video_detail_name);
        publishTimeView = findViewById(R.id.mfeed_video_detail_time);
        followButton = findViewById(R.id.mfeed_video_detail_attention);
        videoView = findViewById(R.id.PLVideoTextureView);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);

        // Taps before the post has loaded are ignored. Otherwise the share link is the share host
        // plus "/feed/detail/" plus the intent's post id.
        findViewById(R.id.toolbar_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postDetail == null) {
                    return;
                }
                String baseHostUrl = HostUtil.getShareHost(DetailVideoCommentActivity.this);
                String cmd = "/feed/detail/" + getIntent().getStringExtra("intent_key_post_id");
                String shareUrl = baseHostUrl + cmd;
                // Adds the viewer's id only when signed in, e.g. host + "/feed/detail/42?uid=7".
                if (!TextUtils.isEmpty(userId)) {
                    shareUrl += "?uid=" + userId;
                }

                String shareCoverUrl = null;
                // The cover of the first video is shared only when non-empty; otherwise the
                // picture URL stays null.
                if (!TextUtils.isEmpty(postDetail.getVideos().get(0).getCover())) {
                    shareCoverUrl = postDetail.getVideos().get(0).getCover();
                }
                HostUtil.share(DetailVideoCommentActivity.this, new ShareContent.Builder()
                        .title(postDetail.getTitle())
                        .desc(postDetail.getContent())
                        .picUrl(shareCoverUrl)
                        .shareUrl(shareUrl)
                        .circleShare(false)
                        .miniProgramPath("/pages/feed/detail/index")
                        .copyToShare(true)
                        .build()
                );
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground; onResume starts it again.
        videoView.pause();
    }

    private SeekBarMediaController mediaController;
    private ImageButton pauseButton;

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        // First resume, or still signed out: fetch the id, and if it is now set, load the post
        // again so per-user flags such as like, favorite and follow match the signed-in viewer.
        // This also covers returning from the login screen started by ensureLoggedIn.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                String postId = getIntent().getStringExtra("intent_key_post_id");
                loadPost(postId);
            }
        } else {
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.stopUpdating();
        }
        videoView.stopPlayback();
        dialogContext = null;
    }

    /**
     * Runs after each successful load, so it can run more than once; it rebinds listeners,
     * rebuilds the player controller and replaces the pager adapter each time.
     */
    private void renderPost() {
        // The author id is turned into a string to compare with the stored user id. Owners get a
        // delete button; everyone else gets the follow button instead.
        if(String.valueOf(postDetail.getAuthorId()).equals(UserManager.getInstance().getUserId(this))){
            findViewById(R.id.mfeed_detail_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.mfeed_detail_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(DetailVideoCommentActivity.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.activity_circle_del_dialog_message)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by object id and closes the screen only after the
                                    // server confirms; a failure leaves the screen open with an
                                    // error toast.
                                    FeedService.getInstance().deletePost(postDetail.getObjectId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody e) {
                                            finish();
                                        }

                                        @Override
                                        public void onError(Throwable cause) {
                                            ToastUtils2.showError(DetailVideoCommentActivity.this,cause);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        }else{
            followButton.setVisibility(View.VISIBLE);
            FollowButtonStyle.show(followButton, postDetail.isFollow());
        }
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getResizedUrl(this, postDetail.getAuthorIcon(), 45, 45))
                .placeholder(R.mipmap.ic_timeline_head)
                .error(R.mipmap.ic_timeline_head)
                .circleCrop()
                .into(authorIconView);

        authorIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DetailVideoCommentActivity.this, UserHomeActivity.class)
                        .putExtra("user_id", postDetail.getAuthorId()));
            }
        });
        authorNameView.setText(postDetail.getAuthorName());
        publishTimeView.setText(TimeUtils.formatTime(this, postDetail.getCreatedAt()));
        // Follow is optimistic: the button flips right away, the model flag flips only on success,
        // and on error the button is redrawn from the unchanged model flag, which restores it.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ensureLoggedIn()) {
                    return;
                }
                ResponseHandler.ResultCallback<ResponseBody> callBack = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody object) {
                        if (postDetail.isFollow()) {
                            postDetail.setFollow(false);
                        } else {
                            postDetail.setFollow(true);
                        }
                    }

                    @Override
                    public void onError(Throwable cause) {
                        ToastUtils2.showToast(DetailVideoCommentActivity.this,R.string.mfeed_user_detail_like_failed);
                        FollowButtonStyle.show(followButton, postDetail.isFollow());
                    }
                };
                if (postDetail.isFollow()) {
                    FollowButtonStyle.show(followButton, false);
                    FeedService.getInstance().unfollowUser(String.valueOf(postDetail.getAuthorId()), callBack);
                } else {
                    FollowButtonStyle.show(followButton, true);
                    FeedService.getInstance().followUser(String.valueOf(postDetail.getAuthorId()), callBack);

                }
            }
        });

        // Placed after the header so the player only configures once postDetail holds the video
        // list.
        setupVideoPlayer();

        findViewById(R.id.mfeed_video_detail_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Two fixed pages, 0 = details and 1 = comments. Page views are built on demand, so the
        // fields bound inside stay null until their page is instantiated.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View itemView;
                if (position == 0) {
                    itemView = LayoutInflater.from(DetailVideoCommentActivity.this).inflate(R.layout.mfeed_view_detail, null, false);

                    likeCountView = itemView.findViewById(R.id.mfeed_like);
                    commentCountView = itemView.findViewById(R.id.mfeed_comment);
                    favorCountView = itemView.findViewById(R.id.mfeed_favor);
                    detailTitleView = itemView.findViewById(R.id.feed_detail_title);
                    detailDescView = itemView.findViewById(R.id.feed_detail_desc);
                    locationLayout = itemView.findViewById(R.id.rl_location);
                    locationTextView = itemView.findViewById(R.id.tv_location);
                    productTitleView = itemView.findViewById(R.id.feed_detail_talk);
                    productIconView = itemView.findViewById(R.id.feed_detail_product_icon);
                    productPriceView = itemView.findViewById(R.id.feed_detail_price);
                    productGoView = itemView.findViewById(R.id.feed_detail_product_go);
                    detailTimeView = itemView.findViewById(R.id.feed_detail_time);
                    detailDataView = itemView.findViewById(R.id.feed_detail_data);

                    // An empty title hides its view instead of leaving a blank line.
                    if(TextUtils.isEmpty(postDetail.getTitle())){
                        detailTitleView.setVisibility(View.GONE);
                    }else{
                        detailTitleView.setText(postDetail.getTitle());
                    }

                    detailDescView.setText(postDetail.getContent());

                    // A missing address hides the whole location row. When present, tapping it
                    // opens map navigation.
                    if (TextUtils.isEmpty(postDetail.getAddress())) {
                        locationLayout.setVisibility(View.GONE);
                    } else {
                        locationLayout.setVisibility(View.VISIBLE);
                        locationTextView.setText(postDetail.getAddress());
                        locationLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String address = postDetail.getAddress();
                                PostDetail.Location location = postDetail.getLocation();
                                // With no location object both coordinates fall back to 0 and only
                                // the address text is passed on.
                                double latitude = (location == null) ? 0 : location.getLatitude();
                                double longitude = (location == null) ? 0 : location.getLongitude();
                                String locationName = "";
                                // A "·" in the address marks a place name: for "City·Mall" the
                                // name becomes "Mall" and the address "CityMall". Without the dot
                                // the name stays empty.
                                if (address.contains("·")) {
                                    String[] splits = address.split("·");
                                    locationName = splits.length > 1 ? splits[1] : "";
                                    address = address.replace("·", "");
                                }
                                MapNaviActivity.start(DetailVideoCommentActivity.this, locationName, locationName, address, true, latitude, longitude);
                            }
                        });
                    }

                    // The product card appears when either product kind is attached; its parent
                    // holds the title, icon, price and go views, so hiding the parent hides them
                    // all.
                    if (postDetail.getProduct() == null && postDetail.getMallProduct() == null) {
                        ((View) productTitleView.getParent()).setVisibility(View.GONE);
                    } else {
                        // When both are present the regular product wins; the click listener below
                        // makes the same choice.
                        Product product = (postDetail.getProduct() == null) ? postDetail.getMallProduct() : postDetail.getProduct();
                        ((View) productTitleView.getParent()).setVisibility(View.VISIBLE);
                        productTitleView.setText(product.getTitle());
                        ImageLoader2.with(DetailVideoCommentActivity.this)
                                .load(ImageUrlUtils.getResizedUrl(DetailVideoCommentActivity.this, product.getCoverIcon(), 86, 86))
                                .placeholder(R.mipmap.def_item)
                                .error(R.mipmap.def_item)
                                .into(productIconView);
                        productPriceView.setText(String.format(getString(R.string.product_price),PriceFormatter.formatPrice(product.getPrice())));
                        PriceFormatter.applyPriceStyle(productPriceView);
                        // One listener is shared by the icon, title and go views. Regular products
                        // open through an implicit intent and mall products through
                        // ProductNavigator.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (postDetail.getProduct() != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("id", String.valueOf(postDetail.getProduct().getId()));
                                    // The URI scheme is the app_id string resource, e.g.
                                    // "<app_id>://module.product.detail", and the product id
                                    // travels as the "id" extra.
                                    intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.product.detail")));
                                    startActivity(intent);
                                } else {
                                    ProductNavigator.toMallProductDetail(DetailVideoCommentActivity.this, String.valueOf(postDetail.getMallProduct().getId()));
                                }
                            }
                        };
                        productIconView.setOnClickListener(clickListener);
                        productTitleView.setOnClickListener(clickListener);
                        productGoView.setOnClickListener(clickListener);
                    }

                    detailTimeView.setText(TimeUtils.formatTime(DetailVideoCommentActivity.this, postDetail.getCreatedAt()));
                    // Summary line formatted from favorite count then like count. The like and
                    // favorite callbacks rebuild it with the same argument order.
                    detailDataView.setText(String.format(getString(R.string.mfeed_item_post_data),
                            CountFormatter.format(postDetail.getFavoriteCount()),
                            CountFormatter.format(postDetail.getLikeCount())));
                    // Must run after the count views above are bound, since it writes into them.
                    setupActionButtons();

                } else {
                    // The comments page also contains the composer, so the input, emoji panel and
                    // image strip exist only after this page is built.
                    itemView = LayoutInflater.from(DetailVideoCommentActivity.this).inflate(R.layout.mfeed_view_comment, null, false);
                    commentList = itemView.findViewById(R.id.feed_pics_recyclerView);
                    // The reply callback stores the target comment and raises the keyboard; the
                    // stored ids are used by the next submitComment.
                    commentAdapter = new CommentAdapter(DetailVideoCommentActivity.this, postDetail, false, new CommentAdapter.OnReplyListener() {
                        @Override
                        public void onReply(String commentId, String nickname) {
                            replyToId = commentId;
                            replyToName = nickname;
                            DensityUtils.showSoftInput(commentInput);
                        }
                    });
                    commentList.setAdapter(commentAdapter);
                    commentList.setLayoutManager(new LinearLayoutManager(DetailVideoCommentActivity.this));
                    // Non-focusable, so the list does not take focus from the comment input.
                    commentList.setFocusable(false);
                    commentList.setFocusableInTouchMode(false);

                    imageRecycler = itemView.findViewById(R.id.recycler_img);
                    // imageRecycler is assigned before initCommentPanel so refreshSelectedImages
                    // can find it once images are picked.
                    initCommentPanel(itemView);
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.mfeed_item_post_detail : R.string.mfeed_item_post_comment);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The show-comment extra opens on the comments page; by default the details page is shown.
        if (getIntent().getBooleanExtra("intent_key_show_comment", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Called once per render. The old controller's updates are stopped before a new one is bound
     * to the seek bar, played-time and total-time views.
     */
    private void setupVideoPlayer() {
        videoView.setDisplayAspectRatio(2);

        if (mediaController != null) {
            mediaController.stopUpdating();
        }
        mediaController = new SeekBarMediaController(
                (SeekBar) findViewById(R.id.mlive_playback_seekbar),
                (TextView) findViewById(R.id.mlive_playback_played_time),
                (TextView) findViewById(R.id.mlive_playback_time));
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
            }
        });

        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                ToastUtils2.log("=========onPrepared");
            }
        });
        // Only the rotation event is handled. Its angle is stored, and a non-zero angle is
        // countered with 360 minus it, e.g. 90 gives an orientation of 270.
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                ToastUtils2.log("=========setOnInfoListener====="+"i:"+what+"=====i1"+extra);
                // 10001：视频旋转信息，extra 为旋转角度
                if(what == PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED){
                    ToastUtils2.log("=========setOnInfoListener====="+"i:"+what+"=====i1"+extra);
                    videoRotation = extra;
                    if(videoRotation != 0){
                        videoView.setDisplayOrientation(360-videoRotation);
                    }
                }
            }
        });

        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                ToastUtils2.log("=========setOnVideoSizeChangedListener====="+"i:"+videoWidth+"=====i1"+videoHeight);
                // Fits the video into a box of screen width by 200 dp, keeping its aspect ratio,
                // on the first size report only.
                if(!videoSizeAdjusted){
                    int width = screenMetrics.widthPixels;
                    int height = PriceFormatter.dpToPx(DetailVideoCommentActivity.this, 200);
                    ToastUtils2.log("=========setOnVideoSizeChangedListener====="+"width:"+width+"=====height"+height);
                    int newWidth;
                    int newHeight;
                    // For a 90 or 270 degree rotation the displayed width is the video height, so
                    // the two are swapped in the comparisons and formulas below.
                    if ((videoRotation % 180) != 0) {
                        if (videoHeight * height > videoWidth * width) {
                            newWidth = width;
                            newHeight = videoWidth * width / videoHeight;
                        } else {
                            newHeight = height;
                            newWidth = videoHeight * height / videoWidth;
                        }
                    } else {
                        // The cross-multiplied test asks whether the video is wider than the box.
                        // Example: box 1080x600, video 1920x1080: 1920*600 = 1152000 is not
                        // greater than 1080*1080 = 1166400, so height is fixed at 600 and width =
                        // 1920*600/1080 = 1066.
                        if (videoWidth * height > videoHeight * width) {
                            newWidth = width;
                            newHeight = videoHeight * width / videoWidth;
                        } else {
                            newHeight = height;
                            newWidth = videoWidth * height / videoHeight;
                        }
                    }
                    // The layout params object is edited in place; the video view must be in a
                    // RelativeLayout for this cast to hold.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    lp.width = newWidth;
                    lp.height = newHeight;
                    ToastUtils2.log("=========setOnVideoSizeChangedListener====="+"newWidth:"+newWidth+"=====newHeight"+newHeight);
                    videoSizeAdjusted = true;
                }

            }
        });
        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                ToastUtils2.log("=========setOnErrorListener======"+"i:"+errorCode);
                // Returning false leaves error handling to the player's default behaviour after
                // logging.
                return false;
            }
        });
        pauseButton = (ImageButton) findViewById(R.id.mlive_playback_pause);
        // The button follows the player's real state: playing pauses and shows the play icon,
        // otherwise it starts and shows the pause icon.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pauseButton.setImageResource(R.mipmap.ic_live_play);
                } else {
                    videoView.start();
                    pauseButton.setImageResource(R.mipmap.ic_live_suspend);
                }
            }
        });

        // Only the first video of the post is played.
        videoView.setVideoPath(postDetail.getVideos().get(0).getUrl());
    }

    /**
     * Binds the like, comment and favorite counters on the details page. Like and favorite each
     * change the icon at once, call the service, and adjust the model and counts only on success.
     */
    private void setupActionButtons() {
        likeCountView.setText(CountFormatter.format(postDetail.getLikeCount()));
        if (postDetail.isLike()) {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
        }
        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn()) {
                    return;
                }
                // The target state is captured at tap time so the success callback can tell
                // whether the model already holds it.
                final boolean like = !postDetail.isLike();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody object) {
                        // If the model already matches the target, nothing changes, so the count
                        // is not moved twice for one request.
                        if (postDetail.isLike() == like) return;
                        if (postDetail.isLike()) {
                            postDetail.setLike(false);
                            postDetail.setLikeCount(postDetail.getLikeCount() - 1);
                        } else {
                            postDetail.setLike(true);
                            postDetail.setLikeCount(postDetail.getLikeCount() + 1);
                        }
                        likeCountView.setText(CountFormatter.format(postDetail.getLikeCount()));
                        detailDataView.setText(String.format(getString(R.string.mfeed_item_post_data),
                                CountFormatter.format(postDetail.getFavoriteCount()),
                                CountFormatter.format(postDetail.getLikeCount())));
                    }

                    @Override
                    public void onError(Throwable cause) {
                        ToastUtils2.showToast(DetailVideoCommentActivity.this,R.string.mfeed_user_detail_like_failed);
                        if (postDetail.isLike()) {
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
                        } else {
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_unlike, 0, 0, 0);
                        }
                    }
                };
                if (postDetail.isLike()) {
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_unlike, 0, 0, 0);
                    FeedService.getInstance().unlikePost(postDetail.getObjectId(), callback);
                } else {
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
                    FeedService.getInstance().likePost(postDetail.getObjectId(), callback);
                }
            }
        });
        // Tapping the comment count only switches to the comments page.
        commentCountView.setText(CountFormatter.format(postDetail.getCommentCount()));
        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        favorCountView.setText(CountFormatter.format(postDetail.getFavoriteCount()));
        if (postDetail.isFavorite()) {
            favorCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
        }
        // Same optimistic pattern as like, except success flips the flag and adjusts the count by
        // one without comparing to a captured target.
        favorCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn()) {
                    return;
                }
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody object) {
                        if (postDetail.isFavorite()) {
                            postDetail.setFavorite(false);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() - 1);
                        } else {
                            postDetail.setFavorite(true);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() + 1);
                        }
                        favorCountView.setText(CountFormatter.format(postDetail.getFavoriteCount()));
                        detailDataView.setText(String.format(getString(R.string.mfeed_item_post_data),
                                CountFormatter.format(postDetail.getFavoriteCount()),
                                CountFormatter.format(postDetail.getLikeCount())));
                    }

                    @Override
                    public void onError(Throwable cause) {
                        ToastUtils2.showToast(DetailVideoCommentActivity.this,R.string.mfeed_user_detail_like_failed);

                        if (postDetail.isFavorite()) {
                            favorCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
                        } else {
                            favorCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_uncollection, 0, 0, 0);
                        }
                    }
                };
                if (postDetail.isFavorite()) {
                    favorCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_uncollection, 0, 0, 0);
                    FeedService.getInstance().unfavoritePost(postDetail.getObjectId(), callback);
                } else {
                    favorCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
                    FeedService.getInstance().favoritePost(postDetail.getObjectId(), callback);
                }
            }
        });
    }

    /**
     * Builds the composer on the comments page: the auto-growing input, the send flow, four emoji
     * pages, and one action page for camera and gallery. The two page sets share one pager.
     */
    private void initCommentPanel(View view) {
        addImageButton = (ImageView) view.findViewById(R.id.chat_add);
        addImageButton.setOnClickListener(panelToggleListener);
        emojiToggleButton = (ImageView) view.findViewById(R.id.chat_emoji);
        emojiToggleButton.setOnClickListener(panelToggleListener);
        emojiPanel = (LinearLayout) view.findViewById(R.id.ly_kvml);
        commentInput = (EditText) view.findViewById(R.id.chat_input);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentInput.getLayoutParams();
                // Line count is capped at 5 for sizing. Height is 36 dp plus 20 dp per extra line,
                // e.g. 3 lines give 76 dp and anything from 5 lines up gives 116 dp.
                int count = commentInput.getLineCount() > 5 ? 5 : commentInput.getLineCount();
                layoutParams.height = PriceFormatter.dpToPx(DetailVideoCommentActivity.this, 36 + (count - 1) * 20);
                commentInput.setLayoutParams(layoutParams);
            }


        });

        sendButton = (TextView) view.findViewById(R.id.chat_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is refused with a toast. Images alone cannot be sent
                // without text.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    ToastUtils2.showToast(DetailVideoCommentActivity.this, "评论文字不能为空！");
                } else {
                    showProgressDialog();
                    // With images, they are uploaded first and their URLs replace uploadImagePaths
                    // before submitting; without images submitComment is called directly.
                    if (selectedImagePaths.size() > 0) {
                        //有图片上传图片
                        ImageUploader.with(DetailVideoCommentActivity.this)
                                .setImages(selectedImagePaths)
                                .setCallback(new ImageUploader.UploadCallback() {
                                    @Override
                                    public void onUploadSuccess(ArrayList<String> uploadUrl) {
                                        uploadImagePaths.clear();
                                        uploadImagePaths.addAll(uploadUrl);
                                        submitComment();
                                    }

                                    @Override
                                    public void onUploadFailed() {
                                        // A failed upload drops the whole draft image set and
                                        // closes the progress dialog, and nothing is posted.
                                        ToastUtils2.showToast(DetailVideoCommentActivity.this, R.string.forum_toast_upload_fail);
                                        resetCommentDraft();
                                    }
                                })
                                .upload();
                    } else {
                        submitComment();
                    }
                }
            }
        });

        emojiIndicator = (Indicator) view.findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiPager = (ViewPager) view.findViewById(R.id.emoji_viewpager);

        emojiPages = new ArrayList<>();
        menuPages = new ArrayList<>();

        ArrayList<String> emojiFiles = StatusBarHelper.getInstance(DetailVideoCommentActivity.this).getEmojiList();
        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) emojiPager.getLayoutParams();
        // The emoji area is four fifths of the stored keyboard height, so opening it in place of
        // the keyboard changes the layout little.
        param.height = DensityUtils.getKeyboardHeight(DetailVideoCommentActivity.this) * 4 / 5;
        for (int i = 0; i < 4; i++) {
            GridView gridView = new GridView(DetailVideoCommentActivity.this);
            final EmojiGridAdapter adapter = new EmojiGridAdapter(DetailVideoCommentActivity.this, emojiFiles, i);
            gridView.setAdapter(adapter);
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Leftover height after three 40 dp rows. Two row gaps of a third plus top and bottom
            // padding of a sixth use it exactly; e.g. 300 px with 120 px of rows leaves 180,
            // giving gaps of 60 and padding of 30.
            int padding = param.height - PriceFormatter.dpToPx(DetailVideoCommentActivity.this, 40) * 3;
            gridView.setVerticalSpacing(padding / 3);
            gridView.setPadding(0, padding / 6, 0, padding / 6);
            emojiPages.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null item is the delete cell and removes one emoji before the cursor;
                    // other cells insert their emoji string. The getInstance call is made before
                    // each static call.
                    if (adapter.getItem(position) == null) {
                        StatusBarHelper.getInstance(DetailVideoCommentActivity.this);
                        StatusBarHelper.deleteEmoji(commentInput);
                    } else {
                        StatusBarHelper.getInstance(DetailVideoCommentActivity.this);
                        StatusBarHelper.insertEmoji(commentInput, (String) adapter.getItem(position));
                    }
                }
            });
        }

        // Builds the single action page as a four-column grid.
        for (int i = 0; i < 1; i++) {
            GridView gridView = new GridView(DetailVideoCommentActivity.this);
            gridView.setAdapter(new EmojiActionAdapter(DetailVideoCommentActivity.this));
            gridView.setGravity(Gravity.CENTER);
            gridView.setClickable(true);
            gridView.setFocusable(true);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Two rows of 72 dp; the rest is split into three equal parts used for the gap and the
            // top and bottom padding, e.g. (300 - 144) / 3 = 52 px.
            int padding = (param.height - PriceFormatter.dpToPx(DetailVideoCommentActivity.this, 72) * 2) / 3;
            gridView.setVerticalSpacing(padding);
            gridView.setPadding(0, padding, 0, padding);
            menuPages.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Once 9 images are chosen, taps only show the limit toast. Position 0 opens
                    // the camera and 1 the gallery; other cells do nothing.
                    if (selectedImagePaths.size() < 9) {
                        switch (position) {
                            case 0: {
                                requestCameraPermission();
                                break;
                            }

                            case 1: {
                                requestGalleryPermission();
                                break;
                            }

                        }
                    } else {
                        Toast.makeText(DetailVideoCommentActivity.this, getResources().getString(R.string.msg_amount_limit), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        // The adapter starts on the emoji pages; showEmojiPanel swaps the page list when the
        // action page is wanted.
        emojiPagerAdapter = new GridPagerAdapter(emojiPages);
        emojiPager.setAdapter(emojiPagerAdapter);
        // The indicator dots match the four emoji pages and follow page selection.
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

            }
        });
        emojiPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Posts the current input as a new comment or as a reply to replyToId, with uploaded image
     * URLs if any. Sign-in is checked here too, because the send button does not check it.
     */
    private void submitComment() {
        if (!ensureLoggedIn()) {
            resetCommentDraft();
            return;
        }
        // A request already in flight makes this call a no-op.
        if (commentInProgress) {
            return;
        }
        commentInProgress = true;
        // An empty URL list is sent as null instead of an empty list.
        FeedService.getInstance().postComment(
                postDetail.getObjectId(),
                replyToId,
                replyToName,
                commentInput.getText().toString(), uploadImagePaths.size() == 0 ? null : uploadImagePaths,
                new ResponseHandler.ResultCallback<Comment>() {
                    @Override
                    public void onSuccess(Comment comment) {
                        emojiPanel.setVisibility(View.GONE);
                        DensityUtils.hideSoftInput(commentInput);
                        commentInput.setText("");
                        // Audit status 1 gets a notice toast and the comment is not added locally.
                        if (comment.getAuditStatus() == 1) {
                            ToastUtils2.showToast(DetailVideoCommentActivity.this, R.string.mfeed_activity_post_audit_status);
                        } else {
                            // For a reply, the parent is the top-level comment whose object id
                            // equals the new comment's comment id. The reply is appended, the
                            // reply and post counts rise by one, and only that row is refreshed.
                            // The search is the same whether or not a name is set.
                            if (!TextUtils.isEmpty(replyToId)) {
                                if (!TextUtils.isEmpty(replyToName)) {
                                    for (Comment parent : postDetail.getComments()) {
                                        if (comment.getCommentId().equals(parent.getObjectId())) {
                                            parent.getReplys().add(comment);
                                            parent.setReplyCount(parent.getReplyCount() + 1);
                                            postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                            commentAdapter.notifyItemChanged(postDetail.getComments().indexOf(parent));
                                            break;
                                        }
                                    }
                                } else {
                                    for (Comment parent : postDetail.getComments()) {
                                        if (comment.getCommentId().equals(parent.getObjectId())) {
                                            parent.getReplys().add(comment);
                                            parent.setReplyCount(parent.getReplyCount() + 1);
                                            postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                            commentAdapter.notifyItemChanged(postDetail.getComments().indexOf(parent));
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // A top-level comment goes at the end of the list and the whole
                                // adapter is refreshed.
                                postDetail.getComments().add(comment);
                                postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                commentAdapter.notifyDataSetChanged();
                            }
                            commentCountView.setText(CountFormatter.format(postDetail.getCommentCount()));
                        }
                        // Success clears the busy flag and the reply target, so the next comment
                        // defaults to top level.
                        commentInProgress = false;
                        replyToId = null;
                        replyToName = null;
                        resetCommentDraft();
                    }

                    @Override
                    public void onError(Throwable cause) {
                        ToastUtils2.showError(DetailVideoCommentActivity.this, cause);
                        // On error the reply target is kept, so a retry goes to the same comment,
                        // but the images and progress dialog are cleared.
                        commentInProgress = false;
                        resetCommentDraft();
                    }
                }
        );
    }

    /**
     * Shared by the add and emoji buttons. The indicator's visibility tells which page set is
     * showing: visible means emoji, gone means the action page.
     */
    protected View.OnClickListener panelToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the panel when it is hidden, or switches it when the other button is pressed
            // while it shows the other set. Pressing the button whose set is already showing
            // closes the panel.
            if (emojiPanel.getVisibility() == View.GONE
                    || ((emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji)
                    || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add))) {
                emojiPanel.setVisibility(View.VISIBLE);
                DensityUtils.hideSoftInput(commentInput);
                if (v.getId() == R.id.chat_add) {
                    showEmojiPanel(false);
                } else {
                    showEmojiPanel(true);
                }
            } else {
                // Closing hands focus back to the keyboard and resets both button icons.
                DensityUtils.showSoftInput(commentInput);
                emojiPanel.setVisibility(View.GONE);
                addImageButton.setImageResource(R.mipmap.btn_option_normal);
                emojiToggleButton.setImageResource(R.mipmap.btn_emoji_normal);
            }
        }
    };

    /**
     * Swaps the pager's page list and the two button icons. The indicator is hidden for the single
     * action page, which is what the toggle listener reads.
     */
    protected void showEmojiPanel(boolean isEmoji) {
        if (isEmoji) {
            emojiPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setPages(emojiPages);
            addImageButton.setImageResource(R.mipmap.btn_option_normal);
            emojiToggleButton.setImageResource(R.mipmap.btn_keyboard_normal);
        } else {
            emojiPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setPages(menuPages);
            addImageButton.setImageResource(R.mipmap.ic_im_close);
            emojiToggleButton.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * A missing user id starts the login screen and returns false. The reload in onResume picks up
     * the new sign-in on return.
     */
    private boolean ensureLoggedIn() {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(this))) {
            LoginNavigator.toLogin(this);
            return false;
        }
        return true;
    }

    /**
     * Needs storage and camera permissions together. On denial the app's system settings page
     * opens so the user can grant them there.
     */
    @SuppressLint("CheckResult")
    protected void requestCameraPermission() {
        RxPermissions requester = new RxPermissions(this);
        requester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            launchCamera();
                        } else {
                            Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(intent);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    protected void requestGalleryPermission() {
        RxPermissions requester = new RxPermissions(this);
        requester.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ImageSelector.create(DetailVideoCommentActivity.this)
                                    .showCamera(false)
                                    .count(9)
                                    .multi()
                                    .origin(selectedImagePaths)
                                    .start(DetailVideoCommentActivity.this, 2);
                        } else {
                            Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(intent);
                        }
                    }
                });

    }

    /**
     * Request code 3 ties the result in onActivityResult to pendingCameraUri; the config flag is
     * set right after launching.
     */
    protected void launchCamera() {
        pendingCameraUri = CameraHelper.takePhoto(this, 3);
        AppConfigManager.getInstance().setOpeningCamera(true);
    }

    /**
     * Cancelled results change nothing. Code 2 replaces the selection with the selector's list,
     * because it started from the current selection; code 3 appends one camera photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                selectedImagePaths.clear();
                selectedImagePaths.addAll(data.getStringArrayListExtra("select_result"));
                refreshSelectedImages();
            } else if (requestCode == 3) {
                // A photo with no stored URI is ignored.
                if (pendingCameraUri != null) {
                    selectedImagePaths.add(pendingCameraUri.getPath());
                    refreshSelectedImages();
                }
            }
        }
    }

    /**
     * Runs after every send outcome, even failures. It empties the image strip if one was shown,
     * closes the progress dialog, and clears both path lists.
     */
    protected void resetCommentDraft() {
        if (selectedImagePaths.size() > 0) {
            if (commentImageAdapter != null && imageRecycler != null) {
                commentImageAdapter.getData().clear();
                commentImageAdapter.notifyDataSetChanged();
                imageRecycler.setVisibility(View.GONE);
            }
        }
        dismissProgressDialog();
        selectedImagePaths.clear();
        uploadImagePaths.clear();
    }

    /**
     * Makes the horizontal image strip show selectedImagePaths. The adapter is created on first
     * use, and on later calls it is reattached whenever the current recycler holds a different
     * adapter.
     */
    protected void refreshSelectedImages() {
        if (selectedImagePaths.size() > 0) {
            if (commentImageAdapter == null) {
                imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                commentImageAdapter = new CommentImgAdapter(R.layout.mcomment_item_comment_img, selectedImagePaths);

                commentImageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ToastUtils2.logDebug("dd");
                        // Delete taps remove that image; removing the last one also hides the
                        // strip.
                        if (view.getId() == R.id.send_comment_del) {
                            if (selectedImagePaths.size() > 1) {
                                selectedImagePaths.remove(position);
                                commentImageAdapter.notifyDataSetChanged();
                            } else if (selectedImagePaths.size() == 1) {
                                selectedImagePaths.remove(position);
                                commentImageAdapter.notifyDataSetChanged();
                                imageRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                imageRecycler.setAdapter(commentImageAdapter);
                imageRecycler.setVisibility(View.VISIBLE);
            } else {
                // imageRecycler is reassigned when the comments page is rebuilt, so the existing
                // adapter and a layout manager are attached to the new view.
                if (imageRecycler.getAdapter() != commentImageAdapter) {
                    imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    imageRecycler.setAdapter(commentImageAdapter);
                }
                imageRecycler.setVisibility(View.VISIBLE);
                commentImageAdapter.setNewData(selectedImagePaths);
                commentImageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates the dialog on first use if the context is still set, and later reshows it only when
     * hidden. After onDestroy nothing is shown.
     */
    public void showProgressDialog() {
        if (!(progressDialog == null && dialogContext != null)) {
            if (dialogContext != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            LoadingDialog.ReminderDialogBuilder builder = new LoadingDialog.ReminderDialogBuilder(dialogContext).setLayout(R.layout.mfeed_dialog_progress);
            progressDialog = builder.create();
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, and only before onDestroy clears the
     * context.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && !(dialogContext == null || !progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

}
