/*
 * Converts a user's points into account balance. On start it fetches the user's points total and
 * the conversion proportion, which bound and validate the typed amount, and it separately fetches
 * daily exchange limits for display. The exchange button checks the input against the points total
 * and the conversion step, then posts the exchange. On success it stores the returned points and
 * balance through UserManager, refreshes the shown total and switches the screen into a done
 * state. That state is held only in the text of pointsDetailsView, so the navigation button, the
 * back key and the details view each compare that text to decide whether to leave the done state
 * or act normally.
 */
package com.ixdelin.mobile.module.account.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.TextSpanUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ExchangePointsActivity extends AccountBaseActivity implements
        View.OnClickListener {

    private Toolbar toolbar;

    private EditText exchangeAmountInput;

    private Button exchangeButton;

    private TextView currentExchangeInfoView;

    private TextView currentExchangeSettingView;

    private TextView exchangeHintView;

    private TextView pointsDetailsView;

    private TextView titleView;

    private View progressBarArea;

    private View exchangeSuccessArea;

    /**
     * Points per unit of money: the proportion times 100, rounded to a whole number. It stays 0
     * until loadExchangeRate succeeds.
     */
    private double pointsPerMoney;

    private String userToken;

    /**
     * Largest amount the user may enter. It is set from the integral value of the rate request and
     * again after each successful exchange.
     */
    private long maxMoney = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_exchange_points);

        init();

    }

    private void init() {
        // setupToolbar must run first because it assigns titleView and pointsDetailsView, which
        // the click handlers and the exchange callback use. The two requests start last, after
        // every view they update is bound.
        setupToolbar();
        bindViews();
        loadExchangeRate();
        loadExchangeSettings();
    }

    private void bindViews() {
        userToken = UserManager.getInstance().getUserToken(ExchangePointsActivity.this);
        progressBarArea = findViewById(R.id.progress_bar_area);
        exchangeSuccessArea = findViewById(R.id.exchange_success_area);
        exchangeSuccessArea.setVisibility(View.GONE);
        exchangeHintView = (TextView) findViewById(R.id.input_exchange);
        exchangeAmountInput = (EditText) findViewById(R.id.exchange_amount_et);
        exchangeAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows what the typed points are worth: 50 points with pointsPerMoney 10 formats
                // 5.0 into the hint. While the rate is still 0 the hint is left alone, which also
                // skips dividing by zero.
                String pamentStr = "";
                if (!TextUtils.isEmpty(s) && !"0".equals(s.toString())) {
                    long num = Long.parseLong(s.toString());
                    if (pointsPerMoney != 0) {
                        pamentStr = String
                                .format(getString(
                                        R.string.activity_exchange_points_amount),
                                        num / pointsPerMoney);
                        exchangeHintView.setText(pamentStr);
                    }
                } else {
                    exchangeHintView.setText(pamentStr);
                    // A lone 0 is cleared from the field along with the hint.
                    if ("0".equals(s.toString())) {
                        exchangeAmountInput.setText("");
                    }
                }

            }
        });
        currentExchangeInfoView = (TextView) findViewById(R.id.current_exchange_info);
        currentExchangeInfoView.setVisibility(View.INVISIBLE);

        currentExchangeSettingView = (TextView) findViewById(R.id.current_exchange_setting);
        currentExchangeSettingView.setVisibility(View.INVISIBLE);

        exchangeButton = (Button) findViewById(R.id.exchange_btn);
        exchangeButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done state is detected by the details view showing the done text. In that
                // state, navigation returns to the exchange form instead of closing the screen.
                if (pointsDetailsView.getText().toString().equals(getString(R.string.activity_exchange_point_done))) {
                    titleView.setText(R.string.activity_exchange_points_title);
                    pointsDetailsView.setText(R.string.activity_my_points_detail);
                    exchangeSuccessArea.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activity_exchange_points_title);

        pointsDetailsView = (TextView) findViewById(R.id.points_details);
        pointsDetailsView.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the toolbar navigation button.
        if (pointsDetailsView.getText().toString().equals(getString(R.string.activity_exchange_point_done))) {
            titleView.setText(R.string.activity_exchange_points_title);
            pointsDetailsView.setText(R.string.activity_my_points_detail);
            exchangeSuccessArea.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.exchange_btn) {
            String inputStr = exchangeAmountInput.getText().toString();
            if (!TextUtils.isEmpty(inputStr)) {
                long inputMoney = Long.parseLong(inputStr);
                // Accepts an amount from 1 up to maxMoney that is a whole multiple of
                // pointsPerMoney. With pointsPerMoney 10 and 300 points, 50 passes, while 55 fails
                // the remainder test.
                if (inputMoney <= maxMoney && inputMoney >= 1 && (inputMoney % pointsPerMoney) == 0) {
                    progressBarArea.setVisibility(View.VISIBLE);
                    exchangePoints(inputMoney);
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returns right after hiding the keyboard, so the shared keyboard step at the
                    // end of onClick does not run again.
                    return;
                } else if ((inputMoney % pointsPerMoney) != 0) {
                    ToastUtils2.showToast(ExchangePointsActivity.this, String.format(getResources().getString(R.string.activity_exchange_points_toast_number), pointsPerMoney));
                } else {
                    // Reached for multiples that fall below 1 or above maxMoney.
                    ToastUtils2.showToast(ExchangePointsActivity.this, R.string.activity_exchange_points_toast);
                }
            } else {
                ToastUtils2.showToast(ExchangePointsActivity.this, R.string.activity_exchange_points_toast);
            }
        } else if (id == R.id.points_details) {
            // The details view doubles as a done button: in the done state it restores the form,
            // otherwise it opens the points history.
            if (pointsDetailsView.getText().toString().equals(getString(R.string.activity_exchange_point_done))) {
                titleView.setText(R.string.activity_exchange_points_title);
                pointsDetailsView.setText(R.string.activity_my_points_detail);
                exchangeSuccessArea.setVisibility(View.GONE);
            } else if (pointsDetailsView.getText().toString().equals(getString(R.string.activity_my_points_detail))) {
                startActivity(new Intent(ExchangePointsActivity.this, IntegralDetailActivity.class));
            }
        }
        // Every path that does not return early ends with the keyboard hidden.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void exchangePoints(long money) {
        AccountApiClient.getInstance()
                .exchangeBalance(userToken, money, new
                        ResponseHandler.ResultCallback<ResponseBody>() {

                            @Override
                            public void onSuccess(ResponseBody response) {
                                try {
                                    // The body is read as raw bytes into a JSON object whose
                                    // integral and balance fields are saved to UserManager under
                                    // those same keys.
                                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                                    long integral = jsonObject.getInt("integral");
                                    ToastUtils2.log("integral=======" + integral);
                                    UserManager.getInstance().putValue(ExchangePointsActivity.this, "integral", integral);
                                    ToastUtils2.log("integral save success");

                                    long balance = jsonObject.getInt("balance");
                                    ToastUtils2.log("balance=======" + balance);
                                    UserManager.getInstance().putValue(ExchangePointsActivity.this, "balance", balance);
                                    ToastUtils2.log("balance save success");

                                    // The remaining points become the upper limit for the next
                                    // exchange, and the displayed total is refreshed to match.
                                    maxMoney = integral;
                                    ToastUtils2.log("integral mMaxMoney======" + maxMoney);
                                    showCurrentExchangeInfo();

                                    // Input and hint are cleared before the success area fades in
                                    // over 500 ms. Writing the done text into pointsDetailsView is
                                    // what puts the screen into the done state.
                                    exchangeAmountInput.setText("");
                                    exchangeHintView.setText("");
                                    progressBarArea.setVisibility(View.GONE);

                                    exchangeSuccessArea.clearAnimation();
                                    exchangeSuccessArea.setVisibility(View.VISIBLE);
                                    ObjectAnimator.ofFloat(exchangeSuccessArea, "alpha", 0f, 1f).setDuration(500).start();
                                    titleView.setText(R.string.activity_exchange_points_done_title);
                                    pointsDetailsView.setText(R.string.activity_exchange_point_done);
                                } catch (Exception e) {
                                    // A response that cannot be parsed only hides the progress
                                    // area; the form stays as it was and the user sees no message.
                                    ToastUtils2.log("integral failed");
                                    progressBarArea.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils2.log(e.getMessage());
                                ToastUtils2.showError(ExchangePointsActivity.this, e);
                                progressBarArea.setVisibility(View.GONE);
                            }
                        });
    }


    private void loadExchangeRate() {
        CommonRequests.getInstance().getIntegralAndSetting(userToken, new
                ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                            maxMoney = jsonObject.getLong("integral");
                            pointsPerMoney = jsonObject.getDouble("proportion") * 100;
                            // rint removes floating-point residue from the product, for example
                            // turning a result just off 7 into exactly 7.0, so the remainder test
                            // on whole amounts can reach zero.
                            pointsPerMoney = Math.rint(pointsPerMoney);

                            // The hint tells the user which multiple amounts must be.
                            exchangeAmountInput.setHint(String.format(getResources().getString(R.string.activity_exchange_points_toast_number), pointsPerMoney));

                            ToastUtils2.log("mMaxMoney======" + maxMoney);

                            showCurrentExchangeInfo();
                        } catch (Exception e) {
                            // A parse failure or a request error leaves the points total hidden.
                            currentExchangeInfoView
                                    .setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        currentExchangeInfoView
                                .setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void loadExchangeSettings() {
        AccountApiClient.getInstance().getExchangeSetting(new
                ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.string());
                            String maxAmountsPerDayStr = jsonObject.getString("maxExAmountsPerDay");
                            String maxTimesPerDayStr = jsonObject.getString("maxExTimesPerDay");

                            ToastUtils2.log("maxExAmountsPerDay======" + maxAmountsPerDayStr);
                            ToastUtils2.log("maxExTimesPerDay======" + maxTimesPerDayStr);

                            String maxAmountsPerDay = null;
                            // An empty or "0" limit counts as not set and is left out of the text.
                            if (!TextUtils.isEmpty(maxAmountsPerDayStr) && !"0".equals(maxAmountsPerDayStr)) {
                                maxAmountsPerDay = String.format(getString(R.string.activity_exchange_points_current_exchange_setting_total), maxAmountsPerDayStr);
                            }

                            String maxTimesPerDay = null;
                            if (!TextUtils.isEmpty(maxTimesPerDayStr) && !"0".equals(maxTimesPerDayStr)) {
                                maxTimesPerDay = String.format(getString(R.string.activity_exchange_points_current_exchange_setting_count), maxTimesPerDayStr);
                            }

                            currentExchangeSettingView.setVisibility(View.VISIBLE);
                            // Both limits are joined with a comma, and a single limit is shown
                            // alone. With neither limit the line is hidden; on errors it stays
                            // INVISIBLE, as set in bindViews.
                            if (maxAmountsPerDay != null && maxTimesPerDay != null) {
                                currentExchangeSettingView.setText(maxAmountsPerDay + "," + maxTimesPerDay);
                            } else if (maxAmountsPerDay == null && maxTimesPerDay != null) {
                                currentExchangeSettingView.setText(maxTimesPerDay);
                            } else if (maxAmountsPerDay != null && maxTimesPerDay == null) {
                                currentExchangeSettingView.setText(maxAmountsPerDay + "。");
                            } else {
                                currentExchangeSettingView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void showCurrentExchangeInfo() {
        String currentExchangeInfoStr = String.format(
                getString(R.string.activity_exchange_points_current_exchange_info),
                maxMoney);
        // Highlights the first place the digits of maxMoney appear in the formatted text; for
        // example, 300 points highlights the span of "300".
        int start = currentExchangeInfoStr.indexOf(String
                .valueOf(maxMoney));
        int end = start + String.valueOf(maxMoney).length();
        currentExchangeInfoView.setText(TextSpanUtils.highlight(ExchangePointsActivity.this, currentExchangeInfoStr, R.color.text_color_high_light, start, end));
        currentExchangeInfoView.setVisibility(View.VISIBLE);
    }

}
