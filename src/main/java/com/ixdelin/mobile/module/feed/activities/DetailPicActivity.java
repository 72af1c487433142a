/*
 * Shows one feed post with a swipeable image pager above a comment list, and handles like,
 * favorite, share, delete and comment actions for it. onCreate reads the screen metrics, wires the
 * toolbar and views, and starts loading the post by the id in the "intent_key_post_id" extra. Each
 * successful load replaces postDetail and rebuilds the whole UI in showPostDetail, so every click
 * handler that reads postDetail works only after the first load. Comment submission uses
 * replyParentId and replyTargetId, which CommentAdapter's reply callback sets before it opens the
 * input through commentText. onResume reloads the post once the user becomes logged in.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.CommentAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;
import com.ixdelin.mobile.module.feed.fragments.FeedSubjectFragment;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Views and state such as inputEdit, inputArea, uploadedImages and commentContentLayout are not
 * declared here, so they come from BaseCommentActivity.
 */
@Deprecated
public class DetailPicActivity extends BaseCommentActivity {
    /**
     * Null until the first load succeeds; the share click checks for this, but other handlers
     * exist only after showPostDetail has run.
     */
    private PostDetail postDetail;
    /**
     * Copies of the post's images, sized against the screen width; both the pager adapter and the
     * page transformer index into this list.
     */
    private ArrayList<Image> imageList;
    private PagerAdapter pagerAdapter;
    private CommentAdapter detailAdapter;
    private ViewPager picPager;
    private RecyclerView recyclerView;
    private TextView pageIndexText;
    private TextView likeText;
    private TextView commentText;
    private TextView favorText;
    private View actionArea;
    private View deleteView;
    /**
     * Filled in onCreate before any load starts; showPostDetail needs widthPixels and heightPixels
     * for image sizing and for the pager height limits.
     */
    private DisplayMetrics displayMetrics;
    private String userId;
    /**
     * Blocks a second submitComment while a request is running; both the success and error
     * callbacks clear it.
     */
    private boolean sending;
    /**
     * Both reply ids are null for a top-level comment; onReply sets them, and only a successful
     * submit clears them again.
     */
    private String replyParentId;
    private String replyTargetId;
    /**
     * Set by the first page the adapter builds so that the pager's initial size is applied once;
     * after that only the page transformer resizes it.
     */
    private boolean pagerSizeApplied;

    private CollapsingToolbarLayout collapsingToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // initEmojiViews runs after the metrics are read, so the load it starts always finds
        // displayMetrics set.
        initEmojiViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mfeed_activity_detail_pic;
    }

    /**
     * Shared by the comment counter and by the adapter's reply callback, which calls performClick
     * on commentText; a logged-out user stops here and any reply ids already set stay in place.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ensureLoggedIn()) {
                return;
            }
            actionArea.setVisibility(View.GONE);
            inputArea.setVisibility(View.VISIBLE);
            onInputTouched();
        }
    };

    @Override
    protected void submitComment() {
        // A tap while a request is running is ignored rather than queued.
        if (sending) {
            return;
        }
        sending = true;
        // An empty uploadedImages list is sent as null instead of an empty list.
        FeedService.getInstance().postComment(postDetail.getObjectId(), replyParentId, replyTargetId, inputEdit.getText().toString(), uploadedImages.size() == 0 ? null : uploadedImages, new ResponseHandler.ResultCallback<Comment>() {
            @Override
            public void onSuccess(Comment result) {
                hideEmojiArea();
                inputEdit.setText("");
                // An audit status of 1 only shows a notice; nothing is added to the list and no
                // counter changes.
                if (result.getAuditStatus() == 1) {
                    ToastUtils2.show(DetailPicActivity.this, R.string.mfeed_activity_post_audit_status);
                } else {
                    // With no parent id the result is a new top-level comment, so it is put at the
                    // head of the list and the whole adapter is refreshed.
                    if (TextUtils.isEmpty(replyParentId)) {
                        postDetail.getComments().add(0, result);
                        postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                        detailAdapter.notifyDataSetChanged();
                    } else {
                        if (TextUtils.isEmpty(replyTargetId)) {
                            // The parent is found by comparing the result's comment id with each
                            // top-level comment's object id; if none matches, the reply count, the
                            // total count and the list all stay unchanged.
                            for (Comment c : postDetail.getComments()) {
                                if (result.getCommentId().equals(c.getObjectId())) {
                                    c.getReplys().add(result);
                                    c.setReplyCount(c.getReplyCount() + 1);
                                    postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                    // The adapter position is the list index plus 2; for example
                                    // the comment at index 3 is refreshed at position 5.
                                    detailAdapter.notifyItemChanged(postDetail.getComments().indexOf(c) + 2);
                                    break;
                                }
                            }
                        } else {
                            // A reply to another reply is matched the same way, through the
                            // top-level comment id carried in the result.
                            for (Comment c : postDetail.getComments()) {
                                if (result.getCommentId().equals(c.getObjectId())) {
                                    c.getReplys().add(result);
                                    c.setReplyCount(c.getReplyCount() + 1);
                                    postDetail.setCommentCount(postDetail.getCommentCount() + 1);
                                    detailAdapter.notifyItemChanged(postDetail.getComments().indexOf(c) + 2);
                                    break;
                                }
                            }
                        }
                    }
                }
                sending = false;
                replyParentId = null;
                replyTargetId = null;
                resetCommentInput();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(DetailPicActivity.this, e);
                sending = false;
                resetCommentInput();
            }
        });
    }

    private void initEmojiViews() {
        // Views must be bound before the load starts, because its callback writes into them.
        setupToolbar();
        bindViews();
        loadPostDetail(getIntent().getStringExtra("intent_key_post_id"));
    }

    /**
     * 初始化toolBar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) commentContentLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        collapsingToolbar = (CollapsingToolbarLayout) commentContentLayout.findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.setTitle("");
        // A transparent expanded title plus an empty title string means the collapsing toolbar
        // shows no title text in either state.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.navigation_bar_tab_fc));
    }

    private void bindViews() {
        picPager = (ViewPager) commentContentLayout.findViewById(R.id.feed_pics_detail);
        pageIndexText = (TextView) commentContentLayout.findViewById(R.id.feed_pics_no);
        recyclerView = (RecyclerView) commentContentLayout.findViewById(R.id.feed_pics_recyclerView);
        likeText = (TextView) commentContentLayout.findViewById(R.id.mfeed_like);
        commentText = (TextView) commentContentLayout.findViewById(R.id.mfeed_comment);
        favorText = (TextView) commentContentLayout.findViewById(R.id.mfeed_favor);
        actionArea = commentContentLayout.findViewById(R.id.mfeed_action_area);
        deleteView = commentContentLayout.findViewById(R.id.toolbar_del);

        View shareView = commentContentLayout.findViewById(R.id.toolbar_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetail == null) {
                    return;
                }
                // The link uses the id from the intent rather than postDetail's object id, and
                // adds the viewer's id as a uid query parameter when one is known.
                String postId = getIntent().getStringExtra("intent_key_post_id");
                String url = HostUtil.getHost(DetailPicActivity.this) + "/feed/detail/" + postId;
                if (!TextUtils.isEmpty(userId)) {
                    url += "?uid=" + userId;
                }
                ShareContent shareContent = new ShareContent.Builder()
                        .title(postDetail.getTitle())
                        .desc(postDetail.getContent())
                        .picUrl(TextUtils.isEmpty(postDetail.getImages().get(0).url) ? null : postDetail.getImages().get(0).url)
                        .shareUrl(url)
                        .circleShare(false)
                        .miniProgramPath("/pages/feed/detail/index")
                        .copyToShare(true)
                        .build();
                HostUtil.share(DetailPicActivity.this, shareContent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no user id was known, a fresh read that now finds one triggers a reload, so the
        // post's author, like and favorite state match the logged-in user. This also happens on
        // the first resume after onCreate if the user is already logged in.
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                loadPostDetail(getIntent().getStringExtra("intent_key_post_id"));
            }
        }else {
            userId = UserManager.getInstance().getUserId(this);
        }
    }

    /**
     * An empty id sends no request; a failed request only shows a toast and leaves postDetail as
     * it was.
     */
    private void loadPostDetail(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        final int limit = 5000;
        FeedService.getInstance().loadPostDetailWithCounts(postId, 10, limit, new ResponseHandler.ResultCallback<PostDetail>() {
            @Override
            public void onSuccess(PostDetail result) {
                postDetail = result;
                showPostDetail();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(DetailPicActivity.this, e);
            }
        });
    }

    private void showPostDetail() {
        // The author id is turned into a string and compared with the current user id; only a
        // match shows the delete button.
        if (String.valueOf(postDetail.getAuthorId()).equals(UserManager.getInstance().getUserId(this))) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(DetailPicActivity.this, R.style.AppCompatAlertDialogStyle).setMessage(R.string.activity_circle_del_dialog_message).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FeedService.getInstance().deletePost(postDetail.getObjectId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody result) {
                                    // Setting needsRefresh on FeedSubjectFragment before finishing
                                    // tells that list to reload, so the deleted post disappears
                                    // from it.
                                    FeedSubjectFragment.needsRefresh = true;
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils2.show(DetailPicActivity.this, e);
                                }
                            });
                        }
                    }).setNegativeButton(R.string.dialog_cancel, null).show();
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }

        imageList = new ArrayList<>();
        for (Image image : postDetail.getImages()) {
            // Each image is rescaled for the current screen width before it is put into imageList.
            Image newImage = Image.calculatePictureSize(displayMetrics.widthPixels, image);
            imageList.add(newImage);
        }

        picPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Only the page entering from the right (position in (0, 1]) drives the resize;
                // its x offset divided by the screen width, minus 1, gives the index of the image
                // to its left.
                if(position > 0F && position <= 1F) {
                    int currentIndex = (int) (page.getX() / displayMetrics.widthPixels) - 1;
                    // 滑动时按相邻两张图片的高度插值调整ViewPager的高度
                    Image currentImage = imageList.get(currentIndex + 1);
                    Image leftImage = imageList.get(currentIndex);
                    // The height moves linearly from the left image to the incoming one. For
                    // example, with a left height of 600, an incoming height of 900 and position
                    // 0.25, gap = 300 × 0.75 = 225, which gives 825.
                    float gap = (currentImage.scaleHeight - leftImage.scaleHeight) * (1F - position);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picPager.getLayoutParams();
                    params.width = leftImage.scaleWidth;
                    // The result is clamped to between a quarter and two thirds of the screen
                    // height; on a 1920 px screen that is 480 to 1280, so a height of 825 is kept.
                    params.height = Math.min(Math.max((int) (leftImage.scaleHeight + gap),
                            displayMetrics.heightPixels * 1 / 4), displayMetrics.heightPixels * 2 / 3);
                    picPager.setLayoutParams(params);
                    picPager.requestLayout();
                }
            }
        });

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(DetailPicActivity.this);
                imageView.setTag(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A software layer is set on every page view before its image starts loading.
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                String url = imageList.get(position).url;
                ImageLoader2.with(DetailPicActivity.this).load(ImageUrlUtils.getUrl(DetailPicActivity.this, url, -1, 0)).placeholder(R.drawable.def_item_details).cache(true).error(R.drawable.def_item_details).into(imageView);

                // The view must be added before its layout params are touched, because a new
                // ImageView has none until the container gives it some.
                container.addView(imageView);
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = height;
                imageView.getLayoutParams().width = width;

                if (!pagerSizeApplied) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picPager.getLayoutParams();
                    params.width = imageList.get(position).scaleWidth;
                    // The same quarter-to-two-thirds clamp as the transformer, applied to the
                    // first page built so the pager has a size before any swipe.
                    params.height = Math.min(Math.max(imageList.get(position).scaleHeight, displayMetrics.heightPixels * 1 / 4), displayMetrics.heightPixels * 2 / 3);
                    picPager.setLayoutParams(params);
                    pagerSizeApplied = true;
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        picPager.setAdapter(pagerAdapter);
        picPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based; selecting position 2 of 5 images shows "3/5".
                pageIndexText.setText((position + 1) + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A reply tap stores the target ids and then acts as a tap on the comment counter, so the
        // login check and the input display stay in one place.
        detailAdapter = new CommentAdapter(this, postDetail, true, new CommentAdapter.OnReplyListener() {
            @Override
            public void onReply(String parentId, String targetId) {
                replyParentId = parentId;
                replyTargetId = targetId;
                commentText.performClick();
            }
        });
        recyclerView.setAdapter(detailAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        pagerAdapter.notifyDataSetChanged();

        // Sets the counter before any page is selected, because onPageSelected does not fire for
        // the starting page.
        pageIndexText.setText((picPager.getCurrentItem() + 1) + "/" + imageList.size());

        likeText.setText(CountFormatter.format(postDetail.getLikeCount()));
        if (postDetail.isLike()) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_like, 0, 0, 0);
        }
        likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn()) {
                    return;
                }
                // like is the state this tap asks for, captured before the request; the icon
                // changes at once, but the model and count change only on success.
                final boolean like = !postDetail.isLike();
                ResponseHandler.ResultCallback<ResponseBody> resultCallback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // On success the current state is toggled and the count moves by one in
                        // the same direction, unless an earlier tap's success already did so.
                        if (postDetail.isLike() == like) return;
                        if (postDetail.isLike()) {
                            postDetail.setLike(false);
                            postDetail.setLikeCount(postDetail.getLikeCount() - 1);
                        } else {
                            postDetail.setLike(true);
                            postDetail.setLikeCount(postDetail.getLikeCount() + 1);
                        }
                        likeText.setText(CountFormatter.format(postDetail.getLikeCount()));
                        // Position 0 of the comment adapter is refreshed so that it shows the new
                        // like state and count.
                        detailAdapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.show(DetailPicActivity.this, R.string.mfeed_user_detail_like_failed);
                        // On failure the model was never changed, so the icon is rebuilt from
                        // postDetail's current state to undo the early switch.
                        if (postDetail.isLike()) {
                            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_like, 0, 0, 0);
                        } else {
                            likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_unlike, 0, 0, 0);
                        }
                    }
                };
                if (postDetail.isLike()) {
                    likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_unlike, 0, 0, 0);
                    FeedService.getInstance().unlikePost(postDetail.getObjectId(), resultCallback);
                } else {
                    likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_like, 0, 0, 0);
                    FeedService.getInstance().likePost(postDetail.getObjectId(), resultCallback);
                }
            }
        });

        commentText.setText(CountFormatter.format(postDetail.getCommentCount()));
        commentText.setOnClickListener(commentClickListener);

        favorText.setText(CountFormatter.format(postDetail.getFavoriteCount()));
        if (postDetail.isFavorite()) {
            favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_collection, 0, 0, 0);
        }
        favorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn()) {
                    return;
                }
                ResponseHandler.ResultCallback<ResponseBody> resultCallback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // Unlike the like handler, each successful response flips the favorite
                        // state and moves the count by one in that direction, with no check of the
                        // state that was requested.
                        if (postDetail.isFavorite()) {
                            postDetail.setFavorite(false);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() - 1);
                        } else {
                            postDetail.setFavorite(true);
                            postDetail.setFavoriteCount(postDetail.getFavoriteCount() + 1);
                        }
                        favorText.setText(CountFormatter.format(postDetail.getFavoriteCount()));
                        detailAdapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.show(DetailPicActivity.this, R.string.mfeed_user_detail_like_failed);
                        // As with likes, a failure restores the icon from the unchanged favorite
                        // state.
                        if (postDetail.isFavorite()) {
                            favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_collection, 0, 0, 0);
                        } else {
                            favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_uncollection, 0, 0, 0);
                        }
                    }
                };
                if (postDetail.isFavorite()) {
                    // The icon shows the new state before the request is sent, and the count
                    // changes only when the request succeeds.
                    favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_uncollection, 0, 0, 0);
                    FeedService.getInstance().unfavoritePost(postDetail.getObjectId(), resultCallback);
                } else {
                    favorText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_collection, 0, 0, 0);
                    FeedService.getInstance().favoritePost(postDetail.getObjectId(), resultCallback);
                }
            }
        });
    }
}
