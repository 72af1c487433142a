/*
 * Shows one video post full-screen: it plays the post's first video in a looping player and
 * overlays the author, text, location, product, shop and like, comment and favorite actions. The
 * post arrives as a serialized argument from newInstance, is read in onCreate, and onCreateView
 * inflates the layout and calls initViews, which looks up the views and hands off to bindData to
 * fill them and wire every listener. Playback starts once the view exists and the fragment has
 * been marked visible; the viewCreated, fragmentVisible and playbackStarted flags coordinate this
 * across onCreateView, onActivityCreated and setUserVisibleHint. Taps on the video switch between
 * the player controls and the post overlay through toggleControls.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.MapNaviActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;
import com.ixdelin.mobile.module.common.utils.TimeFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;
import com.ixdelin.mobile.module.feed.utils.FollowButtonStyle;
import com.ixdelin.mobile.module.feed.view.VideoMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

public class VideoDetailFragment extends BaseFragment {

    private TextView followButton;
    private PostDetail postDetail;
    private PLVideoTextureView videoView;
    private ImageButton playPauseButton;
    private TextView playedTimeView;
    private SeekBar progressBar;
    private VideoMediaController mediaController;
    /**
     * Rotation in degrees reported by the player's rotation-changed info event; onVideoSizeChanged
     * reads it to decide whether width and height are swapped.
     */
    private int videoRotation = 0;
    /**
     * Set after the first size fit; later size-change callbacks hide the controls instead of
     * resizing again.
     */
    private boolean sizeAdjusted;
    /**
     * Screen size captured once in onCreate and used as the bounds when fitting the video.
     */
    private DisplayMetrics displayMetrics;
    private ImageView authorIcon;
    private TextView authorNameView;
    private TextView createdTimeView;
    private View deleteButton;
    private TextView titleView;
    private TextView likeView;
    private TextView commentView;
    private TextView favorView;
    private TextView contentView;
    private TextView expandView;
    private Context context;
    private View locationArea;
    private TextView locationView;
    /**
     * Snapshot of the logged-in user id taken in onCreate; only the share URL uses it, while
     * bindData and checkLogin query UserManager again.
     */
    private String currentUserId;
    private View keyboardMarginCell;
    private TextView productView;
    private ImageView shopIcon;
    private View contentBgView;
    private View actionArea, contentArea;
    /**
     * True once onCreateView has run, so playIfVisible knows videoView exists.
     */
    private boolean viewCreated;
    /**
     * Set only by setUserVisibleHint, so playIfVisible cannot start playback until the hint has
     * been delivered as visible at least once.
     */
    public boolean fragmentVisible;
    /**
     * Guards against starting playback twice through both onActivityCreated and
     * setUserVisibleHint.
     */
    protected boolean playbackStarted;

    /**
     * The key written here must match the one onCreate reads; PostDetail has to be Serializable
     * for putSerializable to accept it.
     */
    public static VideoDetailFragment newInstance(PostDetail postDetail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_key_post_detail", postDetail);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments postDetail stays null, and bindData dereferences it right away, so the
        // fragment must be created through newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.postDetail = (PostDetail) bundle.getSerializable("intent_key_post_detail");
        }
        displayMetrics = new DisplayMetrics();
        // The window's default display metrics give the full-screen pixel size that
        // onVideoSizeChanged fits the video into.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        context = getActivity();
        currentUserId = UserManager.getInstance().getUserId(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mfeed_fragment_detail_scroll_video, container, false);
        // Set before initViews so that any playIfVisible call made after this point sees a created
        // view.
        viewCreated = true;
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses; the player is released in onDestroyView.
        videoView.pause();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fragmentVisible must already be true for playIfVisible to start anything, so this covers
        // a visible hint that arrived before the view was created.
        if (getUserVisibleHint() && !playbackStarted) {
            playIfVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The first visible hint before playback has started goes through playIfVisible; any other
        // call, hidden or visible after playback, clears fragmentVisible.
        if (visible && !playbackStarted) {
            fragmentVisible = true;
            playIfVisible();
        } else {
            fragmentVisible = false;
        }
        // The hint can arrive before onCreateView, when videoView is still null.
        if (videoView == null) return;
        // Independent of the flags above, every visible hint resumes the player and every hidden
        // hint pauses it.
        if (visible) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    private void playIfVisible() {
        // Both conditions are needed: the view must exist and the fragment must be visible,
        // whichever of the two lifecycle paths arrives last.
        if (viewCreated && fragmentVisible) {
            videoView.start();
            playbackStarted = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the player before its view is torn down; the controller is released only if
        // initViews created one.
        videoView.stopPlayback();
        if (mediaController != null) mediaController.release();
    }

    /**
     * Looks up every view the overlay uses, wires the back and share buttons, then calls bindData,
     * which needs all these fields to be set.
     */
    private void initViews(View rootView) {
        View backButton = rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        authorIcon = (ImageView) rootView.findViewById(R.id.mfeed_video_detail_icon);
        authorNameView = (TextView) rootView.findViewById(R.id.mfeed_video_detail_name);
        createdTimeView = (TextView) rootView.findViewById(R.id.mfeed_video_detail_time);
        followButton = (TextView) rootView.findViewById(R.id.mfeed_video_detail_attention);
        titleView = (TextView) rootView.findViewById(R.id.feed_detail_title);
        contentView = (TextView) rootView.findViewById(R.id.feed_detail_desc);
        videoView = (PLVideoTextureView) rootView.findViewById(R.id.PLVideoTextureView);
        likeView = (TextView) rootView.findViewById(R.id.mfeed_like);
        shopIcon = (ImageView) rootView.findViewById(R.id.mfeed_shop);
        productView = (TextView) rootView.findViewById(R.id.mfeed_product);
        commentView = (TextView) rootView.findViewById(R.id.mfeed_comment);
        favorView = (TextView) rootView.findViewById(R.id.mfeed_favor);
        expandView = (TextView) rootView.findViewById(R.id.feed_content_expand);
        actionArea = rootView.findViewById(R.id.mfeed_action_area);
        // Clears the action bar background so it sits directly over the video.
        actionArea.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        contentArea = rootView.findViewById(R.id.feed_content_area);
        View toolbarShare = rootView.findViewById(R.id.toolbar_share);
        toolbarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the post's web link from the host base URL; when a user is logged in
                // their id is appended, e.g. post 42 and user 7 give base +
                // "/feed/detail/42?uid=7".
                String baseShareUrl = HostUtil.getBaseUrl(context) + "/feed/detail/" + postDetail.getObjectId();
                String shareUrl = baseShareUrl;
                if (!TextUtils.isEmpty(currentUserId)) {
                    shareUrl = shareUrl + "?uid=" + currentUserId;
                }
                String coverImage = null;
                // Requires the post to have at least one video; an empty cover string leaves
                // coverImage null rather than passing an empty URL.
                if (!TextUtils.isEmpty(postDetail.getVideos().get(0).getCover())) {
                    coverImage = postDetail.getVideos().get(0).getCover();
                }
                HostUtil.share(context, new ShareContent.Builder()
                        .title(postDetail.getTitle())
                        .desc(postDetail.getContent())
                        .picUrl(coverImage)
                        .shareUrl(shareUrl)
                        .circleShare(false)
                        .miniProgramPath("")
                        .copyToShare(true)
                        .build());
            }
        });
        playPauseButton = (ImageButton) rootView.findViewById(R.id.mlive_playback_pause);
        playedTimeView = (TextView) rootView.findViewById(R.id.mlive_playback_played_time);
        deleteButton = rootView.findViewById(R.id.mfeed_detail_delete);
        progressBar = (SeekBar) rootView.findViewById(R.id.mlive_playback_seekbar);
        locationArea = rootView.findViewById(R.id.rl_location);
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        keyboardMarginCell = rootView.findViewById(R.id.keyboard_margin_cell);
        contentBgView = rootView.findViewById(R.id.content_bg);
        bindData();
    }

    private void bindData() {
        // The author id is converted to a string to compare with the stored user id; the author
        // sees a delete button, everyone else sees the follow button.
        if (String.valueOf(postDetail.getAuthorId()).equals(UserManager.getInstance().getUserId(context))) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.activity_circle_del_dialog_message)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion happens only after the dialog's positive button;
                                    // the negative button just dismisses it.
                                    FeedService.getInstance().deletePost(postDetail.getObjectId(),
                                            new ResponseHandler.ResultCallback<ResponseBody>() {
                                                @Override
                                                public void onSuccess(ResponseBody responseBody) {
                                                    ToastUtils2.showToast(context, R.string.activity_post_detail_delete_forward_reply);
                                                    // On success the static needsRefresh flag and an
                                                    // EventBus FEED event tell other screens the feed
                                                    // changed, then the host activity closes.
                                                    FeedSubjectFragment.needsRefresh = true;
                                                    EventBus.getDefault().post(new AMEvent.FEED());
                                                    getActivity().finish();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    ToastUtils2.showError(context, e);
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        } else {
            followButton.setVisibility(View.VISIBLE);
            // The button is restyled only when already following; otherwise it keeps its layout
            // appearance.
            if (postDetail.isFollow()) {
                FollowButtonStyle.show(followButton, true);
            }
        }
        // Requests a 45 by 45 resized avatar and crops it to a circle; the head placeholder also
        // serves as the error image.
        ImageLoader2.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, postDetail.getAuthorIcon(), 45, 45))
                .placeholder(R.mipmap.ic_timeline_head)
                .error(R.mipmap.ic_timeline_head)
                .circleCrop()
                .into(authorIcon);
        authorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserHomeActivity.class).putExtra("user_id", postDetail.getAuthorId()));
            }
        });
        authorNameView.setText(postDetail.getAuthorName());
        createdTimeView.setText(TimeFormatter.format(context, postDetail.getCreatedAt()));

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login and nothing is requested.
                if (!checkLogin()) return;
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // The model is flipped only after the server accepts, so
                        // postDetail.isFollow() keeps the last confirmed state.
                        if (postDetail.isFollow()) {
                            postDetail.setFollow(false);
                        } else {
                            postDetail.setFollow(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The button was restyled before the request, so on failure it is restored
                        // from the unchanged model.
                        ToastUtils2.showToast(context, R.string.mfeed_user_detail_like_failed);
                        FollowButtonStyle.show(followButton, postDetail.isFollow());
                    }
                };
                // The button changes style optimistically before the request; the callback then
                // confirms or reverts it.
                if (postDetail.isFollow()) {
                    FollowButtonStyle.show(followButton, false);
                    FeedService.getInstance().unfollowUser(String.valueOf(postDetail.getAuthorId()), callback);
                } else {
                    FollowButtonStyle.show(followButton, true);
                    FeedService.getInstance().followUser(String.valueOf(postDetail.getAuthorId()), callback);
                }
            }
        });

        titleView.setText(postDetail.getTitle());
        contentView.setText(postDetail.getContent());
        // Posted so it runs after layout, when getLayout and getLineCount reflect the rendered
        // text.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Counts characters cut off on the last visible line; with no layout yet the count
                // is taken as zero.
                int ellipsisCount = (contentView.getLayout() != null) ? contentView.getLayout().getEllipsisCount(contentView.getLineCount() - 1) : 0;
                // The expand link appears only when the text fills exactly two lines and is either
                // truncated or differs from the title.
                if (contentView.getLineCount() == 2
                        && (ellipsisCount > 0 || !contentView.getText().toString().equals(postDetail.getTitle()))) {
                    expandView.setVisibility(View.VISIBLE);
                } else {
                    expandView.setVisibility(View.GONE);
                }
            }
        });

        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A max of 2 lines means collapsed; expanding lifts the limit to 1000 lines and
                // darkens the background behind the text, collapsing restores both.
                if (TextViewCompat.getMaxLines(contentView) == 2) {
                    contentView.setMaxLines(1000);
                    expandView.setText(R.string.pro_collapse_text);
                    contentBgView.setBackgroundColor(context.getResources().getColor(R.color.black_30));
                } else {
                    contentView.setMaxLines(2);
                    expandView.setText(R.string.pro_expand_text);
                    contentBgView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                }
            }
        });

        // An empty address hides the location row, so the click handler below always has a
        // non-empty address.
        if (TextUtils.isEmpty(postDetail.getAddress())) {
            locationArea.setVisibility(View.GONE);
        } else {
            locationArea.setVisibility(View.VISIBLE);
            locationView.setText(postDetail.getAddress());
            locationArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String distance = "";
                    String address = postDetail.getAddress();
                    PostDetail.Location coordinates = postDetail.getLocation();
                    double latitude = 0;
                    double longitude = 0;
                    // Without coordinates the map opens with latitude and longitude of zero.
                    if (coordinates != null) {
                        latitude = coordinates.getLatitude();
                        longitude = coordinates.getLongitude();
                    }
                    // The part after the first "·" becomes the distance text and every "·" is
                    // removed from the address; e.g. "A·B" gives distance "B" and address "AB",
                    // while "A·" yields only "A" so distance stays empty.
                    if (address.contains("·")) {
                        String[] addressStr = address.split("·");
                        if (addressStr.length > 1) {
                            distance = addressStr[1];
                        }
                        address = address.replace("·", "");
                    }
                    String location = distance;
                    // The distance string is passed as both of the first two arguments.
                    MapNaviActivity.start(context, location, location, address, true, latitude, longitude);
                }
            });
        }

        // The product link is shown if either product kind exists; on click a regular product is
        // preferred over a mall product.
        if (postDetail.getMallProduct() != null || postDetail.getProduct() != null) {
            productView.setVisibility(View.VISIBLE);
            productView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postDetail.getProduct() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("id", String.valueOf(postDetail.getProduct().getId()));
                        // The target is chosen by a URI whose scheme is the app_id string, so an
                        // activity that declares that scheme and host must handle it.
                        intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.product.detail")));
                        context.startActivity(intent);
                    } else {
                        ProductNavigator.openMallProduct(context, String.valueOf(postDetail.getMallProduct().getId()));
                    }
                }
            });
        }
        // A shop with a null or empty object id leaves the shop icon hidden.
        if (postDetail.getBusinessShop() != null && !TextUtils.isEmpty(postDetail.getBusinessShop().getObjectId())) {
            shopIcon.setVisibility(View.VISIBLE);
            shopIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception from starting the shop screen, such as no activity matching
                    // the URI and action, is caught and only printed.
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.business.shop")));
                        intent.setAction("ixdelin.action.goto");
                        intent.putExtra("id", postDetail.getBusinessShop().getObjectId());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        likeView.setText(CountFormatter.format(postDetail.getLikeCount()));
        // The liked icon is set only for liked posts; otherwise the layout's default drawable
        // stays.
        if (postDetail.isLike()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
        }
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) return;
                // Captures the state the user asked for, so a success that finds the model already
                // in that state does nothing.
                final boolean like = !postDetail.isLike();
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // Otherwise the model flips and the count moves by one; e.g. 10 likes, not
                        // liked, tap, success gives liked with 11.
                        if (postDetail.isLike() == like) return;
                        if (postDetail.isLike()) {
                            postDetail.setLike(false);
                            postDetail.setLikeCount(postDetail.getLikeCount() - 1);
                        } else {
                            postDetail.setLike(true);
                            postDetail.setLikeCount(postDetail.getLikeCount() + 1);
                        }
                        likeView.setText(CountFormatter.format(postDetail.getLikeCount()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The icon was switched before the request, so it is reset to match the
                        // unchanged model.
                        ToastUtils2.showToast(context, R.string.mfeed_user_detail_like_failed);
                        if (postDetail.isLike()) {
                            likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
                        } else {
                            likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_unlike, 0, 0, 0);
                        }
                    }
                };
                // The icon flips optimistically before the request goes out; the count changes
                // only on success.
                if (postDetail.isLike()) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_unlike, 0, 0, 0);
                    FeedService.getInstance().unlikePost(postDetail.getObjectId(), callback);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_like, 0, 0, 0);
                    FeedService.getInstance().likePost(postDetail.getObjectId(), callback);
                }
            }
        });
        commentView.setText(CountFormatter.format(postDetail.getCommentCount()));
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments load only when the host is DetailVideoScrollActivity; in any other host
                // the tap does nothing.
                if (context instanceof DetailVideoScrollActivity) {
                    ((DetailVideoScrollActivity) context).loadComments(postDetail, new DetailVideoScrollActivity.CommentCallback() {
                        @Override
                        public void onCommentSent() {
                            // Rereads the comment count from postDetail after a comment is sent.
                            commentView.setText(CountFormatter.format(postDetail.getCommentCount()));
                        }
                    });
                }
            }
        });
        favorView.setText(CountFormatter.format(postDetail.getFavoriteCount()));
        if (postDetail.isFavorite()) {
            favorView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
        }
        favorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) return;
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // Unlike the like handler there is no target-state check; each success
                        // flips the favorite flag and moves the count by one.
                        if (postDetail.isFavorite()) {
                            postDetail.setFavorite(false);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() - 1);
                        } else {
                            postDetail.setFavorite(true);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() + 1);
                        }
                        favorView.setText(CountFormatter.format(postDetail.getFavoriteCount()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(context, R.string.mfeed_user_detail_like_failed);
                        // Restores the icon from the model, which still holds the state from
                        // before the tap.
                        if (postDetail.isFavorite()) {
                            favorView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
                        } else {
                            favorView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_uncollection, 0, 0, 0);
                        }
                    }
                };
                // Same optimistic pattern as likes: the icon changes first and the model only on
                // success.
                if (postDetail.isFavorite()) {
                    favorView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_uncollection, 0, 0, 0);
                    FeedService.getInstance().unfavoritePost(postDetail.getObjectId(), callback);
                } else {
                    favorView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_information_details_collection, 0, 0, 0);
                    FeedService.getInstance().favoritePost(postDetail.getObjectId(), callback);
                }
            }
        });
        videoView.setDisplayAspectRatio(2);
        // The controller drives the seek bar and elapsed-time label; toggleControls and
        // onVideoSizeChanged query and hide it.
        mediaController = new VideoMediaController(progressBar, playedTimeView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
                // loop playback
                videoView.start();
            }
        });
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                ToastUtils2.log("=========onPrepared=====" + preparedTime);
            }
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                ToastUtils2.log("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                switch (what) {
                    case PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        ToastUtils2.log("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                        // Rotation events are the only info handled; the rotation is stored for
                        // the next size fit.
                        videoRotation = extra;
                        // counter-rotate the display so the video appears upright
                        if (videoRotation != 0) {
                            // Rotating the display by the complement cancels the stream rotation,
                            // e.g. a reported 90 becomes a display orientation of 270.
                            videoView.setDisplayOrientation(360 - videoRotation);
                        }
                }
            }
        });
        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                ToastUtils2.log("=========setOnVideoSizeChangedListener=====i:" + videoWidth + "=====i1" + videoHeight);
                // Size callbacks before a controller exists are ignored.
                if (mediaController == null) return;
                if (sizeAdjusted) {
                    mediaController.hide();
                    playPauseButton.setVisibility(View.GONE);
                    return;
                }
                // The screen size from onCreate bounds the result, so the video fills one screen
                // dimension and fits inside the other.
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                ToastUtils2.log("=========setOnVideoSizeChangedListener=====width:" + width + "=====height" + height);
                // fit the video into the screen keeping its aspect ratio, swapping sides when rotated by 90/270
                int widthNew;
                int heightNew;
                // For 90 or 270 degrees the video's sides are swapped; e.g. a 1280x720 video on a
                // 1080x1920 screen gives 720*1920 = 1280*1080, not greater, so the else branch
                // yields 1080 wide and 1920 high.
                if (videoRotation % 180 != 0) {
                    if (videoHeight * height > videoWidth * width) {
                        heightNew = width * videoWidth / videoHeight;
                        widthNew = width;
                    } else {
                        heightNew = height;
                        widthNew = height * videoHeight / videoWidth;
                    }
                } else {
                    // Unrotated, a wider-than-screen video is width-bound; e.g. 1280x720 on
                    // 1080x1920: 1280*1920 > 720*1080, so width 1080 and height 1080*720/1280 =
                    // 607 after integer division. Both video dimensions must be non-zero, since
                    // each branch divides by one.
                    if (videoWidth * height > videoHeight * width) {
                        heightNew = width * videoHeight / videoWidth;
                        widthNew = width;
                    } else {
                        heightNew = height;
                        widthNew = height * videoWidth / videoHeight;
                    }
                }
                // The cast requires the video view's parent to be a RelativeLayout.
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                ((RelativeLayout.LayoutParams) lp).width = widthNew;
                ((RelativeLayout.LayoutParams) lp).height = heightNew;
                videoView.setLayoutParams(lp);
                ToastUtils2.log("=========setOnVideoSizeChangedListener=====newWidth:" + widthNew + "=====newHeight" + heightNew);
                // Marks the fit as done so later size callbacks only hide the controls.
                sizeAdjusted = true;
            }
        });
        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                ToastUtils2.log("=========setOnErrorListener======i:" + errorCode);
                // Returning false reports the error as unhandled to the player.
                return false;
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon set after pausing or starting is chosen by the current player state,
                // not by a separate flag.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.mipmap.ic_information_suspended);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.mipmap.ic_information_play);
                }
            }
        });
        // Plays only the first video; the post must have at least one.
        videoView.setVideoPath(postDetail.getVideos().get(0).getUrl());
        videoView.getTextureView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the down event toggles, so one tap switches the overlay once; returning
                // false leaves the event unconsumed for other touch handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                }
                return false;
            }
        });
        // A spacer is shown at the bottom when AppInfo reports the device needs one.
        if (AppInfo.needsKeyboardMargin(context)) {
            keyboardMarginCell.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts on the controller's showing state: when it is showing, the player controls are hidden
     * and the post overlay returns; otherwise the controls appear and the overlay is hidden.
     */
    private void toggleControls() {
        if (mediaController == null) return;
        if (mediaController.isShowing()) {
            playPauseButton.setVisibility(View.GONE);
            playedTimeView.setVisibility(View.GONE);
            // A transparent thumb keeps the seek bar visible as a plain progress line while
            // controls are hidden.
            progressBar.setThumb(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionArea.setVisibility(View.VISIBLE);
            contentArea.setVisibility(View.VISIBLE);
            authorIcon.setVisibility(View.VISIBLE);
            createdTimeView.setVisibility(View.VISIBLE);
            authorNameView.setVisibility(View.VISIBLE);
            // The follow button comes back only for posts the user does not own, matching the
            // choice made in bindData.
            if (deleteButton.getVisibility() == View.VISIBLE) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            // an expanded description is collapsed first instead of showing the controls
            if (expandView.getText().equals(getString(R.string.pro_collapse_text))) {
                // performClick runs the expand handler, which collapses the text; the controls are
                // not shown on this tap.
                expandView.performClick();
                return;
            }
            playPauseButton.setVisibility(View.VISIBLE);
            playedTimeView.setVisibility(View.VISIBLE);
            // Restores the visible thumb so the seek bar can be dragged while controls are shown.
            progressBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
            progressBar.invalidate();
            actionArea.setVisibility(View.GONE);
            contentArea.setVisibility(View.GONE);
            authorIcon.setVisibility(View.GONE);
            createdTimeView.setVisibility(View.GONE);
            authorNameView.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the user id fresh each time; an empty id opens login and returns false so callers stop
     * before any request.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
            LoginNavigator.startLogin(context);
            return false;
        }
        return true;
    }
}
