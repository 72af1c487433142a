/*
 * Shows one CMS article with its comments and a font-size control. onCreate finds the views and
 * fills the share fields from the intent, then calls loadCms from the superclass, whose result
 * comes back through showCms to fill in the title, author, read count, date, description, HTML
 * body and tags. The first five replies load separately into a list, and each reply gets its own
 * like toggle. New comments go out through the send button. Much of the state (cms, cmsId, the
 * share fields, the count and icon views) is inherited, set here and read by superclass helpers
 * such as refreshReplyCount and refreshLikeCount.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.models.Reply;
import com.ixdelin.mobile.module.cms.widgets.ExpandableTextView;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.TagView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Reuses the superclass's comment, like, favour and share logic, and adds the WebView body, the
 * reply list and the text-zoom panel.
 */
public class ArticleViewActivity extends CmsArticleActivity {
    private TextView titleView;
    private TextView articleTitleView;
    private TextView authorView;
    private TextView createdAtView;
    private TextView readCountView;
    private WebView webView;
    private FragmentWebChromeClient chromeClient;
    private ExpandableTextView expandTextView;
    private View moreCommentView;
    private LinearLayout commentContainer;
    private LinearLayout commentList;
    private RelativeLayout fontSizeLayout;
    private SeekBar fontSizeSeekBar;
    /**
     * True while a postReply request is in flight, so repeated taps on send cannot post the same
     * comment twice. Both the success and the error callback clear it.
     */
    private boolean commentPosting;
    private TagView tagView;
    private Toolbar toolbar;
    private View commentSendArea;
    private View commentShowArea;
    /**
     * Holds this activity, set first in initData so that the listeners and callbacks below can use
     * it as their Context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: initData (which runs initViews) must find the views before
        // loadCms, because showCms writes into them. initCommentList then starts the separate
        // reply request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcms_activity_article_view);
        initData();
        loadCms();
        initCommentList();
    }

    /**
     * Fills the inherited fields the superclass needs before any load: the icon resources for the
     * unliked and unfavoured states, the current user id and the article id. Title, description
     * and image from the intent are only first values, since showCms overwrites them once the
     * article arrives.
     */
    private void initData() {
        context = this;
        unfavoredIconRes = R.mipmap.btn_article_collect_normal;
        unlikedIconRes = R.mipmap.btn_article_like_visite;
        introducerId = UserManager.getInstance().getUserId(context);
        cmsId = getIntent().getStringExtra("id");
        shareTitle = getIntent().getStringExtra("title");
        shareDesc = getIntent().getStringExtra("desc");
        sharePicUrl = getIntent().getStringExtra("imageUrl");
        // The "?uid=" part is added only when a user id is known. For example, id "42" and user
        // "7" give base + "/article/42?uid=7", while with no user the result is base +
        // "/article/42".
        shareUrl = HostUtil.getBaseUrl(this) + "/article/" + cmsId + (TextUtils.isEmpty(introducerId) ? "" : "?uid=" + introducerId);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * Binds the toolbar, the header views, the WebView, the bottom action bar, the font-size panel
     * and the comment areas. The activity itself is the click listener for more, share, like,
     * comment, favour and the comment section, and onClick passes these to the superclass first.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activity_article_view_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.findViewById(R.id.more).setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.findViewById(R.id.share).setOnClickListener(this);
        articleTitleView = (TextView) findViewById(R.id.article_title);
        authorView = (TextView) findViewById(R.id.article_author);
        createdAtView = (TextView) findViewById(R.id.article_created_at);
        readCountView = (TextView) findViewById(R.id.article_read_count);
        tagView = (TagView) findViewById(R.id.article_tags);
        expandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        webView = (WebView) findViewById(R.id.webview);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        countdownView = (TextView) findViewById(R.id.tv_timer);
        // The countdown view is found for the superclass but hidden here.
        countdownView.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);

        // 提高webview渲染的优先级
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        // 设置WebView是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 关闭webview中缓存
        webSettings.setAppCacheEnabled(false);
        // 是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 关闭地理定位
        webSettings.setGeolocationEnabled(false);
        // 设置WebView加载页面不需要获取焦点
        webSettings.setNeedInitialFocus(false);
        // 不保存表单数据
        webSettings.setSaveFormData(false);
        // Custom client: it restyles the loaded body, sends link taps to the app's router instead
        // of the WebView, and asks the user about SSL errors.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load and sets a 4% body margin. The trailing "void 0"
                // makes the javascript: URL evaluate to undefined, so the WebView keeps the
                // current document instead of replacing it with the script's result.
                webView.loadUrl("javascript:document.body.style.margin=\"4%\"; void 0");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating itself. Each link opens through
                // UrlRouter with the loaded article's title, so this relies on cms having been set
                // by the time a link is tapped.
                UrlRouter.openUrl(context, url, cms.getTitle());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both dialog buttons call handler.cancel(), so the failing load stops whichever
                // button the user picks. The dialog only informs the user.
                AlertDialog.Builder builder = new AlertDialog.Builder(ArticleViewActivity.this);
                builder.setMessage(context.getString(R.string.ssl_error));
                builder.setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });
        initWebView();

        bottomLayout = (RelativeLayout) findViewById(R.id.article_like_layout);
        likeCountView = (TextView) findViewById(R.id.article_like_tv);
        likeIconView = (ImageView) findViewById(R.id.article_like);
        commentLayout = (RelativeLayout) findViewById(R.id.article_comment_layout);
        // The comment layout and the comment section start INVISIBLE, so they keep their space in
        // the layout, and they still get the shared click listener.
        commentLayout.setVisibility(View.INVISIBLE);
        replyCountView = (TextView) findViewById(R.id.article_comment_tv);
        favorIconView = (ImageView) findViewById(R.id.article_favor);
        bottomLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.article_favor_layout).setOnClickListener(this);

        fontSizeLayout = (RelativeLayout) findViewById(R.id.change_font_size_layout);
        fontSizeSeekBar = (SeekBar) findViewById(R.id.seekbar);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the zoom on every progress change, including changes made in code, so
                // the text resizes while the thumb is dragged.
                setWebTextZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Once the user lets go of the thumb, the panel collapses from 48dp to 0 and fades
                // out.
                animateFontSizeLayout(1.0f, 0.0f, PriceFormatter.dpToPx(context, 48), 0);
            }
        });
        commentShowArea = findViewById(R.id.comment_show_area);
        commentSendArea = findViewById(R.id.comment_send_area);
        commentSection = findViewById(R.id.mcms_comment);
        commentSection.setVisibility(View.INVISIBLE);
        commentSection.setOnClickListener(this);
    }

    /**
     * The chrome client takes the activity so it can use activity results, which onActivityResult
     * forwards to it for every request except the reply refresh.
     */
    private void initWebView() {
        chromeClient = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Maps SeekBar progress to a WebView text-zoom percent with a floor of 50. The "* 100 / 100"
     * leaves progress unchanged, so progress 0 gives 50%, progress 50 gives 100% and progress 100
     * gives 150%. The top of the range depends on the SeekBar's max in the layout.
     */
    private void setWebTextZoom(int progress) {
        final int minZoom = 50;
        int current = progress * 100 / 100 + minZoom;
        webView.getSettings().setTextZoom(current);
    }

    /**
     * Hides "more comments" until the reply response shows there are more than one page, then
     * starts the first load.
     */
    private void initCommentList() {
        commentContainer = (LinearLayout) findViewById(R.id.mcms_comment_contain);
        commentList = (LinearLayout) findViewById(R.id.ll_comment);
        moreCommentView = findViewById(R.id.mcms_get_moare_comment);
        moreCommentView.setOnClickListener(this);
        moreCommentView.setVisibility(View.GONE);
        loadReplies();
    }

    /**
     * Asks for page 0 with 5 replies, passing the sort string as given, and inflates one row per
     * result into commentList. The method only appends rows, so callers that reload must clear the
     * list first, as reloadReplies does.
     */
    private void loadReplies() {
        final String userId = UserManager.getInstance().getUserId(context);
        CmsService.getInstance().getReplyByCmsId(cmsId, userId, 0, 5, "-zanCount,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Reply>>() {
            @Override
            public void onSuccess(MaxResponse<Reply> result) {
                // A null or empty result list, or an error, hides the whole comment container
                // rather than showing an empty list.
                if (result.getResults() == null || result.getResults().size() <= 0) {
                    commentContainer.setVisibility(View.GONE);
                } else {
                    commentContainer.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    int replyCount = result.getResults().size();
                    // getCount is the server's total, not the page size. For example, a total of
                    // 12 with 5 rows shown makes "more comments" visible, while a total of 5 or
                    // fewer keeps it hidden.
                    if (result.getCount() <= 5) {
                        moreCommentView.setVisibility(View.GONE);
                    } else {
                        moreCommentView.setVisibility(View.VISIBLE);
                    }
                    // One formatter is created per response and shared by all rows. It is used
                    // only on the main-thread callback.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    for (int i = 0; i < replyCount; i++) {
                        View itemView = inflater.inflate(R.layout.mcms_item_reply, null, false);
                        ImageView iconView = (ImageView) itemView.findViewById(R.id.reply_item_icon);
                        TextView nickView = (TextView) itemView.findViewById(R.id.reply_item_name);
                        TextView contentView = (TextView) itemView.findViewById(R.id.reply_item_content);
                        TextView timeView = (TextView) itemView.findViewById(R.id.reply_item_time);
                        TextView delView = (TextView) itemView.findViewById(R.id.reply_item_del);
                        delView.setVisibility(View.GONE);
                        final TextView zanView = (TextView) itemView.findViewById(R.id.reply_item_zan);

                        final Reply reply = result.getResults().get(i);
                        ImageLoader2.with(context).load(ImageUrlUtils.buildSizedUrl(context, reply.getIco(), 45, 45)).centerCrop()
                                .placeholder(R.mipmap.ic_timeline_head).circle(true).error(R.mipmap.ic_timeline_head)
                                .into(iconView);
                        if (TextUtils.isEmpty(reply.getNickname())) {
                            nickView.setText(context.getString(R.string.common_no_nickname));
                        } else {
                            nickView.setText(reply.getNickname());
                        }
                        contentView.setText(reply.getContent());
                        // getCreatedAt is treated as epoch milliseconds by the Date constructor.
                        timeView.setText(sdf.format(new Date(reply.getCreatedAt())));
                        if (reply.isZan()){
                            zanView.setTextColor(context.getResources().getColor(R.color.bg_btn));
                            zanView.setBackgroundResource(R.drawable.bg_reply_item_zaned);
                        } else {
                            zanView.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                            zanView.setBackgroundResource(R.drawable.bg_reply_item_zan);
                        }
                        // With zero likes the label is just the like text. Otherwise the count
                        // goes in front, so 3 likes give "3" followed by the label.
                        if (reply.getZanCount() > 0) {
                            zanView.setText(reply.getZanCount() + context.getString(R.string.cms_reply_item_zan));
                        } else {
                            zanView.setText(context.getString(R.string.cms_reply_item_zan));
                        }
                        // Each row's listener keeps its own Reply, and reply.isZan() decides
                        // whether a tap unlikes or likes. The Reply object is updated only after
                        // the server succeeds, so a failed request leaves both the model and the
                        // view as they were and shows a toast.
                        zanView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (reply.isZan()) {
                                    CmsService.getInstance().postReplyUnzan(reply.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody result) {
                                            reply.setIsZan(false);
                                            reply.minusZan();
                                            zanView.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                                            zanView.setBackgroundResource(R.drawable.bg_reply_item_zan);
                                            if (reply.getZanCount() > 0) {
                                                zanView.setText(reply.getZanCount() + context.getString(R.string.cms_reply_item_zan));
                                            } else {
                                                zanView.setText(context.getString(R.string.cms_reply_item_zan));
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ToastUtils2.show(context, R.string.cms_reply_item_unzan_failed);
                                        }
                                    });
                                } else {
                                    // Only the like path checks login; a missing user id opens
                                    // login and sends no request.
                                    if (UserManager.getInstance().getUserId(context) == null) {
                                        LoginNavigator.startLogin(context);
                                    } else {
                                        CmsService.getInstance().postReplyZan(reply.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                            @Override
                                            public void onSuccess(ResponseBody result) {
                                                reply.setIsZan(true);
                                                reply.addZan();
                                                zanView.setTextColor(context.getResources().getColor(R.color.bg_btn));
                                                zanView.setBackgroundResource(R.drawable.bg_reply_item_zaned);
                                                // After a like the count is at least one, so the
                                                // count is always shown here, unlike the unlike
                                                // path, which may drop back to the bare label.
                                                zanView.setText(reply.getZanCount() + context.getString(R.string.cms_reply_item_zan));
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ToastUtils2.show(context, R.string.cms_reply_item_zan_failed);
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        commentList.addView(itemView);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                commentContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void showCms(Cms result) {
        super.showCms(result);
        shareTitle = result.getTitle();
        sharePicUrl = result.getImages() == null || result.getImages().size() <= 0 ? null : result.getImages().get(0);
        bindTitle(articleTitleView, result);
        authorView.setText(result.getAuthor());
        // The read count is shown only when the article does not ask to hide base numbers. Its
        // text is the format string filled with the click number.
        if (result.isHideBaseNumber()) {
            readCountView.setVisibility(View.GONE);
        } else {
            readCountView.setVisibility(View.VISIBLE);
            readCountView.setText(String.format(getString(R.string.activity_article_read_count), result.getClickNumber()));
        }
        createdAtView.setText(DateFormatUtils.format(result.getBegin(), "yyyy-MM-dd"));
        shareDesc = result.getDescribe();
        expandTextView.setText(result.getDescribe());

        // An empty body hides the WebView. Otherwise the "no content" placeholder is hidden and
        // the HTML is pre- and post-processed by AndroidBridge and wrapped in the adapter
        // template.
        if (TextUtils.isEmpty(result.getContent())) {
            webView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.cms_no_content).setVisibility(View.GONE);
            String newContent = String.format(getString(R.string.com_web_mobile_adapter), AndroidBridge.postprocessHtml(AndroidBridge.preprocessHtml(result.getContent())));
            // The bridge is registered as "android_bridge" before loadDataWithBaseURL, so scripts
            // in the loaded page can reach it from their first run.
            webView.addJavascriptInterface(new AndroidBridge(context), "android_bridge");
            webView.loadDataWithBaseURL("", newContent, "text/html", "UTF-8", "");
        }

        if (!TextUtils.isEmpty(result.getKey())) {
            // Spaces become commas before splitting, so "news tech,local" gives three tags. Two
            // separators in a row, such as "a  b", leave an empty label between them, and trailing
            // empty pieces are dropped by split.
            String[] strs = result.getKey().replaceAll(" ",",").split(",");
            final List<TagView.Tag> tags = new ArrayList<>();
            for (String label : strs) {
                tags.add(new TagView.Tag(label, getResources().getColor(R.color.text_color_high_light)));
            }
            tagView.setTags(tags, "");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.mcms_send_btn == id && cms != null) {
            if (UserManager.getInstance().getUserId(context) == null) {
                LoginNavigator.startLogin(context);
                return;
            }
            // commentInput and commentDialog come from the superclass. An empty input shows a hint
            // toast and sends nothing.
            String comment = commentInput.getText().toString();
            if (TextUtils.isEmpty(comment)) {
                ToastUtils2.show(ArticleViewActivity.this, getString(R.string.activity_post_reply_input_comment));
                return;
            }
            if (!commentPosting) {
                commentPosting = true;
                CmsService.getInstance().postReply(cmsId, comment, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // When the article's comments need audit, the new comment is not visible
                        // yet, so the count and list are left as they are. Otherwise the local
                        // reply count goes up by one, the badge refreshes and the first page is
                        // fetched again.
                        if (cms.isSupportCommentAudit()){
                            ToastUtils2.show(ArticleViewActivity.this, R.string.text_comment_wait_audit);
                        } else {
                            ToastUtils2.show(ArticleViewActivity.this, R.string.cms_reply_post_success);
                            cms.setReplyEnableCount(cms.getReplyEnableCount() + 1);
                            refreshReplyCount();
                            reloadReplies();
                        }
                        // The dialog closes only on success. On error it stays open with the text,
                        // so the user can retry.
                        commentDialog.dismiss();
                        commentPosting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        commentPosting = false;
                        ToastUtils2.show(ArticleViewActivity.this, R.string.cms_reply_post_failed);
                    }
                });
            }
        }
    }

    /**
     * Clears the rows before loadReplies appends, so a reload does not duplicate the list.
     */
    private void reloadReplies() {
        commentList.removeAllViews();
        loadReplies();
    }

    @Override
    protected void onMoreClick(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.menu_article_view, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (R.id.menu_report == id) {
                    hideSoftKeyboard();
                } else if (R.id.menu_font_size == id) {
                    animateFontSizeLayout(0.0f, 1.0f, 0, PriceFormatter.dpToPx(context, 48));
                } else {
                    return false;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Runs a height animation and an alpha animation together for 500 ms. The height is applied by
     * rewriting fontSizeLayout's LayoutParams on each frame. The panel is made VISIBLE at start so
     * growth can be seen, and set to GONE at the end only when collapsing (endHeight 0 or less),
     * so an opened panel stays shown.
     */
    private void animateFontSizeLayout(float startAlpha, float endAlpha, int startHeight, final int endHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = fontSizeLayout.getLayoutParams();
                params.height = currentValue;
                fontSizeLayout.setLayoutParams(params);
                //动态设置layout的高度
            }
        });
        ObjectAnimator alpha = ObjectAnimator.ofFloat(fontSizeLayout, "alpha", startAlpha, endAlpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fontSizeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // endHeight is final so this listener can read it. A cancelled animation never
                // reaches this branch, because onAnimationCancel does nothing.
                if (endHeight <= 0) {
                    fontSizeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.playTogether(alpha, animator);
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy(), after the superclass's own teardown.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: first the open comment send area (the show area comes
        // back), then an open font-size panel (it animates closed), and only then the activity.
        if (commentSendArea.getVisibility() == View.VISIBLE) {
            commentSendArea.setVisibility(View.GONE);
            commentShowArea.setVisibility(View.VISIBLE);
        } else if (fontSizeLayout.getVisibility() == View.VISIBLE) {
            animateFontSizeLayout(1.0f, 0.0f, PriceFormatter.dpToPx(context, 48), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 13 with RESULT_OK reloads the replies and fetches the article again to
        // refresh the like and reply counts. Any other pair, including request 13 with a non-OK
        // result, goes to the chrome client.
        if (13 == requestCode && resultCode == Activity.RESULT_OK) {
            reloadReplies();
            CmsService.getInstance().getCms(cmsId, new ResponseHandler.ResultCallback<Cms>() {
                @Override
                public void onSuccess(Cms result) {
                    // Only the two counts are copied into the existing cms object, so the rest of
                    // the displayed article is left unchanged. A failed fetch is ignored and the
                    // old counts stay.
                    cms.setZanCount(result.getZanCount());
                    cms.setReplyEnableCount(result.getReplyEnableCount());
                    refreshLikeCount();
                    refreshReplyCount();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } else {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
