/*
 * Lets the user choose whether an order needs an invoice and, if so, fill in its header type,
 * title, tax number and content, then returns the choice to the caller. Data comes in and goes out
 * as the same four-element string array under the "receipt" extra: index 0 header type, 1 title, 2
 * content, 3 tax number. On start the array prefills the form, and the content options are fetched
 * from the server and built into radio buttons whose ids equal their list index. On confirm the
 * form is checked and the array is returned with RESULT_OK; choosing no invoice returns RESULT_OK
 * with no extra.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

public class ReceiptActivity extends BusinessBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Button needButton;
    private Button noNeedButton;
    private EditText companyEdit;
    private EditText taxNumberEdit;
    private RadioGroup headRadioGroup;
    private RadioGroup contentRadioGroup;
    private Context context;
    /**
     * Result array filled on confirm with the same index layout as the incoming array; any entry
     * not set stays null.
     */
    private String[] receiptInfo;
    private RelativeLayout headLayout;
    private RelativeLayout contentLayout;
    /**
     * Content options in server order; each content radio button's id is its index in this list.
     */
    private ArrayList<String> invoiceContents;
    private LinearLayout headTypeLayout;
    private LinearLayout taxNumberLayout;
    /**
     * headType, content, title and taxNumber hold the prefill values and stay null when the
     * activity was started without extras.
     */
    private String headType;
    private String content;
    private String title;
    private String taxNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mbusiness_activity_receipt);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String[] info = bundle.getStringArray("receipt");
            headType = info[0];
            content = info[2];
            title = info[1];
            taxNumber = info[3];
        }
        initViews();
    }

    private void initViews() {
        //获取当前界面上下文
        context = this;
        receiptInfo = new String[4];

        //Toolbar
        initToolbar();

        //获取控件
        needButton = (Button) findViewById(R.id.receipt_info_need);
        noNeedButton = (Button) findViewById(R.id.receipt_info_no_need);
        needButton.setOnClickListener(this);
        noNeedButton.setOnClickListener(this);
        // Default selection; the title check below sets both buttons again in either branch.
        needButton.setSelected(true);

        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
        headTypeLayout = (LinearLayout)findViewById(R.id.ll_head_layout);
        taxNumberLayout = (LinearLayout)findViewById(R.id.ll_number_layout);
        taxNumberEdit = (EditText) findViewById(R.id.receipt_edit_number);

        companyEdit = (EditText) findViewById(R.id.receipt_edit_company);
        headRadioGroup = (RadioGroup) findViewById(R.id.radio_group_receipt_head);
        contentRadioGroup = (RadioGroup) findViewById(R.id.radio_group_receipt_content);
        // Only the header group needs a listener, because it toggles the tax number row and the
        // title hint; the content group is read only on confirm.
        headRadioGroup.setOnCheckedChangeListener(this);

        //按钮点击事件
        findViewById(R.id.receipt_confirm).setOnClickListener(this);

        //加载发票内容...
        loadInvoiceContents();

        // An empty title means no invoice was chosen before, so the form opens in the "not needed"
        // state with the header and content sections hidden.
        if (TextUtils.isEmpty(title)) {
            needButton.setSelected(false);
            noNeedButton.setSelected(true);
            headLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }else{
            needButton.setSelected(true);
            noNeedButton.setSelected(false);
            headLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            // Only an exact match with the personal header string selects the personal option; any
            // other header type, empty included, selects company and restores the tax number.
            if(!TextUtils.isEmpty(headType) && headType.equals(getString(R.string.bbc_activity_receipt_head_self))){
                headRadioGroup.check(R.id.receipt_radio_self);
            }else{
                headRadioGroup.check(R.id.receipt_radio_company);
                taxNumberEdit.setText(taxNumber);
            }
            companyEdit.setText(title);
            // Puts the cursor after the prefilled title, e.g. at position 4 for a four-character
            // title.
            companyEdit.setSelection(title.length());
        }
    }

    /**
     * 开票内容数据为动态数据，请求服务器获取开票内容
     */
    private void loadInvoiceContents() {
        BusinessApi.getInstance().getReceipt(new ResponseHandler.ResultCallback<Receipt>() {
            @Override
            public void onSuccess(Receipt result) {
                if (result != null && result.getList() != null) {
                    invoiceContents = (ArrayList<String>) result.getList();
                    final int allContents = invoiceContents.size();
                    for (int i = 0; i < allContents; i++) {
                        RadioButton radioButton = new RadioButton(context);
                        radioButton.setButtonDrawable(R.drawable.ic_radio_bg);
                        // Ids start at 0 and equal the list index, so on confirm
                        // getCheckedRadioButtonId() maps straight back to invoiceContents.
                        radioButton.setId(i);
                        radioButton.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                        radioButton.setTextSize(14.0f);
                        // With no previous content the first option is preselected; otherwise the
                        // option whose text equals the previous content is.
                        if (TextUtils.isEmpty(content)) {
                            if (i == 0) {
                                radioButton.setChecked(true);
                            }
                        } else {
                            if (content.equals(invoiceContents.get(i))) {
                                radioButton.setChecked(true);
                            }
                        }
                        radioButton.setGravity(Gravity.CENTER_VERTICAL);
                        radioButton.setText(invoiceContents.get(i));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        radioButton.setPadding(PriceFormatter.dpToPx(context, 8), PriceFormatter.dpToPx(context, 10), 0, PriceFormatter.dpToPx(context, 10));
                        radioButton.setLayoutParams(lp);
                        contentRadioGroup.addView(radioButton);
                    }
                    // A negative id means no button is checked, e.g. the previous content is not
                    // among the returned options; then the first option, id 0, is checked.
                    if (contentRadioGroup.getCheckedRadioButtonId() < 0) {
                        contentRadioGroup.check(0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure no content buttons are added, so a confirm cannot fill index 2 of the
                // result.
                ToastUtils2.showError(context, e);
            }
        });
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bbc_activity_receipt_info_label);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.receipt_info_need) {
            needButton.setSelected(true);
            noNeedButton.setSelected(false);
            headLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.receipt_info_no_need) {
            needButton.setSelected(false);
            noNeedButton.setSelected(true);
            headLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);

        } else if (id == R.id.receipt_confirm) {
            if (needButton.isSelected()) {
                // Personal header: a title is required and the tax number is cleared, since only
                // the company branch collects one.
                if (headRadioGroup.getCheckedRadioButtonId() == R.id.receipt_radio_self) {
                    receiptInfo[1] = companyEdit.getText().toString();
                    receiptInfo[0] = getString(R.string.bbc_activity_receipt_head_self);
                    if (TextUtils.isEmpty(receiptInfo[1])) {
                        ToastUtils2.showToast(context, R.string.bbc_activity_receipt_toast);
                        return;
                    }
                    receiptInfo[3] = null;
                } else {
                    // Company header: both a title and a tax number are required; each empty field
                    // shows its own toast and returns, leaving the activity open.
                    receiptInfo[0] = getString(R.string.bbc_activity_receipt_head_company);
                    receiptInfo[1] = companyEdit.getText().toString();
                    if (TextUtils.isEmpty(receiptInfo[1])) {
                        ToastUtils2.showToast(context, R.string.bbc_activity_receipt_toast);
                        return;
                    }
                    receiptInfo[3] = taxNumberEdit.getText().toString();
                    if (TextUtils.isEmpty(receiptInfo[3])) {
                        ToastUtils2.showToast(context, R.string.bbc_activity_receipt_head_number_hint);
                        return;
                    }
                }

                // The checked id doubles as the list index; the range check leaves index 2 null
                // when no valid option is checked or the list never loaded.
                int contentIndex = contentRadioGroup.getCheckedRadioButtonId();
                if (invoiceContents != null && contentIndex >= 0 && contentIndex < invoiceContents.size()) {
                    receiptInfo[2] = invoiceContents.get(contentIndex);
                }
                Intent intent = new Intent();
                intent.putExtra("receipt", receiptInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Not needed: returns RESULT_OK with an intent that has no "receipt" extra.
                setResult(RESULT_OK, new Intent());
                finish();
            }

        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The personal header hides the tax number row; any other checked id, the company option
        // included, shows it and switches the title hint.
        if(checkedId == R.id.receipt_radio_self){
            taxNumberLayout.setVisibility(View.GONE);
            companyEdit.setHint(getString(R.string.bbc_activity_receipt_head_self_hint));
        }else{
            taxNumberLayout.setVisibility(View.VISIBLE);
            companyEdit.setHint(getString(R.string.bbc_activity_receipt_head_company_hint));

        }
    }
}
