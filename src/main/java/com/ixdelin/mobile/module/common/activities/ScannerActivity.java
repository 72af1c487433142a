/*
 * Reads a QR code, either live from the camera or from an image picked from storage, and routes
 * the decoded text. init records the caller's fromWhere value, sets up the toolbar and starts scan
 * mode; when fromWhere is 5, two buttons let the user switch between scan mode and a mode that
 * shows WithdrawalCodeFragment instead. Both the camera callback and the image picker feed
 * handleScanResult, which returns the text to the caller, opens a link, voucher or prepaid card
 * screen, or acts by caller type. The fromCamera flag tells the failure paths whether to start a
 * fresh capture fragment.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.WithdrawalCodeFragment;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("CheckResult")
public class ScannerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the image picker started from the toolbar to onActivityResult.
     */
    private static final int REQUEST_IMAGE = 101;
    /**
     * Set just before each call to handleScanResult: true for camera scans, false for picked
     * images.
     */
    private boolean fromCamera;
    private int fromWhere;
    /**
     * Current mode, 1 for camera scanning and 2 for the withdrawal code fragment. onClick compares
     * against it so the mode already shown is not reloaded.
     */
    private int mode;
    /**
     * When true, any non-empty result is handed back to the caller instead of being routed.
     */
    private boolean needResult;
    private TextView titleView;
    private TextView albumView;
    private Context context;
    private TextView hintView;
    private RelativeLayout buttonLayout;
    private LinearLayout scanLayout;
    private ImageView scanIcon;
    private TextView scanLabel;
    private LinearLayout pickLayout;
    private ImageView pickIcon;
    private TextView pickLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_scanner);
        needResult = getIntent().getBooleanExtra("intent_key_need_result", false);
        hintView = (TextView) findViewById(R.id.tv_scan_hint);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_button);
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        scanLabel = (TextView) findViewById(R.id.tv_scan);
        pickLayout = (LinearLayout) findViewById(R.id.ll_pick);
        pickIcon = (ImageView) findViewById(R.id.iv_pick);
        pickLabel = (TextView) findViewById(R.id.tv_pick);
        init();
    }

    private void init() {

        context = this;
        fromWhere = getIntent().getIntExtra("fromWhere", 0);

        // The toolbar has to be set up first, because switchMode writes to titleView and
        // albumView, and setupToolbar is where those are looked up.
        setupToolbar();
        // Only caller type 5 shows the mode buttons and wires their clicks; every caller starts in
        // camera mode.
        if (fromWhere == 5) {
            buttonLayout.setVisibility(View.VISIBLE);
            scanLayout.setOnClickListener(this);
            pickLayout.setOnClickListener(this);
            switchMode(1);
        } else {
            buttonLayout.setVisibility(View.GONE);
            switchMode(1);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ll_scan) {
            if (mode != 1) {
                switchMode(1);
            }
        } else if (viewId == R.id.ll_pick) {
            if (mode != 2) {
                switchMode(2);
            }
        }
    }

    private void switchMode(int mode) {
        if (mode == 1) {
            this.mode = mode;
            titleView.setText(R.string.activity_scanner_title);
            albumView.setText(R.string.activity_scanner_album);
            // Button colours and the hint are updated only for caller type 5, the only case where
            // those buttons are visible.
            if (fromWhere == 5) {
                scanIcon.setColorFilter(getResources().getColor(R.color.light_blue), PorterDuff.Mode.SRC_ATOP);
                scanLabel.setTextColor(getResources().getColor(R.color.light_blue));
                pickIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                pickLabel.setTextColor(getResources().getColor(R.color.white));
                hintView.setVisibility(View.VISIBLE);
            }
            com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
            // Storage and camera access are requested together. The single Boolean is true only if
            // both are granted; otherwise a toast is shown and the screen closes.
            requester.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Boolean>() {

                @Override
                public void accept(Boolean isGranted) throws Exception {
                    if (isGranted) {
                        CaptureFragment captureFragment = new CaptureFragment();
                        captureFragment.setAnalyzeCallback(analyzeCallback);
                        // The capture fragment replaces whatever the container holds, including
                        // the withdrawal code fragment when switching back from mode 2.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
                    } else {
                        ToastUtils2.showMessage(ScannerActivity.this, "需要相机权限");
                        finish();
                    }
                }
            });
        } else {
            // Mode 2 clears the text of the toolbar title and the album label, recolours the
            // buttons to mark the pick side and hides the scan hint.
            this.mode = mode;
            titleView.setText("");
            albumView.setText("");
            pickIcon.setColorFilter(getResources().getColor(R.color.light_blue), PorterDuff.Mode.SRC_ATOP);
            pickLabel.setTextColor(getResources().getColor(R.color.light_blue));
            scanIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            scanLabel.setTextColor(getResources().getColor(R.color.white));
            hintView.setVisibility(View.GONE);
            WithdrawalCodeFragment fragment = new WithdrawalCodeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, fragment).commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        albumView = (TextView) toolbar.findViewById(R.id.txt);
        albumView.setTextSize(20);
        titleView.setText(R.string.activity_scanner_title);
        albumView.setText(R.string.activity_scanner_album);

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system content picker restricted to images. The chosen Uri comes back
                // in onActivityResult under REQUEST_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent, as when no image was returned, skips decoding entirely.
        if (requestCode == REQUEST_IMAGE && data != null) {
            Uri uri = data.getData();
            try {
                // Loading or decoding problems that throw end in the catch below with a failure
                // toast; the capture fragment is not restarted on this path.
                Bitmap bitmap = ImageCompressor.loadBitmap(this, uri);
                CodeUtils.analyzeBitmap(bitmap, new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                        fromCamera =false;
                        handleScanResult(result);
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        ToastUtils2.showMessage(ScannerActivity.this, getString(R.string.dialog_scan_fail));
                    }
                });
            } catch (Exception e) {
                ToastUtils2.showMessage(this, getString(R.string.dialog_scan_fail));
            }
        }
    }

    private void handleScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // needResult takes precedence over every routing rule below, so even links are
            // returned as raw text under "intent_key_result".
            if (needResult) {
                setResult(RESULT_OK, new Intent().putExtra("intent_key_result", result));
                finish();
            } else {
                // Links are opened through UrlRouter. A full http or https link is used unchanged,
                // while a relative path starting with /maxh5 gets a fixed host prepended, so
                // /maxh5/page becomes that host followed by /maxh5/page.
                if (result.startsWith("http") || result.startsWith("/maxh5")) {
                    String url = result.startsWith("/maxh5") ? "http://www.test.com" : "";
                    url = url.concat(result);
                    UrlRouter.open(this, url, null);
                    finish();
                } else if (result.startsWith("voucher=")) {
                    startActivity(IntentUtils.getVoucherIntent(context, result));
                    finish();
                } else if (result.startsWith("prePayCard=")) {
                    // Skips the 11 characters of the prefix "prePayCard=", so "prePayCard=abc"
                    // yields "abc". The voucher branch above passes the whole text, prefix
                    // included.
                    String nonce = result.substring(11);
                    startActivity(IntentUtils.getPrePayCardIntent(context,nonce));
                    finish();
                } else {
                    // Any other text depends on the caller type. Types 1 and 2 open one screen and
                    // type 3 another, 4 returns the text under "data", and 5 checks off a
                    // community order. Any other value, including the default 0, leaves the screen
                    // open with nothing done.
                    try {
                        if (fromWhere == 1 || fromWhere == 2) {
                            startActivity(IntentUtils.getScanIntent(context, result));
                            finish();
                        } else if (fromWhere == 3) {
                            startActivity(IntentUtils.getScanCodeIntent(context, result));
                            finish();
                        } else if (fromWhere == 4) {
                            setResult(RESULT_OK, new Intent().putExtra("data", result));
                            finish();
                        } else if (fromWhere == 5) {
                            // Does not finish here; the request's callbacks decide whether to
                            // close the screen or rescan.
                            checkOffCommunityOrder(result);
                        }
                    } catch (Exception e) {
                        ToastUtils2.showMessage(this, getString(R.string.dialog_scan_fail));
                        // Only a camera scan is restarted; after a picked image the screen stays
                        // as it is.
                        if (fromCamera) {
                            restartCapture();
                        }
                    }
                }
            }
        } else {
            // Empty text counts as a failed scan.
            ToastUtils2.showMessage(this, getString(R.string.dialog_scan_fail));
            if (fromCamera) {
                restartCapture();
            }
        }
    }

    private void checkOffCommunityOrder(String result) {
        CommonRequests.getInstance().checkOffCommunityOrder(result, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Posted sticky so that a subscriber registered after this screen closes still
                // receives the verification.
                EventBus.getDefault().postSticky(new AMEvent.CommunityOrderVerified());
                ToastUtils2.showSuccessRes(context, R.string.community_toast_check_off_success);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(context, e);
                // After a failed check-off, a camera scan gets a fresh capture fragment so the
                // user can try again; a picked image does not.
                if (fromCamera){
                    restartCapture();
                }
            }
        });
    }

    /**
     * Builds a new capture fragment with the shared callback and swaps it into the container, the
     * same way scan mode does once permission is granted.
     */
    private void restartCapture() {
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // Marks the result as coming from the camera, so the failure paths in handleScanResult
            // and checkOffCommunityOrder know to rescan.
            fromCamera = true;
            handleScanResult(result);
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode shows a toast and restarts capture at once, without going through
            // handleScanResult.
            ToastUtils2.showMessage(ScannerActivity.this, getString(R.string.dialog_scan_fail));
            restartCapture();
        }
    };
}
