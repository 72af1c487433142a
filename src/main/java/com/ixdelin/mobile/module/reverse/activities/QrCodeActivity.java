/*
 * Shows a reservation bill as two images. It builds one code string from the "bill_num" extra,
 * then starts two AsyncTasks that render it off the main thread: one as a 500×120 barcode and one
 * as a 1000×1000 QR code. The screen is kept on while the activity is showing. Both tasks hold the
 * activity through weak references and share its loaded flag, so whichever finishes second hides
 * the progress bar.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.BarcodeUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;

import java.lang.ref.WeakReference;

public class QrCodeActivity extends ReserveBaseActivity {
    private String billNum;
    private ImageView qrCodeView;
    private ImageView lineCodeView;
    private TextView orderIdText;
    private ProgressBar progressBar;
    private View codeArea;
    private QrCodeTask qrCodeTask;
    private LineCodeTask lineCodeTask;
    // Set by the first finished task; the second one hides the progress bar
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_qrcode);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
    }

    private void initViews() {
        initToolbar();
        billNum = getIntent().getStringExtra("bill_num");
        // The bill number must contain an underscore; the second underscore-separated part is
        // shown as the order id, so "x_123_y" shows 123.
        String[] bills = billNum.split("_");
        orderIdText = (TextView) findViewById(R.id.vip_tel);
        orderIdText.setText(getString(R.string.reserve_qrcode_order_id).concat(String.valueOf(bills[1])));
        qrCodeView = (ImageView) findViewById(R.id.vip_qr_code_view);
        lineCodeView = (ImageView) findViewById(R.id.vip_line_code_view);
        progressBar = (ProgressBar) findViewById(R.id.vip_progress_bar);
        codeArea = findViewById(R.id.vip_code_area);
        progressBar.setVisibility(View.VISIBLE);
        if (codeArea.getVisibility() != View.VISIBLE) {
            codeArea.setVisibility(View.VISIBLE);
        }
        // The prefix depends on the mall id: a null or empty id gives "b2c_", anything else gives
        // "bbc_".
        String tag = TextUtils.isEmpty(ReserveApi2.getInstance().getMallId()) ? "b2c_" : "bbc_";
        // For example, with no mall id and bill "x_123", both tasks encode "reserve_b2c_x_123".
        String barcodeValue = TextUtils.concat(tag, billNum).toString();

        lineCodeTask = new LineCodeTask(this);
        // Both tasks render the same string, and the loaded handshake makes their completion order
        // irrelevant.
        lineCodeTask.execute("reserve_" + barcodeValue);

        qrCodeTask = new QrCodeTask(this);
        qrCodeTask.execute("reserve_" + barcodeValue);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reserve_qrcode_title);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Renders the string with BarcodeUtils.createBarcode at 500×120 and puts the result in
     * lineCodeView.
     */
    private static class QrCodeTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * A weak reference lets a finished activity be collected while rendering is still running;
         * a result that arrives for a collected activity is dropped.
         */
        private WeakReference<QrCodeActivity> activityRef;

        public QrCodeTask(QrCodeActivity qrCodeActivity) {
            activityRef = new WeakReference<>(qrCodeActivity);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return createQrBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showQrBitmap(bitmap);
        }

        protected Bitmap createQrBitmap(String... params) {
            Bitmap bitmap = BarcodeUtils.createBarcode(params[0],
                    500, 120);
            return bitmap;
        }


        protected void showQrBitmap(Bitmap bitmap) {
            QrCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.lineCodeView.setImageBitmap(bitmap);
            // The first task to finish only sets the flag; the second one finds it set and hides
            // the progress bar.
            if (activity.loaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.loaded = true;
            }
        }
    }

    /**
     * Renders the string with BarcodeUtils.createQrCode at 1000×1000 and puts the result in
     * qrCodeView.
     */
    private static class LineCodeTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<QrCodeActivity> activityRef;

        public LineCodeTask(QrCodeActivity qrCodeActivity) {
            activityRef = new WeakReference<>(qrCodeActivity);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return createLineBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showLineBitmap(bitmap);
        }

        protected Bitmap createLineBitmap(String... params) {
            Bitmap bitmap = BarcodeUtils.createQrCode(params[0],
                    1000, 1000);
            return bitmap;
        }

        protected void showLineBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            QrCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Uses the same loaded handshake as the other task, so the progress bar goes only
            // after both images are set.
            activity.qrCodeView.setImageBitmap(bitmap);
            if (activity.loaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.loaded = true;
            }
        }
    }


}
