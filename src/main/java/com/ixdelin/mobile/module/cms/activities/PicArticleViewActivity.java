/*
 * Picture-article screen built on CmsArticleActivity, which supplies the shared fields: the loaded
 * cms and its id, the share values, the like, favor and reply views, and the comment input and
 * dialog. onCreate fills those inherited fields from the intent, builds the views and calls
 * loadCms. The overridden showCms then fills the picture pager, captions and page counter from the
 * loaded article. Clicks go to the base class first; this class adds comment posting, a reduced
 * "more" menu, and a refresh of like and reply counts after a successful activity result.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.adapters.PicPagerAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class PicArticleViewActivity extends CmsArticleActivity {

    private Context context;
    private boolean isPosting;
    private TextView titleView, contentView, pageNumView;
    /**
     * The pager adapter and the page listener share this one list; it is appended to, never
     * replaced, so the adapter always sees the same instance.
     */
    private ArrayList<Cms.PicItem> picItems = new ArrayList<>();
    private PicPagerAdapter picAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag set before setContentView so the layout is drawn under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.mcms_activity_pic_article_view);

        initData();
        loadCms();
    }

    private void initData() {
        context = this;
        // These icon fields belong to the base class; this screen sets white variants for the
        // unfavored and unliked states.
        unfavoredIconRes = R.drawable.btn_article_collect_normal_white;
        unlikedIconRes = R.drawable.btn_article_like_visite_white;
        introducerId = UserManager.getInstance().getUserId(context);
        cmsId = getIntent().getStringExtra("id");
        shareTitle = getIntent().getStringExtra("title");
        shareDesc = getIntent().getStringExtra("desc");
        sharePicUrl = getIntent().getStringExtra("imageUrl");
        // For id "a1" and a signed-in user "u9" this gives host + "/article/a1?uid=u9"; with no
        // user id the query part is omitted.
        shareUrl = HostUtil.getHostUrl(this) + "/article/" + cmsId + (TextUtils.isEmpty(introducerId) ? "" : "?uid=" + introducerId);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Share and more clicks are routed to this activity's onClick, which passes every click to
        // the base class first.
        toolbar.findViewById(R.id.share).setOnClickListener(this);
        toolbar.findViewById(R.id.more).setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        bottomLayout = (RelativeLayout) findViewById(R.id.article_like_layout);
        likeCountView = (TextView) findViewById(R.id.article_like_tv);
        likeIconView = (ImageView) findViewById(R.id.article_like);
        commentLayout = (RelativeLayout) findViewById(R.id.article_comment_layout);
        // The comment count area and the comment section start hidden, and the countdown view is
        // hidden as well.
        commentLayout.setVisibility(View.INVISIBLE);
        replyCountView = (TextView) findViewById(R.id.article_comment_tv);
        favorIconView = (ImageView) findViewById(R.id.article_favor);

        bottomLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.article_favor_layout).setOnClickListener(this);
        commentSection = findViewById(R.id.mcms_comment);
        commentSection.setVisibility(View.INVISIBLE);
        commentSection.setOnClickListener(this);

        countdownView = (TextView) findViewById(R.id.tv_timer);
        countdownView.setVisibility(View.GONE);

        findViewById(R.id.mcms_comment_area).setBackgroundColor(getResources().getColor(R.color.bg_dialog));
        titleView = (TextView) findViewById(R.id.mcms_pic_title);
        contentView = (TextView) findViewById(R.id.mcms_pic_content);
        pageNumView = (TextView) findViewById(R.id.mcms_pic_no);
        viewPager = (ViewPager) findViewById(R.id.product_detail_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The article title shows only on the first picture.
                if (position == 0) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                // The caption follows the selected picture, and the counter is one-based: the
                // third of five pictures shows "3/5".
                contentView.setText(picItems.get(position).getDescribe());
                pageNumView.setText((position + 1) + "/" + picItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        picAdapter = new PicPagerAdapter(this, picItems);
        viewPager.setAdapter(picAdapter);
    }

    @Override
    protected void showCms(Cms cms) {
        super.showCms(cms);
        favorIconView.setSelected(cms.isEnshrine());
        if (cms.isEnshrine()) {
            favorIconView.setImageResource(R.drawable.btn_article_collect_selected);
        }
        likeCountView.setSelected(cms.isZan());
        if (cms.isZan()) {
            likeIconView.setImageResource(R.drawable.btn_article_like_visited);
        }

        // An article with no pictures gets one blank placeholder item, so the pager has a page and
        // picItems.get(0) below has an element to read.
        if (cms.getPicContent() != null && cms.getPicContent().size() > 0) {
            picItems.addAll(cms.getPicContent());
        } else {
            Cms.PicItem item = new Cms.PicItem();
            item.setPic("");
            item.setDescribe("");
            picItems.add(item);
        }
        picAdapter.notifyDataSetChanged();

        bindTitle(titleView, cms);
        contentView.setText(picItems.get(0).getDescribe());
        pageNumView.setText("1/" + picItems.size());

        // The share title and image are replaced with the loaded article's values; shareUrl keeps
        // the value built in initData.
        shareTitle = cms.getTitle();
        sharePicUrl = cms.getImg();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the send button is handled here; every other id is left to the base class call
        // above.
        if (R.id.mcms_send_btn == id) {
            if (cms == null) {
                return;
            }
            // A missing user id sends the user to login instead of posting.
            if (UserManager.getInstance().getUserId(context) == null) {
                LoginNavigator.navigateToLogin(context);
                return;
            }
            String inputText = commentInput.getText().toString();
            if (TextUtils.isEmpty(inputText)) {
                ToastUtils2.showToast(this, getString(R.string.activity_post_reply_input_comment));
                return;
            }
            // isPosting drops repeat taps while a reply is in flight; success and error both reset
            // it.
            if (!isPosting) {
                isPosting = true;
                CmsService.getInstance().postReply(cmsId, inputText, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (cms.isSupportCommentAudit()) {//评论需要审核
                            ToastUtils2.showToast(PicArticleViewActivity.this, R.string.text_comment_wait_audit);
                        } else {
                            ToastUtils2.showToast(PicArticleViewActivity.this, R.string.cms_reply_post_success);
                            // Without audit the reply count is bumped locally by one instead of
                            // being fetched again; with audit the count is left unchanged.
                            cms.setReplyEnableCount(cms.getReplyEnableCount() + 1);
                            refreshReplyCount();
                        }
                        commentDialog.dismiss();
                        isPosting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isPosting = false;
                        ToastUtils2.showToast(context, R.string.cms_reply_post_failed);
                    }
                });
            }
        }
    }

    @Override
    protected void onMoreClick(View v) {
        final PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_article_view, popupMenu.getMenu());
        // The font-size item is hidden here, and any item click only hides the soft keyboard and
        // returns false.
        popupMenu.getMenu().findItem(R.id.menu_font_size).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful result for request code 13, the article is fetched again and only its
        // like and reply counts are used.
        if (13 == requestCode && resultCode == RESULT_OK) {
            CmsService.getInstance().getCms(cmsId, new ResponseHandler.ResultCallback<Cms>() {
                @Override
                public void onSuccess(Cms cms) {
                    // The counts are copied into the cms this screen already holds, so the rest of
                    // its state stays as first loaded.
                    PicArticleViewActivity.this.cms.setZanCount(cms.getZanCount());
                    PicArticleViewActivity.this.cms.setReplyEnableCount(cms.getReplyEnableCount());
                    refreshLikeCount();
                    refreshReplyCount();
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }
}
