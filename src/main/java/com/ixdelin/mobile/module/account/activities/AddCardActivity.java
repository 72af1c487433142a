/*
 * Collects a new bank card's holder name, card number, bank and branch, checks them, and sends
 * them to the account API; on success it returns the built card to the caller as the activity
 * result. Setup starts two server requests: one for the list of bank names and one for whether a
 * branch is required. Their callbacks fill bankNames and branchRequired, which the bank picker and
 * the confirm check read later. Until they arrive, tapping the bank field does nothing and the
 * branch counts as optional.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AddCardActivity extends AccountBaseActivity {

    private View confirmButton;
    private View progressBarArea;
    private EditText cardNoEdit;
    private EditText cardNameEdit;
    private EditText branchEdit;
    private LinearLayout branchLayout;
    private TextView bankNameView;
    /**
     * Read in bindViews and sent with every addBankCard request.
     */
    private String userToken;
    /**
     * Stays null until the bank list loads with a positive count; the bank picker is only shown
     * when this holds at least one name.
     */
    private String[] bankNames;
    /**
     * Defaults to false, so the branch is optional until the server reply sets it.
     */
    private boolean branchRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_add_card);

        init();

    }

    /**
     * checkBranchRequired runs after bindViews because its callback shows or hides branchLayout,
     * which bindViews assigns.
     */
    private void init() {
        loadBankList();

        initToolbar();

        bindViews();

        checkBranchRequired();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_add_card_title);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        progressBarArea = findViewById(R.id.progress_bar_area);
        userToken = UserManager.getInstance().getToken(this);

        cardNameEdit = (EditText) findViewById(R.id.add_card_name);
        cardNoEdit = (EditText) findViewById(R.id.add_card_no);
        branchEdit = (EditText) findViewById(R.id.branch);
        branchLayout = (LinearLayout) findViewById(R.id.add_card_branch);
        bankNameView = (TextView) findViewById(R.id.add_card_bank);
        bankNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the bank list has loaded, or when it loaded empty, are ignored.
                if (bankNames != null && bankNames.length > 0) {
                    new AlertDialog.Builder(AddCardActivity.this)
                            .setSingleChoiceItems(bankNames, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bankNameView.setText(bankNames[which]);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });

        confirmButton = findViewById(R.id.add_card_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNo = cardNoEdit.getText().toString();
                String name = cardNameEdit.getText().toString();
                String bankName = bankNameView.getText().toString();
                String branch = branchEdit.getText().toString();
                // The card number must be 15 to 20 characters inclusive: a 16-digit number passes,
                // while 14 or 21 characters show the number error.
                if (cardNo.length() > 20 || cardNo.length() < 15) {
                    ToastUtils2.show(AddCardActivity.this, R.string.activity_add_card_no_error);
                    return;
                }
                // Name and bank must be non-empty; the branch is only checked when the server
                // marked it required.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bankName)
                        || (branchRequired && TextUtils.isEmpty(branch))) {
                    ToastUtils2.show(AddCardActivity.this, R.string.acc_activity_add_card_toast);
                    return;
                }
                submitCard(name, cardNo, bankName, branch);
            }
        });
    }

    private void submitCard(final String name, final String cardNo, final String bankName,
                            final String branch) {
        // Confirm stays disabled while the request is in flight so repeated taps cannot send the
        // card twice; both callbacks hide the progress area again.
        progressBarArea.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        AccountApiClient.getInstance().addBankCard(userToken, name, cardNo, bankName, branch,
                new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // The reply's "id" field becomes the card's objectId; optString gives
                            // an empty string if the field is missing.
                            JSONObject jsonResponse = new JSONObject(new String(result.bytes()));
                            String cardId = jsonResponse.optString("id");
                            BankCardInfo info = new BankCardInfo();
                            info.setBankName(bankName);
                            info.setName(name);
                            info.setBankcard(cardNo);
                            info.setObjectId(cardId);
                            info.setBankBranch(branch);
                            // The caller reads the new card from the "intent_key_card_info" extra.
                            setResult(RESULT_OK, new Intent().putExtra("intent_key_card_info", info));
                            finish();
                        } catch (Exception e) {
                            ToastUtils2.show(AddCardActivity.this, R.string.activity_add_card_confirm_error);
                            confirmButton.setEnabled(true);
                            e.printStackTrace();
                        }
                        progressBarArea.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.show(AddCardActivity.this, R.string.activity_add_card_confirm_error);
                        progressBarArea.setVisibility(View.GONE);
                        confirmButton.setEnabled(true);
                    }
                });
    }

    private void loadBankList() {
        AccountApiClient.getInstance().getBankList(new ResponseHandler.ResultCallback<MaxResponse<Bank>>() {
            @Override
            public void onSuccess(MaxResponse<Bank> result) {
                // A null or empty reply leaves bankNames as it was.
                if (result != null && result.getCount() > 0) {
                    // The array is sized from the results list rather than from getCount.
                    bankNames = new String[result.getResults().size()];
                    for (int i = 0; i < bankNames.length; i++) {
                        bankNames[i] = result.getResults().get(i).getName();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 检查银行卡支行是否是必须填写项
     */
    private void checkBranchRequired() {
        AccountApiClient.getInstance().getBankBranch(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject jsonResponse = new JSONObject(new String(result.bytes()));
                    // optBoolean yields false when "isvalid" is absent, which hides the branch
                    // row.
                    branchRequired = jsonResponse.optBoolean("isvalid");
                    if (branchRequired) {
                        branchLayout.setVisibility(View.VISIBLE);
                    } else {
                        branchLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // On a parse failure branchRequired and the branch row's visibility stay
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

}
