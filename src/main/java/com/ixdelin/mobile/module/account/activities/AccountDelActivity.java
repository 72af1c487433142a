/*
 * Runs a multi-step account deletion screen: the user reads a deletion clause, confirms with an
 * SMS code, confirms again in a dialog, and then sees a success panel. The current step is held
 * only in which panels are visible, so the shared confirm button's handler reads visibility to
 * choose between checking the code, asking for final confirmation and closing. The clause comes
 * from the server and falls back to a bundled raw resource when it is empty or cannot be loaded.
 * When no phone number is stored, the clause and code steps are skipped and the screen opens on
 * the final confirmation.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AccountDelActivity extends AccountBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    //规则
    private TextView ruleContent;
    private View agreement;
    private View accountValid;
    //第一步
    private View stepOneInput;
    private TextView sendTel;
    private EditText codeInput;
    private TextView getCode;
    //第二步
    private View stepTwoConfirm;
    //第三步
    private View stepThreeSuccess;

    private View progressBar;
    private TextView confirm;
    //短信验证码计时器
    private CountDownTimer countDownTimer;
    /**
     * Read once in onCreate; an empty value selects the shortened flow in init and otherwise is
     * the number SMS codes are sent to and checked against.
     */
    private String phone;
    /**
     * Id passed to the server in deleteAccount.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_account_del);
        // Both values are read before init, because init and initViews branch on phone.
        phone = UserManager.getInstance().getField(this, "phone").toString();
        userId = UserManager.getInstance().getUserId(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer update the get-code button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void init() {
        initToolbar();
        initViews();
        // Without a phone no code can be sent, so the agreement and code input are hidden and the
        // confirm panel is shown with the step-three title; loadClause is not called in this path.
        if (TextUtils.isEmpty(phone)) {
            agreement.setVisibility(View.GONE);
            accountValid.setVisibility(View.VISIBLE);
            stepOneInput.setVisibility(View.GONE);
            stepTwoConfirm.setVisibility(View.VISIBLE);
            confirm.setText(R.string.activity_account_del_confirm_code_button);
            toolbar.setTitle(R.string.activity_account_del_title_three);
        } else {
            loadClause();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_account_del_title_one);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        ruleContent = (TextView) findViewById(R.id.rule_content);
        // Lets long clause text scroll inside the TextView itself.
        ruleContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.cancel_label).setOnClickListener(this);
        findViewById(R.id.confirm_label).setOnClickListener(this);

        agreement = findViewById(R.id.account_del_agreement);
        accountValid = findViewById(R.id.account_valid);
        stepOneInput = findViewById(R.id.step_one_input);
        sendTel = (TextView) findViewById(R.id.send_tel);
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three and last four characters with four stars between, e.g.
            // 13812345678 becomes 138****5678.
            sendTel.setText(phone.substring(0, 3).concat("****").concat(phone.substring(phone.length() - 4)));
        }
        codeInput = (EditText) findViewById(R.id.code_input);
        getCode = (TextView) findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        stepTwoConfirm = findViewById(R.id.step_two_confirm);
        stepThreeSuccess = findViewById(R.id.step_three_success);
        progressBar = findViewById(R.id.progress_bar);
        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_label) {
            finish();
        } else if (view.getId() == R.id.confirm_label) {
            agreement.setVisibility(View.GONE);
            accountValid.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.activity_account_del_title_two);
            sendCode();
        } else if (view.getId() == R.id.get_code) {
            sendCode();
        } else if (view.getId() == R.id.confirm) {
            // The same button serves every step; the visible panel decides the action, and the
            // step-two branch asks once more in a dialog before deleteAccount runs.
            if (stepOneInput.getVisibility() == View.VISIBLE) {
                verifyCode();
            } else if (stepTwoConfirm.getVisibility() == View.VISIBLE) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_account_del_confirm_code_button)
                        .setMessage(R.string.activity_account_del_dialog_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAccount();
                            }
                        })
                        .show();
            } else if (stepThreeSuccess.getVisibility() == View.VISIBLE) {
                finish();
            }
        }
    }

    private void loadClause() {
        // Both callbacks hide the progress bar in finally, whichever path the clause text takes.
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getCancellationClause(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject json = new JSONObject(new String(result.bytes()));
                    String clause = json.getString("cancellationClause");
                    // An empty clause and any parsing failure, such as a missing
                    // cancellationClause key, both fall back to the bundled text; a server clause
                    // is rendered as HTML while the fallback is shown as plain text.
                    if (TextUtils.isEmpty(clause)) {
                        ruleContent.setText(readRawResource(R.raw.account_del));
                    } else {
                        ruleContent.setText(Html.fromHtml(clause));
                    }
                } catch (Exception e) {
                    try {
                        // If the fallback cannot be read either, the text view is left as it was.
                        ruleContent.setText(readRawResource(R.raw.account_del));
                    } catch (Exception e1) {}
                } finally {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    // On a request error the fallback is tried first; the original error is shown
                    // only when reading the fallback also fails.
                    ruleContent.setText(readRawResource(R.raw.account_del));
                } catch (Exception e1) {
                    ToastUtils2.show(AccountDelActivity.this, e);
                } finally {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the whole raw resource as UTF-8 and appends a newline after every line, so non-empty
     * output always ends with a newline; the reader is closed even when reading throws.
     */
    public String readRawResource(int resId) throws IOException {
        Resources resources = getResources();
        InputStreamReader inputReader = new InputStreamReader(resources.openRawResource(resId), "UTF-8");
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line;
        StringBuffer result = new StringBuffer();
        try {
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        } finally {
            bufReader.close();
        }
        return result.toString();
    }

    private void sendCode() {
        // The timer is built once and reused; start restarts it from 60 seconds, so a repeated
        // send resets the countdown instead of adding a second timer.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCode.setEnabled(false);
                    // Integer division shows whole seconds left, e.g. 45300 ms displays 45s; the
                    // button stays disabled until onFinish.
                    getCode.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    getCode.setEnabled(true);
                    getCode.setText(R.string.activity_register_get_verify_code);
                }
            };
        }
        // The countdown starts before the request returns, so the button is locked while the send
        // is in flight.
        countDownTimer.start();
        AccountApiClient.getInstance().sendSmsCode(phone, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    String json = result.string();
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // The server can report a failure through a non-empty errorMessage field
                        // inside a successful response.
                        String errorMessage = jsonObject.optString("errorMessage");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils2.show(AccountDelActivity.this, errorMessage);
                            // Cancelling a CountDownTimer does not call onFinish, so the button is
                            // re-enabled and relabelled by hand here and in onError.
                            countDownTimer.cancel();
                            getCode.setEnabled(true);
                            getCode.setText(R.string.activity_register_get_verify_code);
                        }
                    }
                } catch (Exception e) {
                    // Read or parse failures are only logged; the countdown keeps running.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(AccountDelActivity.this, e);
                countDownTimer.cancel();
                getCode.setEnabled(true);
                getCode.setText(R.string.activity_register_get_verify_code);
            }
        });
    }


    private void verifyCode() {
        // Blank or whitespace-only input is rejected without a request; the same trimmed text is
        // what checkSmsCode receives.
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            ToastUtils2.show(this, getString(R.string.fragment_login_password_code_empty_error));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().checkSmsCode(phone, codeInput.getText().toString().trim(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject json = new JSONObject(new String(result.bytes()));
                    // Only a true success flag advances to the confirm panel; a false flag shows a
                    // wrong-code message, and a missing flag or malformed body is ignored, leaving
                    // the user on step one.
                    Boolean success = json.getBoolean("success");
                    if (success) {
                        stepOneInput.setVisibility(View.GONE);
                        stepTwoConfirm.setVisibility(View.VISIBLE);
                        confirm.setText(R.string.activity_account_del_confirm_code_button);
                        toolbar.setTitle(R.string.activity_account_del_title_three);
                    } else {
                        ToastUtils2.show(AccountDelActivity.this, getString(R.string.fragment_login_verify_wrong));
                    }
                } catch (Exception e) {
                }
                // Placed after the try so the progress bar is hidden even when parsing throws.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(AccountDelActivity.this, R.string.fragment_login_verify_unknow_error);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void deleteAccount() {
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().deleteAccount(userId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Any successful response is treated as a completed deletion without reading the
                // body, and the confirm button becomes the close action for step three.
                stepTwoConfirm.setVisibility(View.GONE);
                stepThreeSuccess.setVisibility(View.VISIBLE);
                confirm.setText(R.string.confirm);
                // 退出登录
                UserManager.getInstance().logout(AccountDelActivity.this);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the confirm panel stays visible, so the user can try again.
                ToastUtils2.show(AccountDelActivity.this, e);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
