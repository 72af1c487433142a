package com.ixdelin.mobile.appmaker.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixdelin.mobile.appmaker.api.AccountService;
import com.ixdelin.mobile.appmaker.api.CustomUrlService;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.AgreementListener;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.NetworkUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.AgreementDialog;
import com.ph.xph.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 启动Activity
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Set by startLaunchTimer when a network is present, and read by scheduleLaunch as the start
     * of the two second minimum display.
     */
    private long resumeTime;//用于获取程序最近一次回到前台的时间
    private ProgressDialog progressDialog;
    /**
     * Key of the stored flag that records agreement to the dialog; it is read in onCreate,
     * startLaunchTimer and onStop.
     */
    public final String firstLaunchKey;

    public LaunchActivity() {
        firstLaunchKey = "first_times_into_app";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, it finishes at once instead of starting a
        // second launch flow inside a running task.
        if(!isTaskRoot()){
            finish();
            return;
        }
        setContentView(R.layout.activity_launch);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // Shown while the privacy or registration agreement text is fetched; touching outside
        // cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.load_more_text));
        progressDialog.setCanceledOnTouchOutside(true);
        initViews();

        //首次进入显示“协议”弹框
        final boolean agree = ActivityUtil.getBoolean(LaunchActivity.this, "", firstLaunchKey, false);
        if (!agree) {
            // Agreeing stores the flag before calling loadConfig, because startLaunchTimer returns
            // early while the flag is false. Disagreeing only finishes the splash.
            new AgreementDialog(this, new AgreementListener() {
                @Override
                public void onAgree() {
                    ActivityUtil.putBoolean(LaunchActivity.this, "", firstLaunchKey, true);
                    loadConfig();
                }

                @Override
                public void onDisagree() {
                    finish();
                }

                @Override
                public void onPrivacyClick() {
                    showPrivacyAgreement();
                }

                @Override
                public void onRegisterClick() {
                    showRegisterAgreement();
                }
            }).showDialog();
        } else {
            loadConfig();
        }
    }

    private void initViews() {
        ImageView img = (ImageView) findViewById(R.id.image);
        LinearLayout copyrightLayout = (LinearLayout) findViewById(R.id.ll_copyright);
        TextView copyrightText = (TextView) findViewById(R.id.tv_copyright);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ToastUtils2.log("w:" + dm.widthPixels + "  h:" + dm.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded here, so the image size can be compared with the screen
        // without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.launch, options);
        ToastUtils2.log("picw:" + options.outWidth + "  pich:" + options.outHeight);
        // The drawable is set directly when it is at most one and a half times the screen in each
        // direction, e.g. 1620 by 2880 for a 1080 by 1920 screen. A larger image goes through
        // ImageLoader2 without scaling or memory caching.
        if (options.outWidth <= dm.widthPixels + (int) (dm.widthPixels * 0.5) && options.outHeight <= dm.heightPixels + (int) (dm.heightPixels * 0.5)) {
            ToastUtils2.log("show drawable");
            img.setImageResource(R.mipmap.launch);
        } else {
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .resetViewBeforeLoading(false)
                    .build();
            ImageLoader2.getInstance().options(imageOptions).load(R.mipmap.launch).into(img);
        }
        int copyrightTigger = getResources().getInteger(R.integer.copyright_trigger);
        String copyright = getString(R.string.copyright_ads);
        if (copyrightTigger == 1 && !TextUtils.isEmpty(copyright)) {
            copyrightLayout.setVisibility(View.VISIBLE);
            copyrightText.setText(copyright);
        } else {
            copyrightLayout.setVisibility(View.GONE);
        }
    }

    private void loadConfig() {
        // Without a network the zip request is skipped, so nothing calls scheduleLaunch and the
        // offline branch of startLaunchTimer performs the launch instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AccountService.getInstance().fetchCustomZip(new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    // A splash that onStop already finished neither launches nor loads anything.
                    if (isFinishing()) return;
                    try {
                        JSONObject config = new JSONObject(new String(responseBody.bytes()));
                        String zipUrl = config.optString("zipUrl");
                        int status = config.optInt("status");
                        // Status 2 goes straight to the launch. Otherwise, a non-empty zip URL
                        // that differs from the stored one hands over to LoadResActivity, which
                        // saves that URL only after a successful unpack.
                        if (status == 2) {
                            scheduleLaunch();
                        } else {
                            String lastZipUrl = ActivityUtil.getString(LaunchActivity.this, "custom", "zipUrl", "");
                            if (!TextUtils.isEmpty(zipUrl) && !zipUrl.equals(lastZipUrl)) {
                                startActivity(new Intent(LaunchActivity.this, LoadResActivity.class).putExtra("intent_key_zip_url", zipUrl));
                                finish();
                            } else {
                                scheduleLaunch();
                            }
                        }
                    } catch (Exception e) {
                        // Unreadable or malformed replies still schedule the launch, so a bad
                        // response does not leave the splash waiting.
                        scheduleLaunch();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (isFinishing()) return;
                    scheduleLaunch();
                }
            });
        }
        // Runs whether or not a network is reported and does not hold up the launch. A valid reply
        // saves each non-empty URL under custom, an invalid one removes all three, and errors or
        // parse failures change nothing.
        CustomUrlService.getInstance().fetchCustomUrl(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(body.bytes()));
                    boolean valid = jsonObject.optBoolean("valid", false);
                    if (valid) {
                        if (!TextUtils.isEmpty(jsonObject.optString("apiUrl"))) {
                            ActivityUtil.putString(LaunchActivity.this, "custom", "apiUrl", jsonObject.optString("apiUrl"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("sdkUrl"))) {
                            ActivityUtil.putString(LaunchActivity.this, "custom", "sdkUrl", jsonObject.optString("sdkUrl"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("imUrl"))) {
                            ActivityUtil.putString(LaunchActivity.this, "custom", "imUrl", jsonObject.optString("imUrl"));
                        }
                    } else {
                        ActivityUtil.remove(LaunchActivity.this, "custom", "apiUrl");
                        ActivityUtil.remove(LaunchActivity.this, "custom", "sdkUrl");
                        ActivityUtil.remove(LaunchActivity.this, "custom", "imUrl");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        // Records the start time or, when offline, posts the delayed launch; see startLaunchTimer.
        startLaunchTimer();
    }

    /**
     * 查看隐私协议
     */
    private void showPrivacyAgreement() {
        progressDialog.show();
        CommonRequests.getInstance().getStatement(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object) {
                progressDialog.dismiss();
                String title = getString(R.string.activity_about_privacy);
                // Falls back to empty content when the body is not JSON or has no privacy field,
                // and the web view still opens.
                String content = "";
                try {
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(new String(object.bytes()));
                    content = jsonObject.getString("privacy");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.log("getAgreementText json error");
                }

                /* 使用webview 展示数据  */
                Intent intent = new Intent(LaunchActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_content", content);
                intent.putExtra("intent_key_title", title);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 查看注册协议
     */
    private void showRegisterAgreement() {
        progressDialog.show();
        AccountApiClient.getInstance().getRegisterAgreement(getString(R.string.app_id), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object) {
                progressDialog.dismiss();
                // As with the privacy text, a missing registerAgreement field leaves the content
                // empty but still opens the web view.
                String content = "";
                String title = getString(R.string.activity_about_register);
                try {
                    JSONObject jsonObject = new JSONObject(new String(object.bytes()));
                    content = jsonObject.getString("registerAgreement");
                } catch (Exception e) {
                    ToastUtils2.log("getAgreementText json error");
                }
                /* 使用webview 展示数据  */
                Intent intent = new Intent(LaunchActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_content", content);
                intent.putExtra("intent_key_title", title);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
            }
        });
    }

    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            // The guide is shown only when the stored version code differs from the installed one
            // and guide_image_0 exists; otherwise MainActivity opens.
            int guideResId = getResources().getIdentifier("guide_image_0", "mipmap", getPackageName());
            if (!GuideActivity.isVersionCurrent(getApplicationContext()) && guideResId != 0) {
                startActivity(new Intent(getApplicationContext(), GuideActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            // Marks the launch so that onStop, which follows this finish, does not act on a splash
            // that has already moved on.
            launched = true;
            finish();
        }
    };
    private Handler handler = new Handler();
    private boolean launched = false;

    /*
    距 resumeTime 满 2s 后执行 launchRunnable, 跳转下一界面
     */
    private void scheduleLaunch() {
        // Example: with resumeTime 1000 and now 1800 the runnable is posted with a 1200 ms delay,
        // so the launch runs at 3000. With now at 3500 it is posted at once.
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() - resumeTime >= 2000) {
            handler.post(launchRunnable);//post()方法最终会执行里面的runnable方法中的run方法
        } else if (System.currentTimeMillis() - resumeTime < 2000) {
            handler.postDelayed(launchRunnable, resumeTime + 2000 - now);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Leaving the screen before the launch cancels the pending jump and finishes the
            // splash. Before the agreement is stored nothing is pending, and the splash stays for
            // the agreement dialog, whose texts open over it.
            handler.removeCallbacks(launchRunnable);//onStop()的时候, 我们把延时执行的runnable接口从消息队列里面去掉,
        } catch (Exception e) {
        }
        if (!launched && ActivityUtil.getBoolean(this, "", firstLaunchKey, false)) {
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also reached at the end of loadConfig, so on the first start after agreement this method
        // runs twice.
        startLaunchTimer();
    }

    private void startLaunchTimer() {
        final boolean agree = ActivityUtil.getBoolean(LaunchActivity.this, "", firstLaunchKey, false);
        // Before agreement nothing is timed; onAgree reaches this method later through loadConfig.
        if (!agree) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            //有网络时只记录时间, 由 scheduleLaunch 据此计算延时
            resumeTime = System.currentTimeMillis();
        } else {//无网络
            // Offline, the launch is posted here after a fixed 2000 ms. Any earlier pending one is
            // removed first, so the two calls on first start leave a single launch queued.
            handler.removeCallbacks(launchRunnable);
            handler.postDelayed(launchRunnable, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        //禁止点击后退键
    }
}
