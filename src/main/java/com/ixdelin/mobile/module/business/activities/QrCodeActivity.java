/*
 * Shows an order's bill number as text and renders it into a QR code and a barcode on two
 * background tasks, keeping the screen on while shown. The activity reads order_id and bill_num
 * from the launching intent, shows a progress bar and starts both tasks with the bill number. Each
 * task builds its bitmap off the main thread, then in onPostExecute puts it into its image view
 * through a weak reference to the activity, so the result is dropped once the activity is gone.
 * The two tasks share the qrLoaded flag, so whichever finishes second hides the progress bar.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.BarcodeUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.ref.WeakReference;

public class QrCodeActivity extends BusinessBaseActivity {

    private ImageView qrCodeView;
    private ImageView lineCodeView;
    private TextView orderIdView;
    private ProgressBar progressBar;
    private Context context;
    private String orderId;
    private String billNum;
    private View codeArea;
    /**
     * Both tasks use this as a one-step counter: the first task to finish sets it, and the second
     * sees it set and hides the progress bar.
     */
    private boolean qrLoaded = false;
    private QrCodeTask qrTask;
    private BarCodeTask barTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mbusiness_activity_qrcode);
        // Keeps the display awake while this window is shown, so the codes stay on screen for
        // scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
    }

    private void initViews() {

        //初始化当前界面上下文
        context = this;

        //初始化Toolbar
        initToolbar();

        //获取Intents传递过来的数据
        orderId = getIntent().getStringExtra("order_id");
        billNum = getIntent().getStringExtra("bill_num");

        //获取控件
        orderIdView = (TextView) findViewById(R.id.vip_tel);
        // The label text is the string resource followed by the bill number.
        orderIdView.setText(getString(R.string.bbc_qrcode_order_id) + billNum);
        qrCodeView = (ImageView) findViewById(R.id.vip_qr_code_view);
        lineCodeView = (ImageView) findViewById(R.id.vip_line_code_view);
        progressBar = (ProgressBar) findViewById(R.id.vip_progress_bar);
        codeArea = findViewById(R.id.vip_code_area);

        //显示进度条和二维码区域
        progressBar.setVisibility(View.VISIBLE);
        if (codeArea.getVisibility() != View.VISIBLE) {
            codeArea.setVisibility(View.VISIBLE);
        }

        // Both tasks get the bill number as their only argument and read it as params[0] when
        // generating.
        qrTask = new QrCodeTask(this);
        qrTask.execute(new String[]{billNum});

        barTask = new BarCodeTask(this);
        barTask.execute(new String[]{billNum});
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bbc_qrcode_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static class QrCodeTask extends AsyncTask {

        /**
         * Weak so that a pending task does not keep a closed activity alive; a null get() means
         * the activity is gone and the bitmap is discarded.
         */
        private WeakReference<QrCodeActivity> activityRef;

        public QrCodeTask(QrCodeActivity activity) {
            activityRef = new WeakReference<QrCodeActivity>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return createQrCode((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showQrCode((Bitmap) result);
        }

        /**
         * 生成二维码
         */
        protected Bitmap createQrCode(String... params) {
            // Encodes the text into a 300 by 300 bitmap with no logo, which is the null argument.
            return  CodeUtils.createImage(params[0], 300, 300, null);
        }

        /**
         * 在界面上显示二维码，两个码都生成后隐藏进度条
         */
        protected void showQrCode(Bitmap result) {
            super.onPostExecute(result);
            QrCodeActivity activity = activityRef.get();
            if (activity == null) return;
            activity.qrCodeView.setImageBitmap(result);
            // Example: if the barcode task finished first it already set qrLoaded to true, so this
            // QR result hides the progress bar; otherwise this sets the flag and leaves the bar
            // showing.
            if (activity.qrLoaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.qrLoaded = true;
            }
        }
    }

    private static class BarCodeTask extends AsyncTask {

        private WeakReference<QrCodeActivity> activityRef;

        public BarCodeTask(QrCodeActivity activity) {
            activityRef = new WeakReference<QrCodeActivity>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return createBarCode((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBarCode((Bitmap) result);
        }

        /**
         * 生成条形码
         */
        protected Bitmap createBarCode(String... params) {
            // Encodes the text into a 500 by 120 bitmap, wider than tall to fit a one-dimensional
            // code.
            return  BarcodeUtils.createBarcode(params[0], 500, 120);
        }

        /**
         * 在界面上显示条形码，两个码都生成后隐藏进度条
         */
        protected void showBarCode(Bitmap result) {
            QrCodeActivity activity = activityRef.get();
            if (activity == null) return;
            activity.lineCodeView.setImageBitmap(result);
            // Same hand-off as in QrCodeTask: the second of the two tasks to reach this point
            // hides the progress bar.
            if (activity.qrLoaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.qrLoaded = true;
            }
        }
    }
}
