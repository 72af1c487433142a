/*
 * Shows a referral sharing screen whose content depends on the share type from the intent and on
 * resource settings. Share type 2 shares a poster with a QR code for a mini program, and every
 * other type shares a link. The QR bitmap comes from one of two paths. Either shareUrl is encoded
 * locally on an io thread, or, for open types 2 and 4, the server returns an image URL that is
 * then downloaded. Both paths write the shared qrBitmap field and display it in codeImage on the
 * main thread. Failures on the server path are kept in requestError and reported when the user
 * taps a button, and that tap also starts a new fetch.
 */
package com.ixdelin.mobile.module.account.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.BarcodeUtils;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ShareContent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ShareActivity extends AccountBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView shareImage;
    private TextView shareButton;
    private View faceToFaceButton, codeArea, closeButton;
    private ImageView codeImage;

    /**
     * userId comes from UserManager at creation and goes into share links and the QR request.
     * shareUrl is the link that is encoded into the local QR code and sent by link shares.
     */
    private String userId, shareUrl;
    /**
     * Read from the "intent_share_type" extra with default 0; bindViews sets up content only for 0
     * and 2.
     */
    private int shareType;
    /**
     * The QR image shown in codeImage and attached to mini-program shares. While it is null,
     * type-2 shares and the QR panel do not proceed.
     */
    private Bitmap qrBitmap;
    private String qrCodeUrl;
    /**
     * Read from the share_qr_img_open_type resource only for share type 2; it selects how shareUrl
     * or the QR code is produced.
     */
    private int openType;
    /**
     * Set when the QR code will come from the server, which stops bindViews from encoding shareUrl
     * locally.
     */
    private boolean codeRequested;
    /**
     * Latest failure from fetching or downloading the server QR code. It is shown on the next tap
     * on either share button.
     */
    private Throwable requestError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_share);
        shareType = getIntent().getIntExtra("intent_share_type", 0);
        userId = UserManager.getInstance().getUserId(this);
        init();
    }

    private void init() {
        initToolbar();
        bindViews();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recommended_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void bindViews() {
        shareImage = (ImageView) findViewById(R.id.share_img);
        ImageLoader2.with(this).load(getString(R.string.recommended_pic)).into(shareImage);

        shareButton = (TextView) findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        shareButton.setText(R.string.recommended_alias);

        faceToFaceButton = findViewById(R.id.share_face_to_face_btn);
        // The face-to-face button gets a listener only when its resource switch is on; otherwise
        // it is hidden.
        if (getResources().getBoolean(R.bool.share_qr_img_ftf_switch)) {
            faceToFaceButton.setOnClickListener(this);
        } else {
            faceToFaceButton.setVisibility(View.GONE);
        }

        codeArea = findViewById(R.id.share_code_area);
        codeImage = (ImageView) findViewById(R.id.share_code);

        closeButton = findViewById(R.id.share_close);
        closeButton.setOnClickListener(this);

        if (shareType == 0) {
            String pic = getString(R.string.recommended_pic);
            ImageLoader2.with(this).load(pic).into(shareImage);
            shareUrl = getString(R.string.share_href);
            // Takes the text between "<p>" and "</p>" in share_href. For "<p>x</p>", indexOf gives
            // 0 and 4, so substring(3, 4) is "x". When that text is empty, a host URL carrying the
            // user id is used instead.
            shareUrl = shareUrl.substring(shareUrl.indexOf("<p>") + 3, shareUrl.indexOf("</p>"));
            if (TextUtils.isEmpty(shareUrl))
                shareUrl = HostUtil.getHost(this).concat("/member/memberShare/getCoupon?userId=").concat(userId);
        } else if (shareType == 2) {
            // Share type 2 shows the poster image in place of the recommendation picture.
            String pic = getString(R.string.share_qr_img_poster);
            ImageLoader2.with(this).load(pic).into(shareImage);
            openType = getResources().getInteger(R.integer.share_qr_img_open_type);
            // Open type 1 shares a download-page link and open type 3 a host link, both carrying
            // the user id. Open types 2 and 4 set no link and wait for the server QR code.
            if (openType == 1) {
                shareUrl = HostUtil.getHost(this).concat("/spa/app/download?uid=").concat(userId);
            } else if (openType == 2 || openType == 4) {
                // These open types use a mini-program QR code fetched from the server
                codeRequested = true;
                fetchQrCode();
            } else if (openType == 3){
                shareUrl = HostUtil.getHost(this).concat("?uid=").concat(UserManager.getInstance().getUserId(this));
            }
        }

        // Encodes shareUrl into a 1000 by 1000 QR bitmap on an io thread, then stores and displays
        // it on the main thread.
        if (!codeRequested) {
            Observable.just(shareUrl)
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String url) throws Exception {
                            return BarcodeUtils.encodeQrCode(url, 1000, 1000);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            qrBitmap = bitmap;
                            codeImage.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    private void fetchQrCode() {
        // The flag comes from comparing the business integer resource with 1001. The same test
        // chooses the mini-program page path in onClick.
        boolean isB2B2C = getResources().getInteger(R.integer.business) < 1001;
        AccountApiClient.getInstance().getMiniAppQR(userId, isB2B2C, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    // The response must be JSON with a "mappQRCode" field. Any read or parse
                    // failure is kept as the request error and leaves qrBitmap null, so the next
                    // button tap retries.
                    JSONObject object = new JSONObject(new String(response.bytes()));
                    // The returned value is resolved through ImageUrlUtils.getResolvedUrl, and the
                    // image download starts at once in loadQrBitmap.
                    qrCodeUrl = ImageUrlUtils.getResolvedUrl(object.getString("mappQRCode"));
                    loadQrBitmap();
                } catch (Exception e) {
                    requestError = e;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Request failures are only stored here; nothing is shown until the user taps a
                // button.
                requestError = e;
            }
        });
    }

    private void loadQrBitmap() {
        // Downloads the image on an io thread. An IOException leaves the bitmap null. RxJava 2
        // rejects a null result from map, so that case reaches the error consumer and is stored in
        // requestError rather than replacing the image.
        Observable.just(qrCodeUrl)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        Bitmap bitmap = null;
                        try {
                            URL url = new URL(s);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (IOException e) {
                        }
                        return bitmap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // Both QR paths overwrite qrBitmap on the main thread, so onClick always
                        // reads the latest one.
                        qrBitmap = bitmap;
                        codeImage.setImageBitmap(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        requestError = throwable;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_btn) {
            if (shareType == 2) {
                // Without a bitmap, only open types 2 and 4 react. They report the stored error,
                // or a not-returned message if no failure is recorded, and then start a new fetch.
                // Other open types ignore the tap.
                if (qrBitmap == null) {
                    if (openType == 2 || openType == 4) {
                        if (requestError != null) {
                            ToastUtils2.showError(this, requestError);
                        } else {
                            ToastUtils2.showToast(this, R.string.mini_app_qr_code_not_return);
                        }
                        fetchQrCode();
                    }
                }else {
                    // The default page path comes from the business-resource test. When
                    // mini_program_share_is_new is set, HostUtil builds the path from a page key
                    // instead. That path carries an introducerId parameter, added only when userId
                    // is not empty.
                    String path = getResources().getInteger(R.integer.business) < 1001
                            ? "pages/b2b2c/product/index/index" : "pages/b2c/product/index/index";
                    if (getResources().getBoolean(R.bool.mini_program_share_is_new)) {
                        HashMap<String, String> params = new HashMap<>();
                        if (!TextUtils.isEmpty(userId)) {
                            params.put("introducerId", userId);
                        }
                        path = HostUtil.buildMiniProgramPath(this,
                                getResources().getInteger(R.integer.business) < 1001
                                        ? "portal_product_bbc_index" : "portal_product_bc_index",
                                params);
                    }
                    // A member mini-program share with an empty link, the poster as its picture,
                    // the page path and the QR bitmap.
                    ShareContent shareContent = new ShareContent.Builder()
                            .shareMember(true)
                            .shareUrl("")
                            .picUrl(getString(R.string.share_qr_img_poster))
                            .miniProgramPath(path)
                            .shareQrCode(qrBitmap)
                            .build();
                    HostUtil.shareContent(ShareActivity.this, shareContent, true);
                }
            }else {
                // Any share type other than 2 shares shareUrl as a link with the share title,
                // description and image, with copyToShare enabled.
                ShareContent shareContent = new ShareContent.Builder()
                        .picUrl(getString(R.string.share_img))
                        .title(getString(R.string.share_title))
                        .desc(getString(R.string.share_desc))
                        .shareUrl(shareUrl)
                        .copyToShare(true)
                        .build();
                HostUtil.shareContent(ShareActivity.this, shareContent, true);
            }
        } else if (id == R.id.share_face_to_face_btn) {
            // The QR panel opens unless this is a type-2 share still without a bitmap, which takes
            // the same report-and-refetch path as the share button.
            if (shareType == 2 && qrBitmap == null) {
                if (openType == 2 || openType == 4) {
                    if (requestError != null) {
                        ToastUtils2.showError(this, requestError);
                    } else {
                        ToastUtils2.showToast(this, R.string.mini_app_qr_code_not_return);
                    }
                    fetchQrCode();
                }
            } else {
                codeArea.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.share_close) {
            // Only hides the panel; qrBitmap stays for later shares.
            codeArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the QR bitmap's pixel memory once the activity is destroyed.
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
    }
}
