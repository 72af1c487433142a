/*
 * Shows the signed-in user's balance and offers recharge, withdrawal, balance details and bank
 * card management. The balance is first drawn from the user fields that UserManager has cached. On
 * each resume the user record is fetched again, saved, and the balance redrawn. Resource flags
 * decide which buttons and areas appear. A server check on withdrawal rights decides whether the
 * withdraw button and card area get click handlers and whether withdrawal is shown as disabled.
 * Tapping withdraw fetches the allowed payout methods, and chooseWithdrawWay turns them into a
 * type code that it passes to FetchMoneyActivity.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.BalanceOutWay;
import com.ixdelin.mobile.module.account.models.WithdrawalRight;
import com.ixdelin.mobile.module.common.activities.FillMoneyActivity;
import com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.SpannableUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MyBalanceActivity extends AccountBaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy; both dialog helpers test it, so callbacks that
     * arrive after destruction do not show or dismiss the dialog through them.
     */
    private Context mContext;
    private LoadingDialog progressDialog;
    private String userToken;
    private TextView balanceText;
    private TextView cardNoText;
    private int bankCardCount;
    /**
     * Sum of the available and frozen amounts read from the cached user fields, recomputed on
     * every showBalance call.
     */
    private long balance;

    private TextView withdrawalRemindText;
    /**
     * These three flags start false and are set only by a successful payout-method request with a
     * non-null output way; chooseWithdrawWay reads them.
     */
    private boolean alipayEnabled;
    private boolean cardEnabled;
    private boolean wechatEnabled;
    /**
     * Becomes true only after a successful withdrawal-right request, so onNetworkChanged retries
     * only while no request has yet succeeded.
     */
    private boolean withdrawalRightLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_my_balance);

        mContext = this;
        initViews();
    }

    private void initViews() {
        initToolbar();
        setupViews();
    }

    /**
     * Builds the loading dialog lazily on first use, then shows it unless it is already showing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            if (mContext != null) {
                progressDialog = new LoadingDialog.ReminderDialogBuilder(mContext).setLayout(R.layout.mcommon_dialog_progress_new).build();
            }
        }

        if (mContext != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && mContext != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // Clearing the context before super makes later dismissProgressDialog calls from pending
        // callbacks do nothing.
        mContext = null;
        super.onDestroy();
    }

    private void setupViews() {
        // The dialog stays up until the callback of loadWithdrawalRight dismisses it, on success
        // or on error.
        showProgressDialog();
        userToken = UserManager.getInstance().getUserToken(this);
        balanceText = (TextView) findViewById(R.id.my_balance);
        cardNoText = (TextView) findViewById(R.id.my_balance_card_no);
        withdrawalRemindText = (TextView) findViewById(R.id.tv_withdrawal_remind);
        loadWithdrawalRight();
        // The recharge button is wired only when balance_with_draw_recharge is 1 and is hidden
        // otherwise; the card area below is hidden when draw_method_card is 0.
        if (getResources().getInteger(R.integer.balance_with_draw_recharge) == 1) {
            findViewById(R.id.my_balance_in_btn).setOnClickListener(this);
        } else {
            findViewById(R.id.my_balance_in_btn).setVisibility(View.GONE);
        }

        //提现方式设置
        if (getResources().getInteger(R.integer.draw_method_card) == 0) {
            findViewById(R.id.my_balance_card_area).setVisibility(View.GONE);
        }
        // In knowledge-pay mode the withdraw button is hidden here and again when the withdrawal
        // right arrives.
        if (getResources().getBoolean(R.bool.knowledge_pay)) {
            findViewById(R.id.my_balance_out_btn).setVisibility(View.GONE);
        }

        // The first draw uses whatever user fields are cached; onResume then refreshes them from
        // the server.
        showBalance();
    }

    private void loadWithdrawalRight() {
        AccountApiClient.getInstance().getAccessToWithdrawal(new ResponseHandler.ResultCallback<WithdrawalRight>() {
            @Override
            public void onSuccess(WithdrawalRight withdrawalRight) {
                ToastUtils2.log(withdrawalRight.isAllowApply() + "withdrawalRight");
                withdrawalRightLoaded = true;
                // The withdraw button and card area get listeners only here, after the server
                // answers, so until then tapping them does nothing.
                if (getResources().getInteger(R.integer.balance_with_draw_available) == 1 && !getResources().getBoolean(R.bool.knowledge_pay)) {
                    findViewById(R.id.my_balance_out_btn).setOnClickListener(MyBalanceActivity.this);
                    findViewById(R.id.my_balance_card_area).setOnClickListener(MyBalanceActivity.this);
                } else {
                    findViewById(R.id.my_balance_out_btn).setVisibility(View.GONE);
                    findViewById(R.id.my_balance_card_area).setVisibility(View.GONE);
                }

                // A denied right makes the button unclickable and dims it to 0.6 alpha; the
                // reminder appears only if the button is still visible, so a hidden button gets no
                // reminder.
                if (!withdrawalRight.isAllowApply()) {
                    findViewById(R.id.my_balance_out_btn).setClickable(false);
                    findViewById(R.id.my_balance_out_btn).setAlpha(0.6f);
                    ((Button) findViewById(R.id.my_balance_out_btn)).setTextColor(getResources().getColor(R.color.black_50));
                    if (findViewById(R.id.my_balance_out_btn).getVisibility() == View.VISIBLE) {
                        withdrawalRemindText.setVisibility(View.VISIBLE);
                    }
                }

                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                // The loaded flag stays false on error, so a later reconnect reloads the right.
                dismissProgressDialog();
            }
        });
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        TextView right = (TextView) toolbar.findViewById(R.id.right);

        title.setText(R.string.activity_my_balance_title);

        right.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onNetworkChanged(boolean networkConnected) {
        super.onNetworkChanged(networkConnected);
        // Reloads only on a transition to connected and only if no earlier load succeeded.
        if (networkConnected && !withdrawalRightLoaded) {
            loadWithdrawalRight();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the recharge or withdrawal screens, so
        // the balance follows the latest user record on the server.
        refreshUserInfo();
    }

    private void showBalance() {
        Object balanceValue = UserManager.getInstance().getUserField(this, "balance");
        Object frozenBalanceValue = UserManager.getInstance().getUserField(this, "memberFreezeBalance");
        Object bankCardCountValue = UserManager.getInstance().getUserField(this, "memberBankNum");
        // A missing or non-numeric card count counts as 0.
        bankCardCount = bankCardCountValue instanceof Number ? ((Number) bankCardCountValue).intValue() : 0;
        if (balanceValue != null) {
            balance = ((Number) balanceValue).longValue();
        } else {
            balance = 0L;
        }
        if (frozenBalanceValue != null) {
            // Frozen funds are included in the displayed total; for example, 1000 available and
            // 200 frozen give 1200 before formatting.
            balance += ((Number) frozenBalanceValue).longValue();
        }
        if (getResources().getBoolean(R.bool.knowledge_pay)) {
            // The knowledge-pay text is a gold-count template with a unit suffix, and the card
            // count is not updated in this branch.
            String txt = getString(R.string.text_knowledge_gold_count) + getResources().getString(R.string.balance_unit);
            String formatted = String.format(txt, PriceFormatter.format(balance));
            // The highlighted span runs from 0 to the number of characters that the formatted
            // amount added to the template, plus 6; a template that grows from 10 to 14 characters
            // gets a span of the first 10.
            balanceText.setText(SpannableUtils.highlight(this, formatted, R.color.normal_font_color, 2.5f, 0,
                    formatted.length() - txt.length() + 6));
        } else {
            String txt = String.format(getString(R.string.activity_my_balance_remain), PriceFormatter.format(balance));
            // Same span rule as the knowledge-pay branch, measured against the plain balance
            // template.
            balanceText.setText(SpannableUtils.highlight(this, txt, R.color.normal_font_color, 2.5f, 0, txt.length() - getString(R.string.activity_my_balance_remain).length() + 6));
            cardNoText.setText(String.valueOf(bankCardCount));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.my_balance_in_btn) {
            if (getResources().getBoolean(R.bool.knowledge_pay)) {
                startActivity(new Intent(this, KnowledgeBalanceFillMoneyActivity.class));
            } else {
                startActivity(new Intent(this, FillMoneyActivity.class));
            }
        } else if (view.getId() == R.id.my_balance_out_btn) {
            //提现
            progressDialog.show();
            // Payout methods are fetched fresh on each tap. If the response or its output way is
            // null, the flags keep their previous values, which are all false on the first tap.
            AccountApiClient.getInstance().getAvailableDrawMethod(new ResponseHandler.ResultCallback<BalanceOutWay>() {
                @Override
                public void onSuccess(BalanceOutWay t) {
                    progressDialog.dismiss();
                    if (t != null && t.getOutputWay() != null) {
                        alipayEnabled = t.getOutputWay().isAlipay();
                        cardEnabled = t.getOutputWay().isCard();
                        wechatEnabled = t.getOutputWay().isWechat();
                    }
                    //提现
                    chooseWithdrawWay();
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    ToastUtils2.showError(MyBalanceActivity.this, e);
                }
            });
        } else if (view.getId() == R.id.right) {
            //余额明细
            startActivity(new Intent(this, BalanceInOutListActivity.class));
        } else if (view.getId() == R.id.my_balance_card_area) {
            //跳往银行卡管理页面
            startActivity(new Intent(this, MyCardActivity.class));
        }
    }

    /**
     * Maps the enabled methods to type codes: 0 for bank card, 1 for Alipay, 2 for WeChat. With
     * none enabled it falls back to 0, and with exactly one it opens that type directly. With two
     * or more it shows a single-choice list in bank, Alipay, WeChat order; for example, bank and
     * WeChat give the list [bank, WeChat], and picking the second item opens type 2.
     */
    private void chooseWithdrawWay() {
        boolean aliEnable = alipayEnabled;
        boolean cardEnable = cardEnabled;
        boolean wechatEnable = wechatEnabled;
        List<String> enabledList = new ArrayList<>();
        if (cardEnable) {
            enabledList.add(getString(R.string.activity_my_balance_money_out_bank));
        }
        if (aliEnable) {
            enabledList.add(getString(R.string.activity_my_balance_money_out_alipay));
        }
        if (wechatEnable) {
            enabledList.add(getString(R.string.activity_my_balance_money_out_wechat));
        }
        if (enabledList.isEmpty()) {
            openFetchMoney(0);
        } else if (enabledList.size() == 1) {
            if (cardEnable) {
                openFetchMoney(0);
            } else if (aliEnable) {
                openFetchMoney(1);
            } else if (wechatEnable) {
                openFetchMoney(2);
            }
        } else {
            final String[] items = new String[enabledList.size()];
            for (int i = 0; i < enabledList.size(); i++) {
                items[i] = enabledList.get(i);
            }
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.activity_my_balance_money_out_type))
                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is matched by comparing the item label with the same
                            // string resources used to build the list, so those labels must stay
                            // distinct.
                            if (items[which].equals(getString(R.string.activity_my_balance_money_out_bank))) {
                                openFetchMoney(0);
                            } else if (items[which].equals(getString(R.string.activity_my_balance_money_out_alipay))) {
                                openFetchMoney(1);
                            } else if (items[which].equals(getString(R.string.activity_my_balance_money_out_wechat))) {
                                openFetchMoney(2);
                            }
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * FetchMoneyActivity receives the method code under the "type" extra.
     */
    private void openFetchMoney(int type) {
        ToastUtils2.logDebug("type:" + type);
        Intent intent = new Intent(this, FetchMoneyActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void refreshUserInfo() {
        ToastUtils2.logDebug("start getUserInfo");
        CommonRequests.getInstance().getUser(userToken, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    byte[] bytes = responseBody.bytes();
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // The locally stored session token is copied into the fetched JSON before
                    // saving, so replacing the saved user keeps it.
                    jsonObject.put("sessionToken", UserManager.getInstance().getSessionToken(MyBalanceActivity.this));
                    UserManager.getInstance().saveUser(MyBalanceActivity.this, jsonObject);
                } catch (Exception e) {

                } finally {
                    // Runs in finally, so the balance is redrawn even when reading or parsing the
                    // body fails; in that case the previously saved fields are shown.
                    showBalance();
                }
            }

            // A failed request leaves the cached balance on screen.
            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
