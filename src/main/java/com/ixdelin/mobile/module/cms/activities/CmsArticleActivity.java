/*
 * Shows one CMS article and handles the reader's actions on it: loading by id, access gating,
 * like, favorite, comment, share and a timed browse reward. loadCms fetches the article through
 * CmsService and stores it in the cms field. An ArticleOpener then decides whether it may be
 * shown, and showCms sets the icon states, comment visibility, counters and the browse-reward
 * flow. The reward either prompts a logged-out reader to log in, once, or runs a CountDownTimer
 * whose remaining seconds survive onStop and onStart before requestBrowseIntegral asks the server
 * for points. Clicks are ignored until cms is set, and like counts are kept locally by adjusting
 * cms after each successful request.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.utils.ArticleOpener;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.cms.widgets.CommentDialog;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ModuleUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.ShareContent;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CmsArticleActivity  extends CmsBaseActivity implements View.OnClickListener {

    /**
     * The one running browse countdown; startCountdown replaces it and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Updated on every tick and set to zero on finish; a positive value makes onStart restart the
     * countdown and stops handleBrowseIntegral from hiding the countdown view.
     */
    private int remainingSeconds; // 剩余倒计时秒数
    /**
     * Never reset, so the login-for-points prompt appears at most once per activity instance, even
     * when loadCms runs again.
     */
    private boolean integralDialogShown; // 是否已弹过登录获取积分提示框
    /**
     * Set before the countdown starts or the reward is requested, so a later reload cannot start a
     * second timer or send a second reward request.
     */
    private boolean browseTimerStarted; // 是否已启动浏览倒计时并获取积分
    /**
     * Created on the first successful load and reused; its reload listener calls loadCms again.
     */
    public ArticleOpener cmsAccessChecker;
    /**
     * True while a getCms request is in flight; both callbacks clear it, and loadCms and
     * onNetworkChanged check it so requests never overlap.
     */
    private boolean loading;
    public String cmsId;
    /**
     * Set when a load fails with the 40220 error while logged out; onResume then finishes the
     * activity if the user comes back still without a member id.
     */
    public boolean loginRequired;
    /**
     * Set by the upgrade button; it is never cleared, so every later resume with an introducer id
     * reloads the article.
     */
    public boolean levelUpgraded;
    /**
     * The current member id, taken on resume; shareCms adds it to the mini program parameters when
     * it is not empty.
     */
    public String introducerId;
    public Dialog commentDialog;
    public EditText commentInput;
    public View sendButton;
    public InputMethodManager inputMethodManager;

    public RelativeLayout bottomLayout;
    public TextView countdownView;
    public ProgressBar loadingBar;
    public RelativeLayout commentLayout;
    public TextView replyCountView;
    public TextView likeCountView;
    public ImageView likeIconView;
    public ImageView favorIconView;
    public View commentSection;
    /**
     * Null until a successful load; refreshLikeCount, refreshReplyCount and the like callbacks
     * need it to be non-null.
     */
    public Cms cms;
    /**
     * Drawable used to restore the favorite icon after a successful unfavor.
     */
    public int unfavoredIconRes;
    /**
     * Drawable used to restore the like icon after a successful unlike.
     */
    public int unlikedIconRes;
    /**
     * Share text and links; shareCms does nothing while shareUrl is empty.
     */
    public String shareTitle;
    public String shareUrl;
    public String shareDesc;
    public String sharePicUrl;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every branch below reads the loaded article or its id, so clicks before the first
        // successful load are dropped.
        if (cms == null) {
            return;
        }
        if (id == R.id.article_like_layout) {
            if (UserManager.getInstance().needsLogin(CmsArticleActivity.this)) {
                LoginNavigator.toLogin(CmsArticleActivity.this);
                return;
            }
            // The like state lives in the selected flag of the count view, not of the icon;
            // showCms and the like callbacks keep it in step.
            if (likeCountView.isSelected()) {
                unlikeCms(cmsId);
            } else {
                likeCms(cmsId);
            }
        } else if (id == R.id.article_comment_layout || id == R.id.mcms_get_moare_comment) {
            // The reply screen gets the article id and both comment flags and is started for a
            // result with request code 13.
            Intent intent = new Intent(CmsArticleActivity.this, ReplyActivity.class);
            intent.putExtra("intent_key_cms_id_key", cmsId);
            intent.putExtra("intent_key_cms_enable_key", cms.isSupportComment());
            intent.putExtra("intent_key_cms_audit_enable_key", cms.isSupportCommentAudit());
            startActivityForResult(intent, 13);
        } else if (id == R.id.mcms_comment) {
            showCommentDialog();
        } else if (id == R.id.more) {
            onMoreClick(view);
        } else if (id == R.id.article_favor_layout) {
            if (UserManager.getInstance().needsLogin(CmsArticleActivity.this)) {
                LoginNavigator.toLogin(this);
                return;
            }
            // The favorite state is read from the icon's selected flag, which showCms and the
            // favor callbacks set.
            if (favorIconView.isSelected()) {
                unfavorCms(cmsId);
            } else {
                favorCms(cmsId);
            }
        } else if (id == R.id.share) {
            shareCms();
        }
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // Retries only when the connection comes back, no load is running and nothing has loaded
        // yet, so an article already shown is not fetched again.
        if (connected && !loading && cms == null) {
            loadCms();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Trace: a load fails with 40220 while logged out, so loginRequired becomes true and the
        // login screen opens. If the user returns without logging in, the member id is still empty
        // and the activity finishes. If they did log in, the id is found and loadCms runs. With an
        // id already known, only a pending level upgrade triggers a reload.
        if (TextUtils.isEmpty(introducerId)) {
            introducerId = UserManager.getInstance().getMemberId(this);
            if (TextUtils.isEmpty(introducerId)) {
                if (loginRequired) {
                    finish();
                }
            } else {
                loadCms();
            }
        } else if (levelUpgraded) {
            loadCms();
        }
    }


    public void loadCms() {
        // A second call while one request is pending is dropped rather than queued.
        if (loading) {
            return;
        }
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);

        CmsService.getInstance().getCms(cmsId, new ResponseHandler.ResultCallback<Cms>() {
            @Override
            public void onSuccess(Cms cms) {
                loadingBar.setVisibility(View.GONE);
                // The field is set before validation, so it may hold an invalid article even
                // though the activity then finishes.
                CmsArticleActivity.this.cms = cms;
                loading = false;

                // The article counts as missing when it is null, marked invalid, or its end time
                // (compared in milliseconds with the current clock) has passed.
                if (cms == null || !cms.isValid() || cms.getEnd() < System.currentTimeMillis()) {
                    ToastUtils2.showToast(CmsArticleActivity.this, R.string.activity_article_cms_noe_exist);
                    finish();
                    return;
                }
                if (cmsAccessChecker == null) {
                    cmsAccessChecker = new ArticleOpener(CmsArticleActivity.this);
                    cmsAccessChecker.setReloadListener(new ArticleOpener.ReloadListener() {
                        @Override
                        public void onReload() {
                            loadCms();
                        }
                    });
                }
                // When checkAccess returns false, nothing is shown here.
                if (cmsAccessChecker.checkAccess(CmsArticleActivity.this.cms)) {
                    showCms(cms);
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingBar.setVisibility(View.GONE);
                loading = false;
                // Only an error message containing 40220 takes the level-limit path; any other
                // failure closes the activity.
                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(40220))) {
                    if (UserManager.getInstance().needsLogin(CmsArticleActivity.this)) {
                        loginRequired = true;
                        LoginNavigator.toLogin(CmsArticleActivity.this);
                    } else {
                        // The error message is read as JSON for its errorMessage field; if it is
                        // not JSON, s stays empty and the dialog below shows no message.
                        String s = "";
                        try {
                            JSONObject jsonObject = new JSONObject(e.getMessage());
                            s = jsonObject.optString("errorMessage");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A resource value of 1 enables the in-app upgrade dialog; any other value
                        // shows a dialog whose only button closes the activity.
                        if (getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                            if (UserManager.getInstance().needsLogin(CmsArticleActivity.this)) {
                                loginRequired = true;
                                LoginNavigator.toLogin(CmsArticleActivity.this);
                            } else {
                                try {
                                    // If the message cannot be parsed here, no dialog appears and
                                    // the activity stays open without content.
                                    JSONObject jsonObject = new JSONObject(e.getMessage());
                                    showLevelUpgradeDialog(jsonObject.optString("errorMessage"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            new AlertDialog.Builder(CmsArticleActivity.this).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(s).setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false).show();
                        }
                    }
                } else {
                    // The error toast appears only when checkNetwork returns true, but the
                    // activity finishes either way.
                    if (checkNetwork()) {
                        ToastUtils2.showError(CmsArticleActivity.this, e);
                    }
                    finish();
                }
            }
        });
    }

    protected void showCms(Cms cms) {
        // Icons are switched only to their selected variants here; the unselected look is whatever
        // image the view already has.
        favorIconView.setSelected(cms.isEnshrine());
        if (cms.isEnshrine()) {
            favorIconView.setImageResource(R.drawable.btn_article_collect_selected);
        }
        likeCountView.setSelected(cms.isZan());
        if (cms.isZan()) {
            likeIconView.setImageResource(R.drawable.btn_article_like_visited);
        }

        // With comments turned off, the input section is made INVISIBLE, keeping its space. The
        // comment entry stays visible if approved replies exist, so that, for example, three
        // existing replies can still be opened.
        if (cms.isSupportComment()) {
            commentSection.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentSection.setVisibility(View.INVISIBLE);
            if (CmsArticleActivity.this.cms.getReplyEnableCount() <= 0) {
                commentLayout.setVisibility(View.INVISIBLE);
            } else {
                commentLayout.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every showCms call; the two flags inside keep repeat loads from showing the
        // prompt again or restarting the timer.
        handleBrowseIntegral(cms);

        refreshLikeCount();
        refreshReplyCount();
    }
    /**
     * 处理浏览文章获取积分：需登录时弹框提示去登录，否则倒计时后获取积分
     */
    private void handleBrowseIntegral(Cms cms) {
        // Logged out: the countdown is hidden and a login prompt is offered once. Logged in with
        // the reward switch on: the countdown starts, or the reward is requested at once. In every
        // other case the countdown is hidden unless one is already running.
        if (cms == null) return;
        boolean needLogin = UserManager.getInstance().needsLogin(this);
        if (needLogin) {
            // 需登录，隐藏倒计时
            countdownView.setVisibility(View.GONE);
            // 如果获取积分开关开启，弹出提示框
            if (cms.isBrowseGainIntegralSwitch() && !integralDialogShown) {
                integralDialogShown = true;
                // The configured reward point count is formatted into the prompt text.
                String contentStr = String.format(getResources().getString(R.string.text_go_login_get_integral), cms.getBrowseGainIntegralNum());
                new AlertDialog.Builder(this)
                        .setMessage(contentStr)
                        .setPositiveButton(R.string.group_info_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginNavigator.toLogin(CmsArticleActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        } else if (cms.isBrowseGainIntegralSwitch() && !browseTimerStarted) {
            // 无需登录，显示倒计时
            int leastBrowseSecond = cms.getLeastBrowseDuration();
            // Flagged before either path, so a zero duration also counts as started and the reward
            // is requested only once.
            browseTimerStarted = true;
            if (leastBrowseSecond > 0) {
                startCountdown(leastBrowseSecond);
            } else {
                // 无需等待时间，直接请求获取积分
                requestBrowseIntegral();
            }
        } else if (remainingSeconds <= 0) {
            countdownView.setVisibility(View.GONE);
        }
    }
    /**
     * 启动倒计时
     */
    private void startCountdown(int seconds) {
        // Cancelling first keeps two timers from both reaching onFinish and requesting the reward
        // twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 先设置初始文本，使用格式化
        updateCountdownText(seconds);
        countdownView.setVisibility(View.VISIBLE);
        // Runs for the given seconds and ticks once per second; the same method restarts it from
        // remainingSeconds after the activity returns.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29,999 ms left is shown and stored as 29.
                int remaining = (int) (millisUntilFinished / 1000);
                // 记录剩余秒数，供 onStart() 恢复使用
                remainingSeconds = remaining;
                // 使用格式化更新文本
                updateCountdownText(remaining);
            }

            @Override
            public void onFinish() {
                // Cleared before the request so onStart will not restart a finished countdown.
                remainingSeconds = 0;
                countdownView.setVisibility(View.GONE);
                // 倒计时结束，请求获取积分
                requestBrowseIntegral();
            }
        };
        countDownTimer.start();
    }

    /**
     * 格式化倒计时文本
     */
    private void updateCountdownText(int seconds) {
        // Sixty seconds or more shows whole minutes only, truncated: 125 seconds shows as 2
        // minutes and 59 seconds shows as 59 seconds.
        if (seconds >= 60) {
            int minute = seconds / 60;
            // 使用国际化资源设置分钟格式
            countdownView.setText(String.format(getString(R.string.text_countdown_m), minute));
        } else {
            // 使用国际化资源设置秒格式
            countdownView.setText(String.format(getString(R.string.text_countdown_s), seconds));
        }
    }
    /**
     * 在 onStart() 中恢复剩余的倒计时。从后台重新回到前台后会触发
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 恢复剩余的倒计时
        if (remainingSeconds > 0) {
            startCountdown(remainingSeconds);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止计时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * 请求浏览文章获取积分
     */
    private void requestBrowseIntegral() {
        // Guards the timer path, which can finish after cms has been read; the request uses the
        // article's own id.
        if (cms == null) return;
        CmsService.getInstance().addIntegral(cms.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.string());
                    // 返回的积分数与文章设置的积分数一致时才显示提示
                    int number = jsonObject.optInt("number");
                    if (number == cms.getBrowseGainIntegralNum()) {
                        ToastUtils2.showSuccessText(CmsArticleActivity.this, String.format(getString(R.string.text_get_integral_count), String.valueOf(cms.getBrowseGainIntegralNum())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // 失败不处理
            }
        });
    }

    /**
     * Empty hook that subclasses can override; onClick calls it for the more button.
     */
    protected void onMoreClick(View view) {
    }

    public void showCommentDialog() {
        // The dialog is built once and reused; dismissing it clears the typed text.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this);
            commentInput = (EditText) commentDialog.findViewById(R.id.mcms_send_comment);
            // Keeps the input inside the dialog instead of the full-screen extract editor used in
            // landscape.
            commentInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            sendButton = commentDialog.findViewById(R.id.mcms_send_btn);
            // The send button's clicks go to this activity's onClick.
            sendButton.setOnClickListener(this);
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentInput.setText("");
                }
            });
            commentDialog.setCanceledOnTouchOutside(true);

            // Pins the dialog window to the bottom edge at full width with no decor padding.
            final WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
            commentDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            commentDialog.getWindow().setGravity(Gravity.BOTTOM);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            commentDialog.getWindow().setAttributes(params);
        }
        commentDialog.show();

        // Focus and the keyboard toggle wait 200 ms so the dialog window is on screen first;
        // inputMethodManager must already be set.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    public void hideSoftKeyboard() {
        ToastUtils.hideKeyboard(this);
    }

    public void showLevelUpgradeDialog(String text) {
        // The dialog cannot be dismissed by back or outside touch, so the user must pick upgrade
        // or cancel. Upgrade sets levelUpgraded, so onResume reloads the article on return, and it
        // opens a URI built from the app_id resource with a custom action. Cancel closes the
        // activity.
        new AlertDialog.Builder(CmsArticleActivity.this).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(text).setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                levelUpgraded = true;
                Intent intent = new Intent();
                intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.levelbuy")));
                intent.setAction("ixdelin.action.goto");
                startActivity(intent);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).show();
    }

    public void likeCms(String cmsId) {
        // State, icon and the local count (plus one) change only after the server accepts; a
        // failure changes nothing and shows nothing.
        CmsService.getInstance().postZan(cmsId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                likeCountView.setSelected(true);
                likeIconView.setImageResource(R.drawable.btn_article_like_visited);
                cms.setZanCount(cms.getZanCount() + 1);
                refreshLikeCount();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void unlikeCms(String cmsId) {
        // On success the count is lowered by one and the icon goes back to unlikedIconRes;
        // failures are silent.
        CmsService.getInstance().postUnzan(cmsId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                likeCountView.setSelected(false);
                likeIconView.setImageResource(unlikedIconRes);
                cms.setZanCount(cms.getZanCount() - 1);
                refreshLikeCount();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void favorCms(String cmsId) {

        // Both outcomes show a toast; no counter is kept for favorites.
        CmsService.getInstance().postFavor(cmsId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                ToastUtils2.showSuccess(CmsArticleActivity.this, R.string.toast_favor_add_success);
                favorIconView.setSelected(true);
                favorIconView.setImageResource(R.drawable.btn_article_collect_selected);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showFailure(CmsArticleActivity.this, R.string.toast_favor_add_fail);
            }
        });
    }

    public void unfavorCms(String cmsId) {
        CmsService.getInstance().postUnfavor(cmsId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                ToastUtils2.showSuccess(CmsArticleActivity.this, R.string.toast_favor_cancel_success);
                favorIconView.setSelected(false);
                favorIconView.setImageResource(unfavoredIconRes);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showFailure(CmsArticleActivity.this, R.string.toast_favor_cancel_fail);
            }
        });
    }

    public void refreshLikeCount() {
        // Zero or below hides the counter, so unliking the only like hides it.
        if (cms.getZanCount() > 0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(String.valueOf(cms.getZanCount()));
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    public void refreshReplyCount() {
        // Shows the approved reply count from the loaded article, or hides the view when it is
        // zero or below.
        if (cms.getReplyEnableCount() > 0) {
            replyCountView.setVisibility(View.VISIBLE);
            replyCountView.setText(String.valueOf(cms.getReplyEnableCount()));
        } else {
            replyCountView.setVisibility(View.GONE);
        }
    }

    public void shareCms() {
        // Requires a loaded article and a share URL; otherwise the tap does nothing.
        if (cms == null || TextUtils.isEmpty(shareUrl)) {
            return;
        }

        String cmsModuleId = cms.getModel();
        // For model news and id 42, the default path is /pages/articles/news/detail/index and the
        // id passed on is news/42; HostUtil picks the final path.
        String defaultMiniProgramPath = "/pages/articles/" + cmsModuleId + "/detail/index";
        String miniProgramId = cmsModuleId + "/" + cmsId;
        String miniProgramPath = HostUtil.getMiniProgramPath(this, defaultMiniProgramPath, miniProgramId);

        // When this flag is true, the path above is replaced by one built from the article_detail
        // page key, with the id and, if known, the introducer id.
        if (getResources().getBoolean(R.bool.mini_program_share_is_new)) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("id", cms.getId());
            if (!TextUtils.isEmpty(introducerId)) {
                paramsMap.put("introducerId", introducerId);
            }
            miniProgramPath = HostUtil.getMiniProgramPagePath(this, "article_detail", paramsMap);
        }
        HostUtil.share(this, new ShareContent.Builder()
                .title(shareTitle)
                .desc(shareDesc)
                .picUrl(sharePicUrl)
                .shareUrl(shareUrl)
                .circleShare(true)
                .circleShareType(3)
                .miniProgramPath(miniProgramPath)
                .circleShareId(cms.getId())
                .build());
    }

    public void bindTitle(TextView titleTextView, Cms cms) {
        // The remaining-time suffix appears only when the module is found, is not forever, and the
        // article has a non-zero expiration time.
        CmsModule module = ModuleUtil.getCmsModule(this, cms.getModel());
        boolean showServer = module != null ? !module.isForever() : false;
        if (!showServer || cms.getExpirationTime() == 0) {
            titleTextView.setText(cms.getTitle());
        } else {
            SpannableStringBuilder span = new SpannableStringBuilder();
            // Milliseconds left, measured against the service time carried by the article rather
            // than the device clock.
            long time = cms.getExpirationTime() - cms.getServiceTime();
            String textStr;
            // Thresholds: 30,000 ms or any negative value shows 1 minute; 3,540,000 ms shows 59
            // minutes; 5,400,000 ms shows 1 hour, truncated; two full days show 2 days.
            if (time <= 1 * 60 * 1000) {
                textStr = String.format(getString(R.string.text_surplus_minute), 1);
            } else if (time < 60 * 60 * 1000) {
                int minute = (int) (time / (60 * 1000));
                textStr = String.format(getString(R.string.text_surplus_minute), minute);
            } else if (time < 24 * 60 * 60 * 1000) {
                int hour = (int) (time / (60 * 60 * 1000));
                textStr = String.format(getString(R.string.text_surplus_hour), hour);
            } else {
                int day = (int) (time / (24 * 60 * 60 * 1000));
                textStr = String.format(getString(R.string.text_surplus_day), day);
            }
            textStr = cms.getTitle() + textStr;
            span.append(textStr);

            // The styled span covers only the suffix, starting right after the title text.
            int start = cms.getTitle().length();
            int end = textStr.length();

            // The suffix gets an assist color, 14 dip size and normal style, unlike the title.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.r_color_assist_3)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 第一个是字号，第二个为true表示dip，false表示px
            span.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(span);
        }
    }
}
