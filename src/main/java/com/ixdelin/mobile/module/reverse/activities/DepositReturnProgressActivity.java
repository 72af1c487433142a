/*
 * Shows the deposit-return progress of one order. On creation it reads the order id from the
 * launching intent, fetches the record through ReserveApi2, and draws the balance, a timeline of
 * status rows and an optional remark, with a spinner covering the content while the request runs.
 * When the last timeline entry has status 4, a retry button appears. Pressing it resubmits the
 * return under a dialog that cannot be dismissed, and on success it reloads and redraws the whole
 * page. The orderId field is shared by the load and the retry requests.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.DepositReturn;
import com.ixdelin.mobile.module.reverse.model.DepositReturnProgress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

public class DepositReturnProgressActivity extends ReserveBaseActivity {

    TextView balanceText;
    TextView markText;
    Button retryButton;
    LinearLayout statusLayout;
    private View progressBar;
    private View contentLayout;
    private View markLayout;

    /**
     * Set by each loadDepositReturn call and reused by retryDeposit, so a retry depends on a load
     * having run first.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_deposit_return_progress);
        // Views must be bound before loadDepositReturn runs, because it toggles progressBar and
        // contentLayout straight away.
        initToolbar();
        initViews();
        loadDepositReturn();
    }


    /**
     * Called both on creation and after a successful retry; it hides the content and shows the
     * spinner, then fills the views from the response callback.
     */
    private void loadDepositReturn() {
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        orderId = getIntent().getStringExtra("orderId");

        ReserveApi2.getInstance().getDepositReturn(orderId, new ResponseHandler.ResultCallback<DepositReturn>() {
            @Override
            public void onSuccess(DepositReturn depositReturn) {
                // The spinner is hidden even for a null response, and in that case the content
                // stays hidden.
                progressBar.setVisibility(View.GONE);
                if (null != depositReturn) {
                    contentLayout.setVisibility(View.VISIBLE);
                    // The stored amount is divided by 100f before formatting, so a balance of
                    // 12345 is passed to the resource format as 123.45.
                    balanceText.setText(String.format(getString(R.string.activity_reserve_money), depositReturn.getBalanceWithdraw() / 100f));
                    PriceFormatter.format(balanceText);

                    List<DepositReturnProgress> progressList = depositReturn.getProcess();

                    // Clearing first keeps a reload after a retry from appending a second copy of
                    // the timeline.
                    statusLayout.removeAllViews();
                    if (null != progressList && progressList.size() > 0) {
                        for (int i = 0; i < progressList.size(); i++) {
                            DepositReturnProgress progress = progressList.get(i);
                            // Each entry gets its own inflated row, and rows are added in list
                            // order.
                            View lineLayout = getLayoutInflater().inflate(R.layout.mreserve_view_item_deposit_return, null);

                            View lineView = lineLayout.findViewById(R.id.view_line);
                            TextView statusText = (TextView) lineLayout.findViewById(R.id.tv_status);
                            TextView timeText = (TextView) lineLayout.findViewById(R.id.tv_time);
                            // The first row hides its connector line, so a line only links a row
                            // to the one above it.
                            if (i == 0) {
                                lineView.setVisibility(View.GONE);
                            }

                            int status = progress.getStatus();
                            setStatusText(status, statusText);
                            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // getCreatedAt is used as epoch milliseconds and formatted in the
                            // device's default time zone; a new formatter is built for every row.
                            String dateStr = dft.format(new Date(progress.getCreatedAt()));
                            timeText.setText(dateStr);

                            statusLayout.addView(lineLayout);
                        }

                        // Status 4 (verification failed) allows a retry
                        int lastStatus = progressList.get(progressList.size() - 1).getStatus();
                        // Only the final entry decides the button. An empty or null list skips
                        // this block and leaves the button as it was, which is hidden after
                        // initViews or after a successful retry.
                        if (lastStatus == 4) {
                            retryButton.setVisibility(View.VISIBLE);
                        } else {
                            retryButton.setVisibility(View.GONE);
                        }
                    }
                    // A null or empty description hides the whole remark block.
                    if (!TextUtils.isEmpty(depositReturn.getDescription())) {
                        markLayout.setVisibility(View.VISIBLE);
                        markText.setText(String.format(getString(R.string.activity_order_detail_remarks), depositReturn.getDescription()));
                    } else {
                        markLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Maps status codes 1 to 7 to their string resources; any other code leaves the row's
            // status text as inflated.
            private void setStatusText(int status, TextView statusText) {
                switch (status) {
                    case 1:
                        statusText.setText(R.string.activity_balance_detail_balance_wait);
                        break;
                    case 2:
                        statusText.setText(R.string.text_wait_platform_verify);
                        break;
                    case 3:
                        statusText.setText(R.string.text_verify_ok);
                        break;
                    case 4:
                        statusText.setText(R.string.text_verify_fail);
                        break;
                    case 5:
                        statusText.setText(R.string.text_post_money_ok);
                        break;
                    case 6:
                        statusText.setText(R.string.text_post_money_doing);
                        break;
                    case 7:
                        statusText.setText(R.string.text_post_money_fail);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error toast is shown only when checkNetwork returns true. The spinner is
                // hidden either way, and the content stays hidden.
                if (checkNetwork()) {
                    ToastUtils2.showError(DepositReturnProgressActivity.this, e);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.ll_content);
        markLayout = findViewById(R.id.ll_mark);
        // Stays hidden until a response carries a non-empty description.
        markLayout.setVisibility(View.GONE);
        balanceText = (TextView) findViewById(R.id.tv_deposit_return);
        markText = (TextView) findViewById(R.id.tv_mark);
        retryButton = (Button) findViewById(R.id.btn_retry);
        // Stays hidden until a loaded timeline ends in status 4.
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDeposit();
            }
        });
        statusLayout = (LinearLayout) findViewById(R.id.ll_status);
    }

    /**
     * Blocks the screen with a dialog that neither back nor an outside touch can close, until the
     * submit request returns.
     */
    private void retryDeposit() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_order_handling));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ReserveApi2.getInstance().submitDepositReturn(orderId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                progressDialog.dismiss();
                // Hides the button at once. The reload then decides it again from the fresh
                // timeline, or leaves it hidden if the new list is empty.
                retryButton.setVisibility(View.GONE);
                loadDepositReturn();
            }

            @Override
            public void onError(Throwable e) {
                if (checkNetwork()) {
                    ToastUtils2.showError(DepositReturnProgressActivity.this, e);
                }
                // On failure only the dialog closes, so the retry button stays visible for another
                // attempt.
                progressDialog.dismiss();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_deposit_return_progress);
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
}
