/*
 * Shows the signed-in user's member card: nickname, avatar, level name and expiry, plus a QR code
 * and a barcode that tapping the notice text switches between. The user comes from the intent
 * extra or from the stored user JSON; without either, the login screen is opened and nothing else
 * is set up. initViews ends with loadShareUrl, which resolves the host, builds the share URL from
 * it and the user id, and then calls loadCodeImages. That method starts two background tasks: one
 * encodes the URL as a QR code and the other encodes the phone number as a barcode. The two tasks
 * share the loaded flag, so the progress bar is hidden only when the second one finishes. Sharing
 * asks the server for a title, icon and description, and falls back to the app name.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.User;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.utils.BarcodeUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.SingleClickListener;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.Utils;
import com.ixdelin.mobile.module.common.ui.statusbar.StatusBarHelper;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class VipActivity extends AccountBaseActivity {

    private View codeArea;
    private ImageView qrCodeView;
    private ImageView barCodeView;
    private TextView noticeText;
    private ProgressBar progressBar;
    private TextView phoneText;
    private QrCodeTask qrCodeTask;
    private BarCodeTask barCodeTask;
    /**
     * Neither task knows which one finishes first. The first to finish sets this to true, and the
     * second sees true and hides the progress bar.
     */
    private boolean loaded = false;
    private User user;
    /**
     * Stays null until a getDomain callback builds it from the host and "/index?uid=" plus the
     * user id. share() does nothing while it is null, and the QR code encodes this exact string.
     */
    private String shareUrl;
    private ImageButton shareButton;
    /**
     * Blocks a second getVipCardShare request while one is in flight. Both callbacks clear it.
     */
    private boolean sharing;

    private TextView userNameText;
    private TextView levelNameText;
    private TextView levelDurationText;
    private ImageView headerImage;
    private TextView shareInfoText;
    private ImageView shareBgImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_vip);
        // Keeps the display awake while this window is shown, so the codes stay on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The default action bar is hidden here. initViews then installs the layout's own
            // toolbar as the support action bar.
            actionBar.hide();
        }
        StatusBarHelper.setStatusBarMode(this, true);
        initViews();

    }

    private void initViews() {
        initToolbar();

        Intent intent = getIntent();
        // The intent extra takes priority, and the stored user JSON is the fallback.
        user = (User) intent.getSerializableExtra("intent_user_key");
        if (user == null) {
            user = User.jsonToUser(UserManager.getInstance().getUserJson(this));
        }
        if (user == null) {
            // Returning here skips all view binding and the domain request. shareUrl therefore
            // stays null, and both share entry points do nothing.
            LoginNavigator.gotoLogin(this);
            return;
        }
        shareBgImage = findViewById(R.id.iv_vip_user_share_bg);
        phoneText = (TextView) findViewById(R.id.vip_tel);
        phoneText.setText(getString(R.string.activity_vip_no) + user.getPhone());
        qrCodeView = (ImageView) findViewById(R.id.vip_qr_code_view);
        barCodeView = (ImageView) findViewById(R.id.vip_line_code_view);
        // The QR code is shown first. The notice click swaps which code view is visible and
        // switches the notice between two strings along with it.
        barCodeView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.vip_progress_bar);
        codeArea = findViewById(R.id.vip_code_area);
        noticeText = (TextView) findViewById(R.id.vip_notice);
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrCodeView.getVisibility() == View.VISIBLE) {
                    noticeText.setText(R.string.account_vip_qr_code);
                    barCodeView.setVisibility(View.VISIBLE);
                    qrCodeView.setVisibility(View.GONE);
                } else {
                    noticeText.setText(R.string.account_vip_bar_code);
                    barCodeView.setVisibility(View.GONE);
                    qrCodeView.setVisibility(View.VISIBLE);
                }
            }
        });
        headerImage = findViewById(R.id.iv_vip_header);
        userNameText = findViewById(R.id.tv_vip_user_name);
        levelNameText = findViewById(R.id.account_user_level_name);
        levelDurationText = findViewById(R.id.tv_vip_user_level_duration_time);
        shareInfoText = findViewById(R.id.tv_vip_user_info_share);
        // A level id of 0 skips the request. The request is used only to replace the card
        // background.
        if(user.getLevelId()!=0){
            CommonRequests.getInstance().getMemberLevelById(user.getLevelId(), new ResponseHandler.ResultCallback<MemberLevel>() {
                @Override
                public void onSuccess(MemberLevel result) {
                    // The background is replaced only when the member_level_bgpersonalized integer
                    // resource is 1, the result is not null and it has a background path.
                    // Otherwise the layout's default image stays.
                    if(getResources().getInteger(R.integer.member_level_bgpersonalized)==1&&result!=null&&!TextUtils.isEmpty(result.getMemberCodeBackground())){
                        ImageLoader2.with(VipActivity.this).load(ImageUrlUtils.getImageUrl(VipActivity.this, result.getMemberCodeBackground(), -1, 0)).skipMemoryCache(true).placeholder(R.drawable.ic_member_code).error(R.drawable.ic_member_code).into(shareBgImage);
                    }
                }

                // Failures are ignored, which leaves the default background in place.
                @Override
                public void onError(Throwable e) {

                }
            });
        }

        userNameText.setText(TextUtils.isEmpty(user.getNickname()) ? getString(R.string.fragment_account_user_no_name) : user.getNickname());
        // The toolbar share button and this text both lead to share(), so they share its guard.
        shareInfoText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                share();
            }
        });
        // Without a level name, both the name and the duration views are hidden.
        if (TextUtils.isEmpty(user.getLevelName())) {
            levelNameText.setVisibility(View.GONE);
            levelDurationText.setVisibility(View.GONE);
        } else {
            levelNameText.setVisibility(View.VISIBLE);
            levelNameText.setText(user.getLevelName());
            levelNameText.setVisibility(View.VISIBLE);

            try {
                // The stored value is unboxed as a Long. A null or an Integer here throws, and the
                // catch below then hides the level name.
                long levelStartAt = (long) UserManager.getInstance().getUserValue(this, "levelStartAt");
                // The expiry may be stored as an Integer or a Long. Any other type, or null,
                // leaves it at 0.
                Object levelExpireObject = UserManager.getInstance().getUserValue(this, "levelExpireAt");
                long levelExpireAt = 0;
                if (levelExpireObject instanceof Integer) {
                    levelExpireAt = ((Integer) levelExpireObject).longValue();
                }
                if (levelExpireObject instanceof Long) {
                    levelExpireAt = (long) levelExpireObject;
                }
                // The text is the level name, then the expiry date (the pattern's leading space
                // separates them), then the expire-time suffix string. When the start is not
                // positive or the expiry is 0, neither branch runs, and the duration view stays
                // visible with its layout text.
                if (levelStartAt > 0 && levelExpireAt > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd");
                    levelDurationText.setText(user.getLevelName()
                            .concat(sdf.format(new Date(levelExpireAt)))
                            .concat(getString(R.string.account_info_level_expire_time)));
                } else if (levelExpireAt < 0) {
                    levelDurationText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Only the name view is hidden here. The duration view keeps its current state.
                levelNameText.setVisibility(View.GONE);
            }
        }
        // Loads a 54 by 54 thumbnail of the avatar, bypassing the memory cache. The default head
        // image is used as both the placeholder and the error image.
        ImageLoader2
                .with(this)
                .load(ImageUrlUtils.getThumbnailUrl(this, user.getIcon(), 54, 54))
                .error(R.drawable.ic_timeline_head)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_timeline_head)
                .dontAnimate()
                .into(headerImage);
        // This runs last because its callbacks use progressBar, codeArea and shareButton, which
        // must already be bound.
        loadShareUrl();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.activity_vip);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton = (ImageButton) toolbar.findViewById(R.id.share);
        // Stays hidden until loadCodeImages runs, by which time shareUrl is set.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // Ignores taps before the share URL exists or while a request is pending.
        if (sharing || shareUrl == null) return;
        sharing = true;
        AccountApiClient.getInstance().getVipCardShare(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                String title = null;
                String picUrl = null;
                String desc = null;
                try {
                    // Reading stops at the first missing key, and later fields stay null. For
                    // example, if "icon" is missing, title is kept while picUrl and desc remain
                    // null.
                    JSONObject object = new JSONObject(result.string());
                    title = object.getString("title");
                    picUrl = object.getString("icon");
                    desc = object.getString("desc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing or empty title falls back to the app name.
                title = TextUtils.isEmpty(title) ? getString(R.string.ixdelin_app_name) : title;
                Utils.share(VipActivity.this, new ShareContent.Builder().title(title)
                        .desc(desc).picUrl(picUrl).shareUrl(shareUrl).build(), true);
                sharing = false;
            }

            @Override
            public void onError(Throwable e) {
                sharing = false;
                // If the share info request fails, sharing still happens, with only the app name
                // and the share URL.
                Utils.share(VipActivity.this, new ShareContent.Builder().title(getString(R.string.ixdelin_app_name))
                        .desc(null).picUrl(null).shareUrl(shareUrl).build(), true);
            }
        });
    }

    private void loadCodeImages() {
        if (codeArea.getVisibility() != View.VISIBLE) {
            codeArea.setVisibility(View.VISIBLE);
        }
        // New tasks are created on every call. The QR code carries shareUrl and the barcode
        // carries the phone number.
        qrCodeTask = new QrCodeTask(this);
        // The String array is passed as the varargs array itself, so doInBackground receives a
        // String[] and its cast succeeds.
        qrCodeTask.execute(new String[]{shareUrl});
        barCodeTask = new BarCodeTask(this);
        barCodeTask.execute(new String[]{user.getPhone()});
        shareButton.setVisibility(View.VISIBLE);
    }

    private void loadShareUrl() {
        // On the first call shareUrl is still null, so the spinner shows until both code images
        // are set.
        if (shareUrl == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        CommonRequests.getInstance().getDomain(new ResponseHandler.ResultCallback<Domain>() {
            @Override
            public void onSuccess(Domain result) {
                // A non-empty cName becomes the stored host; otherwise the host is reset. For user
                // id 42, the URL is that host followed by /index?uid=42.
                if (null != result && !TextUtils.isEmpty(result.getcName())) {
                    Utils.setHost(VipActivity.this, result.getcName());
                } else {
                    Utils.resetHost(VipActivity.this);
                }
                shareUrl = Utils.getHost(VipActivity.this)
                        .concat("/index?uid=").concat(user.getId());
                loadCodeImages();
            }

            @Override
            public void onError(Throwable e) {
                // On failure, whatever host is currently stored is used to build the same form of
                // URL.
                shareUrl = Utils.getHost(VipActivity.this)
                        .concat("/index?uid=").concat(user.getId());
                loadCodeImages();
            }
        });
    }

    /**
     * Holds the activity only weakly, so a finished activity can be collected while the bitmap is
     * generated. The result is dropped if the activity is gone.
     */
    private static class QrCodeTask extends AsyncTask {

        private WeakReference<VipActivity> activityRef;

        public QrCodeTask(VipActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createQrCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }

        protected Bitmap createQrCode(String... params) {
            // Encodes the first parameter into a 120 by 120 image.
            return CodeUtils.createImage(params[0], 120, 120, null);
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            VipActivity activity = activityRef.get();
            if (activity == null) return;
            activity.qrCodeView.setImageBitmap(bitmap);
            // The progress bar is hidden once both code images are done
            if (activity.loaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.loaded = true;
            }
        }
    }

    /**
     * Works like QrCodeTask, but writes to barCodeView and does not call super.onPostExecute.
     */
    private static class BarCodeTask extends AsyncTask {

        private WeakReference<VipActivity> activityRef;

        public BarCodeTask(VipActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createBarCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }

        protected Bitmap createBarCode(String... params) {
            // Encodes the phone number as a 500 by 120 barcode.
            return BarcodeUtils.createBarcode(params[0], 500, 120);
        }

        protected void showBitmap(Bitmap bitmap) {
            VipActivity activity = activityRef.get();
            if (activity == null) return;
            activity.barCodeView.setImageBitmap(bitmap);
            // onPostExecute runs on the main thread for both tasks, so their checks of the shared
            // flag cannot interleave.
            if (activity.loaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.loaded = true;
            }
        }
    }
}
