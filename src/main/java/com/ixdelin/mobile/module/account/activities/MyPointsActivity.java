/*
 * Shows the signed-in user's points balance and, depending on integer resource flags, offers daily
 * check-in, points exchange, points purchase and a points description page. Setup runs in a fixed
 * order: toolbar, then view binding (which also captures the session id and starts the description
 * fetch), then a sign-state check and a user refresh, but only when check-in is not hidden. The
 * balance shown comes from the integral property stored through UserManager or from a sign-in
 * response, and it is read again on every resume. A successful sign-in and an "already signed"
 * error both end with the button disabled through markSigned.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MyPointsActivity extends AccountBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView pointsDetailsView;
    private TextView pointsView;
    private TextView describeView;
    private TextView exchangeButton;
    private TextView signButton;
    private TextView signDayView;

    /**
     * Last balance shown. refreshPoints and a successful sign-in write it, and signIn's finally
     * block renders it again.
     */
    private long points;
    /**
     * Captured in bindViews and sent with the check-in requests. loadPointsInfo reads its own
     * fresh copy instead.
     */
    private String sessionId;
    /**
     * Filled asynchronously by fetchDescribe. It stays null until that request succeeds, so
     * tapping the description before then opens the web page with no content.
     */
    private String describeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_my_points);
        init();
    }

    private void init() {
        setupToolbar();
        bindViews();
        // bindViews must run first because it sets sessionId, which checkSigned sends. When
        // check-in is hidden neither request runs, and the balance comes only from the stored
        // value read in onResume.
        if (getResources().getInteger(com.ixdelin.mobile.module.account.R.integer.hide_check_in) == 0) {
            checkSigned();
            loadPointsInfo();
        }
    }

    private void loadPointsInfo() {
        // Without a session there is no user to fetch, so the method returns quietly and the
        // stored balance stays as it is.
        String sessionId = UserManager.getInstance().getSessionId(this);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        CommonRequests.getInstance().getUser(sessionId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // The stored session token is copied into the response JSON before saving, so
                    // the saved user record carries it next to the fresh fields.
                    jsonObject.put("sessionToken", UserManager.getInstance().getSessionToken(MyPointsActivity.this));
                    UserManager.getInstance().saveUser(MyPointsActivity.this, jsonObject);
                    // The sign day and balance are read back from the just-saved user rather than
                    // from the JSON, so what is displayed matches what is stored.
                    int signDay = UserManager.getInstance().getSignDay(MyPointsActivity.this);
                    showSignDay(signDay);
                    refreshPoints();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showSignDay(int signDay) {
        signDayView.setVisibility(View.VISIBLE);
        // The number is located by its first occurrence in the formatted text. For signDay 3 the
        // span covers the first "3" found, enlarged 1.2 times in the highlight color.
        String str = String.format(getString(R.string.app_sign_day), signDay);
        int start = str.indexOf(String.valueOf(signDay));
        int end = start + String.valueOf(signDay).length();
        signDayView.setText(SpanUtils.highlight(this, str, R.color.text_color_high_light, 1.2f, start, end));
    }

    private void bindViews() {
        sessionId = UserManager.getInstance().getSessionId(this);
        RelativeLayout rlIntegral = (RelativeLayout) findViewById(R.id.rl_integral);
        ViewGroup.LayoutParams lp = rlIntegral.getLayoutParams();
        // Banner height follows screen width. On a 1080 px wide screen it becomes (int)(1080 ×
        // 0.43) = 464 px.
        lp.height = (int) (PriceFormatter.getScreenWidth(this) * 0.43);
        rlIntegral.setLayoutParams(lp);
        pointsView = (TextView) findViewById(R.id.my_points_current_points);
        signDayView = (TextView) findViewById(R.id.my_sign_day);
        // Hidden until a sign day is known from the user fetch or from a sign-in.
        signDayView.setVisibility(View.GONE);
        // There are four layouts. With both exchange and check-in, the shared action area is used.
        // With exchange only, the standalone exchange2 button is used, and with check-in only,
        // sign_btn2 is used. Otherwise all three are hidden. Exchange needs balance_available and
        // integral_exchange_available both set to 1, and check-in needs hide_check_in to be 0.
        if (getResources().getInteger(R.integer.balance_available) == 1
                && getResources().getInteger(R.integer.integral_exchange_available) == 1
                && getResources().getInteger(com.ixdelin.mobile.module.account.R.integer.hide_check_in) == 0) {
            exchangeButton = (TextView) findViewById(R.id.my_points_exchange);
            signButton = (TextView) findViewById(R.id.my_points_sign_btn);
            findViewById(R.id.my_points_sign_btn2).setVisibility(View.GONE);
            findViewById(R.id.my_points_exchange2).setVisibility(View.GONE);
        } else if (getResources().getInteger(R.integer.balance_available) == 1
                && getResources().getInteger(R.integer.integral_exchange_available) == 1) {
            exchangeButton = (TextView) findViewById(R.id.my_points_exchange2);
            findViewById(R.id.my_points_action_area).setVisibility(View.GONE);
            findViewById(R.id.my_points_sign_btn2).setVisibility(View.GONE);
        } else if (getResources().getInteger(com.ixdelin.mobile.module.account.R.integer.hide_check_in) == 0) {
            signButton = (TextView) findViewById(R.id.my_points_sign_btn2);
            findViewById(R.id.my_points_action_area).setVisibility(View.GONE);
            findViewById(R.id.my_points_exchange2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.my_points_sign_btn2).setVisibility(View.GONE);
            findViewById(R.id.my_points_action_area).setVisibility(View.GONE);
            findViewById(R.id.my_points_exchange2).setVisibility(View.GONE);
        }

        // signButton and exchangeButton stay null in the branches that do not use them, hence the
        // checks.
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }
        if (exchangeButton != null) {
            exchangeButton.setOnClickListener(this);
        }
        if (getResources().getInteger(R.integer.integral_buy_available) == 1) {
            findViewById(R.id.my_points_buy).setOnClickListener(this);
        } else {
            findViewById(R.id.my_points_buy).setVisibility(View.GONE);
        }
        // Started before describeView is bound. The callback only writes describeContent, so this
        // order does not affect the view.
        fetchDescribe();
        describeView = (TextView) findViewById(R.id.my_points_describe);
        describeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPointsActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_content", describeContent);
                // The link's own text doubles as the title of the web page.
                intent.putExtra("intent_key_title", describeView.getText());
                startActivity(intent);
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activity_my_points_title);
        pointsDetailsView = (TextView) findViewById(R.id.points_details);
        pointsDetailsView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored balance again each time the screen comes to the foreground, including
        // the first time after onCreate.
        refreshPoints();
    }

    private void refreshPoints() {
        // get current points
        Object objInte = UserManager.getInstance().getProperty(this, "integral");
        if (objInte != null) {
            if (objInte instanceof Integer) {
                points = (Integer) objInte;
            } else if (objInte instanceof Long) {
                points = (Long) objInte;
            }
        } else {
            points = 0;
        }
        // set current points view
        String pointsStr = String.format(getString(R.string.fragment_account_integral_unit), points);
        // The highlight covers as many leading characters as the number has digits, enlarged 2.5
        // times. For example, 1250 spans characters 0 to 3. This relies on the formatted string
        // starting with the number.
        pointsView.setText(SpanUtils.highlight(this, pointsStr, R.color.normal_font_color, 2.5f, 0, String.valueOf(points).length()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both check-in ids and both exchange ids map to the same action, since only one of each
        // pair is live in a given layout.
        if (id == R.id.my_points_sign_btn) {  // sign
            signIn();
        } else if (id == R.id.my_points_sign_btn2) {
            signIn();
        } else if (id == R.id.my_points_exchange) {
            Intent intent = new Intent(this, ExchangePointsActivity.class);
            startActivity(intent);
        } else if (id == R.id.my_points_exchange2) {
            Intent intent = new Intent(this, ExchangePointsActivity.class);
            startActivity(intent);
        } else if (id == R.id.points_details) {
            Intent intentDetail = new Intent(this,
                    IntegralDetailActivity.class);
            startActivity(intentDetail);
        } else if (id == R.id.my_points_buy) {
            Intent intent = new Intent(this,
                    BuyPointsActivity.class);
            startActivity(intent);
        }
    }

    private void checkSigned() {
        ToastUtils2.log("getCheckSign");
        // A true "result" means check-in is already done and the button is disabled. Any other
        // value, a parse failure or a request error is only logged and leaves the button enabled.
        CommonRequests.getInstance().getCheckSign(sessionId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.log("checkSign success");
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    ToastUtils2.log(jsonObject.toString());
                    if (jsonObject.getBoolean("result")) {
                        markSigned();
                    }
                } catch (Exception e) {
                    ToastUtils2.log("checkSign exception");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("checkSign fail");

            }
        });
    }

    private void signIn() {
        ToastUtils2.log("sign");
        CommonRequests.getInstance().sign(sessionId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {

                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // set current points view
                    points = jsonObject.getLong("integral");
                    // currentNum is shown as the sign day, and increasedIntegrals becomes the
                    // amount in the toast.
                    int currentNum = jsonObject.getInt("currentNum");
                    // Saving the new balance lets onResume show the value from this response
                    // instead of the older stored one.
                    UserManager.getInstance().setProperty(MyPointsActivity.this, "integral", points);
                    showSignDay(currentNum);
                    int integralCount =  jsonObject.getInt("increasedIntegrals");
                    ToastUtils2.showToast(MyPointsActivity.this, String.format(getString(R.string.text_increased_integrals), integralCount));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // set current points view
                    String pointsStr = String.format(getString(R.string.fragment_account_integral_unit), points);
                    pointsView.setText(SpanUtils.highlight(MyPointsActivity.this, pointsStr, R.color.normal_font_color, 2.5f, 0, String.valueOf(points).length()));
                    markSigned();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // An error whose message contains "signed" is treated as already checked in. Other
                // errors leave the button active for another try.
                if (throwable.getMessage() != null && throwable.getMessage().contains("signed")) {
                    markSigned();
                }
            }
        });
    }

    private void markSigned() {
        // Reached only when check-in is enabled, and in those layouts bindViews has bound
        // signButton.
        signButton.setText(getString(R.string.activity_my_points_signed));
        Drawable[] drawables = signButton.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                // mutate() gives this button its own drawable state, so the grey tint does not
                // spread to other views that share the same drawable resource.
                Drawable drawable = drawables[i].mutate();
                drawable.setColorFilter(getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_IN);
            }
        }
        signButton.setTextColor(getResources().getColor(R.color.normal_hint_color));
        // Disabling the button blocks further taps, so this screen cannot send a second sign
        // request.
        signButton.setEnabled(false);
    }

    private void fetchDescribe() {
        AccountApiClient.getInstance().getIntegralDescription(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // The "result" string becomes the page content for the description link. Parse
                    // failures are only logged and leave the previous content.
                    describeContent = jsonObject.getString("result");
                } catch (Exception e) {
                    ToastUtils2.log("fetchIntegralDescribe json error");
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
