/*
 * Runs the screen where a user asks to withdraw part of their balance to a bank card, an alipay
 * account or a WeChat account, chosen by the intent's "type" extra. init loads the user id and
 * views, then fires three independent async requests: withdrawal quota and fees (which also render
 * the limit texts), the bank name list for the picker, and whether a branch field is required.
 * While the user types, a watcher normalises the amount and shows the fee; submitFetch re-checks
 * every limit, builds a JSON body and hands it to FetchMoneyConfirmActivity, whose OK result
 * closes this screen. The WeChat path sends an auth request and finishes it in onResume, filling
 * openId, which submission needs.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.api.SocialLoginApi;
import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.account.models.WechatAuthInfo;
import com.ixdelin.mobile.module.account.models.WechatUserInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amounts held in fields (balance, limits, fixed fee) are hundredths of the unit typed into
 * amountEdit, which allows two decimals; code divides by 100 to display and multiplies by 100 to
 * compare.
 */
public class FetchMoneyActivity extends AccountBaseActivity {

    /**
     * 0 bank card, 1 alipay, 2 WeChat; selects which layout stays visible and which branch of
     * submitFetch builds the body.
     */
    private int fetchType;
    /**
     * Starts from the locally stored value and is replaced by the server's canDrawMoney when
     * fetchQuota receives it.
     */
    private long balance;
    /**
     * 0 means a fixed fee in poundageAmount, 1 means a percentage in poundageRate; other values
     * show no fee and skip the fee checks.
     */
    private int poundageType;
    /**
     * Percent of the amount: fee in hundredths is amount in hundredths times poundageRate / 100,
     * so 0.5 on 50.00 gives 25, shown as 0.25.
     */
    private double poundageRate;
    private int poundageAmount;
    private TextView availableMoneyView;
    private EditText amountEdit;
    private EditText nameEdit;
    private EditText alipayNameEdit;
    private EditText cardNumberEdit;
    private EditText alipayAccountEdit;
    private TextView bankNameView;
    private TextView infoView;
    private TextView poundageView;
    private TextView remarkWarningView;
    private TextView oauthView;
    private TextView wechatInfoView;
    private TextView nicknameView;
    private TextView wechatNameView;
    private RelativeLayout wechatOauthLayout;
    private RelativeLayout wechatNicknameLayout;
    private RelativeLayout wechatNameLayout;
    private EditText remarkEdit;
    private EditText branchEdit;
    private Button confirmButton;
    private LinearLayout bankCardLayout;
    private LinearLayout alipayLayout;
    private LinearLayout wechatLayout;
    private String userId;
    private BankCardInfo bankCard;
    private String[] bankNames;
    private boolean useBankCard;
    /**
     * Minimum single withdrawal, in hundredths, from the quota response.
     */
    private long lowMoney;
    /**
     * Maximum single withdrawal in hundredths, used only when singleLimitType is not 1.
     */
    private long highMoney;
    /**
     * Daily cap in hundredths; submitFetch allows at most dayHighMoney minus money.
     */
    private long dayHighMoney;
    /**
     * Hundredths already counted against today's cap, subtracted from dayHighMoney in submitFetch
     * and shown beside the balance in showQuota.
     */
    private double money;
    /**
     * When 1, the single limit is singleLimitRate percent of balance instead of highMoney.
     */
    private long singleLimitType;
    private double singleLimitRate;
    private RelativeLayout branchLayout;
    /**
     * Filled by checkBranchValid; while false the branch field is hidden, not required and not
     * prefilled from a picked card.
     */
    private boolean branchValid = false;

    //微信申请余额
    private IWXAPI wxApi;
    //微信授权
    private String wechatAppId;
    private WechatAuthInfo wechatAuthInfo;
    /**
     * Set only when the WeChat user info call succeeds and reset to "" on any auth failure;
     * submission refuses the WeChat path while it is empty.
     */
    private String openId;
    /**
     * Set when the auth request is sent so the next onResume, after returning from the WeChat app,
     * completes the exchange exactly once.
     */
    private boolean waitingWechatAuth = false;

    private View progressBarArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_fetch_money);
        init();
    }

    /**
     * The three requests run in parallel and may finish in any order; until fetchQuota succeeds
     * all limits are zero, so any non-zero amount fails the single-limit check in submitFetch.
     */
    private void init() {
        userId = UserManager.getInstance().getUserId(this);
        initToolbar();
        initViews();
        fetchQuota();
        fetchBankList();
        checkBranchValid();
    }

    private void initViews() {
        // 初始化余额, 使用存储在本地的
        Object balanceObject = UserManager.getInstance().getValue(this, "balance");
        if (balanceObject != null) {
            // longValue accepts whichever Number type was stored under "balance".
            this.balance = ((Number) balanceObject).longValue();
        } else {
            this.balance = 0;
        }

        bankCardLayout = (LinearLayout) findViewById(R.id.ll_bank_card);
        alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        progressBarArea = findViewById(R.id.progress_bar_area);

        availableMoneyView = (TextView) findViewById(R.id.fetch_money_available_money);
        amountEdit = (EditText) findViewById(R.id.fetch_money_edit);
        nameEdit = (EditText) findViewById(R.id.fetch_money_name_edit);
        alipayNameEdit = (EditText) findViewById(R.id.fetch_money_name_alipay_edit);
        cardNumberEdit = (EditText) findViewById(R.id.fetch_money_card_edit);
        alipayAccountEdit = (EditText) findViewById(R.id.fetch_alipay_edit);
        bankNameView = (TextView) findViewById(R.id.fetch_money_card_bank);
        infoView = (TextView) findViewById(R.id.fetch_money_info);
        remarkWarningView = (TextView) findViewById(R.id.tv_remark_warning);
        remarkEdit = (EditText) findViewById(R.id.fetch_money_remark);
        branchEdit = (EditText) findViewById(R.id.fetch_money_branch_edit);
        branchLayout = (RelativeLayout) findViewById(R.id.branch_layout);
        wechatOauthLayout = (RelativeLayout) findViewById(R.id.rl_wechat_oauth);
        wechatNicknameLayout = (RelativeLayout) findViewById(R.id.rl_wechat_nickname);
        wechatNameLayout = (RelativeLayout) findViewById(R.id.rl_wechat_name);
        oauthView = (TextView) findViewById(R.id.tv_oauth);
        nicknameView = (TextView) findViewById(R.id.tv_wechat_nickname);
        wechatNameView = (TextView) findViewById(R.id.fetch_wechat_name);
        wechatInfoView = (TextView) findViewById(R.id.tv_fetch_wechat_info);

        wechatNicknameLayout.setVisibility(View.GONE);
        wechatNicknameLayout.setVisibility(View.GONE);
        wechatInfoView.setVisibility(View.GONE);
        remarkWarningView.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or type 0 keeps the bank card layout; a type other than 0, 1 or 2
        // leaves all three layouts visible with fetchType at its default 0, so submission follows
        // the bank card path.
        if (bundle == null || bundle.getInt("type") == 0) {
            alipayLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
            fetchType = 0;
        } else if (bundle.getInt("type") == 1) {
            bankCardLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
            fetchType = 1;
        } else if (bundle.getInt("type") == 2) {
            bankCardLayout.setVisibility(View.GONE);
            alipayLayout.setVisibility(View.GONE);
            fetchType = 2;
            //微信授权
            wechatAppId = getString(R.string.wechat_app_id);
            // wxApi is created only here, so the oauth click handler relies on fetchType being 2.
            wxApi = WXAPIFactory.createWXAPI(this, wechatAppId, true);
            wxApi.registerApp(wechatAppId);
        }

        poundageView = (TextView) findViewById(R.id.fetch_money_poundage);

        initListeners();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        TextView rightView = (TextView) toolbar.findViewById(R.id.right);
        title.setText(R.string.activity_fetch_money_title);
        rightView.setText(R.string.activity_fetch_money_about);
        // Opens the about screen; the navigation icon below simply finishes this activity.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FetchMoneyActivity.this, FetchMoneyAboutActivity.class);
                startActivity(intent);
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

    /**
     * Wires the amount and card number watchers, the confirm button, the card and bank pickers and
     * the WeChat auth trigger; called once from initViews after the views are found.
     */
    private void initListeners() {
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the field clears the fee text and stops; no limit checks run on empty
                // input.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(str)) {
                    poundageView.setText("");
                    return;
                }

                // A lone "." becomes "0."; setText triggers this watcher again with the new text,
                // so the return stops the stale pass.
                if (str.length() == 1 && ".".equals(str)) {
                    str = "0" + str;
                    amountEdit.setText(str);
                    amountEdit.setSelection(str.length());
                    return;
                }

                if (s.toString().contains(".")) {
                    // More than two digits after the point are cut, e.g. "12.345" becomes "12.34";
                    // with no return here, this pass carries on using the truncated s.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // A leading zero followed by anything but a point is reduced to "0", e.g. "05"
                // becomes "0", which keeps amounts free of leading zeros.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    amountEdit.setText(s.subSequence(0, 1));
                    amountEdit.setSelection(1);
                    return;
                }

                if (s.toString().length() == 0) return;
                Double doubleVal = Double.valueOf(s.toString());
                if (s.length() == 0) {
                    poundageView.setText("");
                } else if (doubleVal * 100 > balance) {
                    ToastUtils2.showToast(FetchMoneyActivity.this, R.string.maccount_fetch_money_more_than_all);
                } else {
                    if (poundageType == 1 && poundageRate > 0) {
                        // v is the fee in ten-thousandths and poundage rounds it to hundredths:
                        // 50.00 at rate 0.5 gives v 2500, actual 25, fee 0.25; 0.50 at the same
                        // rate gives 0.25 hundredths, rounded to 0, so no fee text.
                        double v = Math.round(doubleVal * 100 * poundageRate);
                        double actualPoundage = v / 100;
                        long poundage = Math.round(actualPoundage);
                        if (poundage == 0) {
                            // 此次无手续费
                            poundageView.setText("");
                        } else {
                            // 此次有手续费
                            String poundageText = String.format(getString(R.string.fetch_money_poundage), (double) poundage / 100);
                            // The fee is found in the formatted text by its Double.toString form;
                            // if the format renders it differently, the plain text is shown and
                            // the return also skips the balance dialog below.
                            int poundageStart = poundageText.indexOf(String.valueOf((double) poundage / 100));
                            if (poundageStart == -1) {
                                poundageView.setText(poundageText);
                                return;
                            } else {
                                SpannableString spanstr = new SpannableString(poundageText);
                                ForegroundColorSpan poundageSpan = new ForegroundColorSpan(getResources()
                                        .getColor(R.color.text_color_high_light));
                                // The highlight covers the number plus the one character after it.
                                spanstr.setSpan(poundageSpan, poundageStart, poundageStart + String.valueOf((double) poundage / 100).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                poundageView.setText(spanstr);
                            }
                        }
                    } else if (poundageType == 0 && poundageAmount > 0) {
                        // 此次有手续费
                        String poundageText = String.format(getString(R.string.fetch_money_poundage), (double) poundageAmount / 100);
                        int poundageStart = poundageText.indexOf(String.valueOf((double) poundageAmount / 100));
                        if (poundageStart == -1) {
                            poundageView.setText(poundageText);
                            return;
                        } else {
                            SpannableString spanstr = new SpannableString(poundageText);
                            ForegroundColorSpan poundageSpan = new ForegroundColorSpan(getResources()
                                    .getColor(R.color.text_color_high_light));
                            spanstr.setSpan(poundageSpan, poundageStart, poundageStart + String.valueOf((double) poundageAmount / 100).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            poundageView.setText(spanstr);
                        }
                    }

                    // Amount plus fee must fit in the balance: fixed fee 200 with balance 10000
                    // rejects 99.00 (9900 > 9800); rate 2 rejects 99.00 too (99 × 102 = 10098 >
                    // 10000). Confirming the non-cancelable dialog clears the amount.
                    if ((poundageType == 0 && Double.valueOf(s.toString()) * 100 > balance - poundageAmount ||
                            (poundageType == 1 && Double.valueOf(s.toString()) * (poundageRate + 100) > balance))) {
                        new AlertDialog.Builder(FetchMoneyActivity.this)
                                .setMessage(R.string.fetch_money_poundage_error)
                                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        amountEdit.setText("");
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the card number means the typed text is sent, not the picked card.
                useBankCard = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmButton = (Button) findViewById(R.id.fetch_money_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFetch();
            }
        });
        // Request code 11 lets onActivityResult recognise the returned card; the extra asks
        // MyCardActivity to return a choice.
        findViewById(R.id.fetch_money_select_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FetchMoneyActivity.this, MyCardActivity.class);
                intent.putExtra("intent_key_from_is_select", true);
                startActivityForResult(intent, 11);
            }
        });
        bankNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until fetchBankList succeeds bankNames is null and tapping the bank name does
                // nothing; a choice writes the name text that submitFetch sends as bankName.
                if (bankNames != null && bankNames.length > 0) {
                    new AlertDialog.Builder(FetchMoneyActivity.this)
                            .setSingleChoiceItems(bankNames, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bankNameView.setText(bankNames[which]);
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
        oauthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the WeChat app installed only a toast appears and waitingWechatAuth
                // stays false, so onResume does nothing.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils2.showToast(FetchMoneyActivity.this, getString(R.string.fragment_third_login_no_wechat));
                } else {
                    // send oauth request
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "maxleap";
                    wxApi.sendReq(req);
                    waitingWechatAuth = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first; handleWechatAuth acts only after an auth
        // request was sent.
        handleWechatAuth();
    }

    /**
     * Clears the flag first so a repeated resume cannot start a second token request. The token
     * exchange uses the app id and secret from resources and, on success with an open id, chains
     * to fetchWechatUserInfo; each failure path shows the same toast and empties openId.
     */
    private void handleWechatAuth() {
        if (waitingWechatAuth) {
            waitingWechatAuth = false;
            if (SocialLoginApi.getInstance().isAuthCodeValid()) {
                SocialLoginApi.getInstance()
                    .initPlatform(2)
                    .requestWechatToken(
                            getString(R.string.wechat_app_id),
                            getString(R.string.wechat_app_secret),
                            new ResponseHandler.ResultCallback<WechatAuthInfo>() {
                                @Override
                                public void onSuccess(WechatAuthInfo response) {
                                    if (response == null || TextUtils.isEmpty(response.getOpenId())) {
                                        ToastUtils2.showToast(FetchMoneyActivity.this, R.string.fragment_login_third_auth_failed);
                                        openId = "";
                                        return;
                                    }
                                    // Kept so fetchWechatUserInfo can read the access token and
                                    // open id for the profile request.
                                    wechatAuthInfo = response;
                                    fetchWechatUserInfo();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils2.showToast(FetchMoneyActivity.this, R.string.fragment_login_third_auth_failed);
                                    openId = "";
                                }
                            });
            } else {
                ToastUtils2.showToast(FetchMoneyActivity.this, R.string.fragment_login_third_auth_failed);
                openId = "";
            }
        }
    }

    /**
     * On success takes openId from the profile response, not from the token response, and swaps
     * the authorise row for the nickname row; the nickname becomes targetAccountName in
     * submitFetch. An error only hides the progress area and leaves openId unchanged.
     */
    private void fetchWechatUserInfo() {
        SocialLoginApi.getInstance()
            .requestWechatUserInfo(wechatAuthInfo.getAccessToken(), wechatAuthInfo.getOpenId(), new ResponseHandler.ResultCallback<WechatUserInfo>() {
                @Override
                public void onSuccess(WechatUserInfo response) {
                    if (response == null || TextUtils.isEmpty(response.getOpenId())) {
                        ToastUtils2.showToast(FetchMoneyActivity.this, R.string.fragment_login_third_auth_failed);
                        openId = "";
                        return;
                    }
                    String nickname = response.getNickname();
                    openId = response.getOpenId();
                    wechatOauthLayout.setVisibility(View.GONE);
                    wechatInfoView.setVisibility(View.VISIBLE);
                    wechatNicknameLayout.setVisibility(View.VISIBLE);
                    nicknameView.setText(nickname);
                }

                @Override
                public void onError(Throwable e) {
                    progressBarArea.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Called only after fetchQuota succeeds, so it uses server limits. The available text shows
     * balance and money, both highlighted by locating their Double.toString forms.
     */
    private void showQuota() {
        String availableTemp = getString(R.string.activity_fetch_max_money);
        availableTemp = String.format(availableTemp, (double) balance / 100, money / 100);
        int balanceStart = availableTemp.indexOf(String.valueOf((double) balance / 100));
        int moneyStart = availableTemp.indexOf(String.valueOf(money / 100));
        SpannableString spanString = new SpannableString(availableTemp);
        ForegroundColorSpan balanceSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.text_color_high_light));
        spanString.setSpan(balanceSpan, balanceStart, balanceStart + String.valueOf((double) balance / 100).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan moneySpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.text_color_high_light));
        spanString.setSpan(moneySpan, moneyStart, moneyStart + String.valueOf(money / 100).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        availableMoneyView.setText(spanString);

        infoView.setVisibility(View.VISIBLE);

        // With singleLimitType 1 the shown single maximum is floor(rate × balance / 100) / 100,
        // e.g. rate 20 and balance 50000 give 10000, shown as 100.0; otherwise highMoney / 100.
        infoView.setText(String.format(getString(R.string.activity_fetch_money_info),
                (double) lowMoney / 100,
                (singleLimitType == 1 ? Math.floor(singleLimitRate * balance / 100) : (double) highMoney) / 100,
                (double) dayHighMoney / 100));
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns: empty, zero,
     * below minimum, above single limit, above daily remainder, above balance, then amount plus
     * fee above balance. Only then are method-specific fields checked and the body built.
     */
    private void submitFetch() {
        if (TextUtils.isEmpty(amountEdit.getText())) {
            ToastUtils2.showToast(this, R.string.activity_fetch_money_confirm_error);
            return;
        }

        Double applyBalance = Double.valueOf(amountEdit.getText().toString());

        if (applyBalance == 0) {
            ToastUtils2.showToast(this, R.string.activity_fetch_money_confirm_cash_error);
            return;
        }

        if (applyBalance < (double) lowMoney / 100) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_less_than_once);
            return;
        }

        if (singleLimitType != 1 && applyBalance * 100 > highMoney) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_more_than_once);
            return;
        }

        // Percentage single limit, compared in ten-thousandths: rate 20, balance 50000 allows up
        // to 100.00, since 100 × 10000 = 1000000 equals 20 × 50000.
        if (singleLimitType == 1 && applyBalance * 10000 > singleLimitRate * balance) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_more_than_once);
            return;
        }

        // Daily remainder: dayHighMoney 500000 and money 300000 leave 2000.00, so 2500.00 is
        // refused.
        if (applyBalance > (double) dayHighMoney / 100 - money / 100) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_more_than_one_day);
            return;
        }

        if (applyBalance > (double) balance / 100) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_more_than_all);
            return;
        }

        if ((poundageType == 0 && applyBalance * 100 > balance - poundageAmount ||
                (poundageType == 1 && applyBalance * (poundageRate + 100) > balance))) {
            ToastUtils2.showToast(this, R.string.fetch_money_poundage_error);
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            // The same converted value goes into the body and into the fetchMoney extra for the
            // confirm screen.
            long jsonBalance = PriceFormatter.toCents(amountEdit.getText().toString());
            jsonObject.put("applyBalance", jsonBalance);

            if (fetchType == 0) {
                if (TextUtils.isEmpty(nameEdit.getText())
                        || TextUtils.isEmpty(cardNumberEdit.getText())
                        || TextUtils.isEmpty(bankNameView.getText())) {
                    ToastUtils2.showToast(this, R.string.activity_fetch_money_confirm_error);
                    return;
                }
                // The branch is required only when the server reported branches valid.
                if (branchValid && TextUtils.isEmpty(branchEdit.getText())) {
                    ToastUtils2.showToast(this, R.string.activity_fetch_money_confirm_error);
                    return;
                }
                // A picked card sends its stored number; typed text in cardNumberEdit is sent
                // otherwise, since typing resets useBankCard.
                jsonObject.put("applyCardNum", bankCard != null && useBankCard ? bankCard.getBankcard() : cardNumberEdit.getText().toString());
                jsonObject.put("applyName", nameEdit.getText().toString());
                jsonObject.put("bankName", bankNameView.getText().toString());
                jsonObject.put("applyType", "01");
                jsonObject.put("remark", remarkEdit.getText().toString());
                jsonObject.put("beanch", branchEdit.getText().toString());

            } else if (fetchType == 1) {
                String name = alipayNameEdit.getText().toString();
                String accountId = alipayAccountEdit.getText().toString();
                String remark = remarkEdit.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(accountId)) {
                    ToastUtils2.showToast(this, R.string.activity_fetch_money_confirm_error);
                    return;
                }
                // For alipay and WeChat, amounts of 5000 or more need a remark; the warning stays
                // visible until a later submission passes this check.
                if (applyBalance >= 5000) {
                    if (TextUtils.isEmpty(remark)) {
                        remarkWarningView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                remarkWarningView.setVisibility(View.GONE);
                jsonObject.put("applyName", name);
                jsonObject.put("applyType", "02");
                jsonObject.put("targetAccountId", accountId);
                jsonObject.put("remark", remark);
            } else if (fetchType == 2) {
                String name = nicknameView.getText().toString();
                // Both the open id and the nickname come from a completed WeChat auth; either
                // missing means authorisation has not finished.
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(name)) {
                    ToastUtils2.showToast(this, getString(R.string.activity_fetch_money_wechat_auth_warning));
                    return;
                }
                // The real name typed by the user is sent as applyName, separate from the nickname
                // sent as targetAccountName.
                String applyName = wechatNameView.getText().toString();
                if (TextUtils.isEmpty(applyName)) {
                    ToastUtils2.showToast(this, getString(R.string.activity_fetch_money_name_hint));
                    return;
                }
                String remark = remarkEdit.getText().toString();
                if (applyBalance >= 5000) {
                    if (TextUtils.isEmpty(remark)) {
                        remarkWarningView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                remarkWarningView.setVisibility(View.GONE);
                jsonObject.put("applyName", applyName);
                jsonObject.put("applyType", "03");
                jsonObject.put("targetAccountId", openId);
                jsonObject.put("remark", remark);
                jsonObject.put("targetAccountName", name);
            }
            Intent intent = new Intent(this, FetchMoneyConfirmActivity.class);
            intent.putExtra("jsonBody", jsonObject.toString());
            intent.putExtra("fetchMoney", jsonBalance);
            // Request code 12; an OK result from the confirm screen closes this activity in
            // onActivityResult.
            startActivityForResult(intent, 12);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the quota object and balance from the raw response body. All limit and fee fields live
     * under "quota": if that object is missing, the first optLong throws NullPointerException, the
     * catch swallows it, nothing is assigned and showQuota does not run. Errors are ignored,
     * leaving limits at zero.
     */
    private void fetchQuota() {
        AccountApiClient.getInstance().getDrawingInfo(userId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    dayHighMoney = jsonObject.optJSONObject("quota").optLong("dayHighMoney");
                    highMoney = jsonObject.optJSONObject("quota").optLong("highMoney");
                    lowMoney = jsonObject.optJSONObject("quota").optLong("lowMoney");

                    singleLimitType = jsonObject.optJSONObject("quota").optLong("singleMaximumLimitType");
                    singleLimitRate = jsonObject.optJSONObject("quota").optDouble("singleMaximumLimitRate");

                    poundageType = jsonObject.optJSONObject("quota").optInt("poundageType");
                    poundageAmount = jsonObject.optJSONObject("quota").optInt("poundageAmount");
                    poundageRate = jsonObject.optJSONObject("quota").optDouble("poundageRate");

                    money = jsonObject.optDouble("money");
                    if (jsonObject.has("canDrawMoney")) {
                        // 初始化余额, 使用服务器端返回的, 优先使用
                        balance = jsonObject.optInt("canDrawMoney");
                    }
                    showQuota();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Names keep the server's result order and the array is sized from the result list, not from
     * getCount; a failed or empty response leaves bankNames null.
     */
    private void fetchBankList() {
        AccountApiClient.getInstance().getBankList(new ResponseHandler.ResultCallback<MaxResponse<Bank>>() {
            @Override
            public void onSuccess(MaxResponse<Bank> response) {
                if (response != null && response.getCount() > 0) {
                    bankNames = new String[response.getResults().size()];
                    for (int i = 0; i < bankNames.length; i++) {
                        bankNames[i] = response.getResults().get(i).getName();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 11) {
            // useBankCard is false while fillBankCard writes the masked number and true
            // afterwards. Submission then sends bankCard's own number, not the masked text in
            // cardNumberEdit, until the user edits that field, which resets useBankCard.
            bankCard = (BankCardInfo) data.getSerializableExtra("intent_key_card_info");
            useBankCard = false;
            fillBankCard();
            useBankCard = true;
        } else if (resultCode == RESULT_OK && requestCode == 12) {
            // 申请提现流程已经结束, 完成这个界面的操作
            finish();
        }
    }

    /**
     * Fills name, masked number, bank name and branch from bankCard; onActivityResult must set
     * bankCard before calling it.
     */
    private void fillBankCard() {
        nameEdit.setText(bankCard.getName());
        nameEdit.setSelection(bankCard.getName().length());
        char[] chars = bankCard.getBankcard().toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // All but the last four characters become "*", e.g. "1234567890" becomes "******7890";
            // numbers of four characters or fewer appear unmasked.
            if (i < chars.length - 4) {
                buffer.append("*");
            } else {
                buffer.append(chars[i]);
            }
        }
        cardNumberEdit.setText(buffer.toString());
        bankNameView.setText(bankCard.getBankName());
        // Branch is prefilled only if the card has one and branches are in use; otherwise the
        // field is cleared so an earlier card's branch is not sent.
        if (!TextUtils.isEmpty(bankCard.getBankBranch()) && branchValid) {
            branchEdit.setText(bankCard.getBankBranch());
            branchEdit.setSelection(bankCard.getBankBranch().length());
        } else {
            branchEdit.setText("");
        }
    }

    /**
     * Reads the "isvalid" flag, which optBoolean treats as false when absent; a failed request
     * leaves branchValid false and the branch layout at its layout default.
     */
    private void checkBranchValid() {
        AccountApiClient.getInstance().getBankBranch(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    branchValid = jsonObject.optBoolean("isvalid");
                    if (branchValid) {
                        branchLayout.setVisibility(View.VISIBLE);
                    } else {
                        branchLayout.setVisibility(View.GONE);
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
}
