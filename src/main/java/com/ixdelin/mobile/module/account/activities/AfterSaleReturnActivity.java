/*
 * Collects the return details for an after-sale request, then posts the request and moves to the
 * progress screen. The request arrives in the intent as a SaleService. onCreate reads it, and
 * initViews wires the toolbar, address fields and express fields. For service type 1 the address
 * section is hidden and its views are never assigned, so onClick submits without validation. For
 * other types, the address picker must set zoneCode, and validateInput checks it along with name,
 * phone and street before those values are copied into saleService. submitSaleService adds any
 * typed express number, and on success posts a refresh event, opens the detail screen and
 * finishes.
 */
package com.ixdelin.mobile.module.account.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.SaleService;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.ExpressPicker;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressSelectListener;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class AfterSaleReturnActivity extends AccountBaseActivity implements View.OnClickListener {

    /**
     * Request object shared by the whole screen: the pickers and the submit path write into it,
     * and submitSaleService sends it.
     */
    private SaleService saleService;

    private TextView addressText;
    private EditText streetEdit;
    private EditText receiverNameEdit;
    private EditText receiverTelEdit;
    /**
     * Area code as text, set only by the address picker callback. While it is null or empty,
     * validateInput blocks submission. Once set, it preselects the zone when the picker is
     * reopened.
     */
    private String zoneCode;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private TextView expressTypeText;
    private EditText expressNumberEdit;

    private View expressLayout;
    private View expressChooseLayout;

    /**
     * Created on the first tap and reused afterwards, so its selection listener is registered only
     * once.
     */
    private ExpressPicker expressCompanyPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale_return);
        // There is no null check here, and initViews calls getServiceType right away, so the
        // activity relies on this extra being present.
        saleService = (SaleService) getIntent().getSerializableExtra("sale_service");
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ac_activity_after_sale_return_type_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button returnBtn = (Button) (findViewById(R.id.btn_return_to_seller));
        // Shows the return-to-seller option as selected; no click listener is attached to it here.
        returnBtn.setSelected(true);
        final LinearLayout llAddressLayout = (LinearLayout) (findViewById(R.id.confirm_address_layout));
        // Type 1 hides the address block and leaves addressText, streetEdit, receiverNameEdit and
        // receiverTelEdit null. onClick tests the same type before reading them, so the two checks
        // must stay in step.
        if (saleService.getServiceType() == 1) {
            llAddressLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout rlAddress = (RelativeLayout) findViewById(R.id.address_chose);
            addressText = (TextView) findViewById(R.id.address);
            streetEdit = (EditText) findViewById(R.id.street);
            receiverNameEdit = (EditText) findViewById(R.id.name);
            receiverTelEdit = (EditText) findViewById(R.id.tel);
            rlAddress.setOnClickListener(this);
        }
        expressLayout = findViewById(R.id.ll_express);
        expressChooseLayout = findViewById(R.id.rl_express_layout);
        expressTypeText = (TextView) findViewById(R.id.tv_express_type);
        expressNumberEdit = (EditText) findViewById(R.id.et_express_number);
        expressChooseLayout.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // Built once and reused for every submit; taps outside the dialog do not dismiss it while
        // a request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ac_activity_after_sale_return_type_dialog));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.address_chose) {
            showAddressPicker();

        } else if (id == R.id.btn_submit) {
            if (saleService.getServiceType() == 1) {
                // The button is disabled and the dialog shown before the request starts, so
                // repeated taps cannot send twice. onError re-enables the button.
                submitButton.setEnabled(false);
                progressDialog.show();
                submitSaleService();
            } else {
                String street = streetEdit.getText().toString();
                String receiverName = receiverNameEdit.getText().toString();
                String receiverTel = receiverTelEdit.getText().toString();
                // validateInput returns true for bad input, so this first branch is the failure
                // path; the button stays enabled for another try.
                if (validateInput(receiverName, receiverTel, street)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    progressDialog.show();
                    // Only name, street and phone are copied here, because the zone code was
                    // already written by the picker callback.
                    saleService.setReceiverName(receiverName);
                    saleService.setReceiverStreet(street);
                    saleService.setReceiverTel(receiverTel);
                    submitSaleService();
                }
            }

        } else if (id == R.id.rl_express_layout) {
            showExpressCompanyPicker();

        }
    }

    private void showExpressCompanyPicker() {
        if (expressCompanyPicker == null) {
            expressCompanyPicker = new ExpressPicker(this);
            expressCompanyPicker.setOnExpressSelectListener(new ExpressPicker.OnExpressSelectListener() {
                @Override
                public void onExpressSelected(String code, String content) {
                    expressTypeText.setText(content);
                    // Only the code goes into the request; the display name just updates the
                    // label.
                    saleService.setExpressCompanyCode(code);
                }
            });
        }
        expressCompanyPicker.show();
    }

    private void submitSaleService() {
        String expressNum = expressNumberEdit.getText().toString();
        // An empty field leaves whatever express number saleService already holds.
        if (!TextUtils.isEmpty(expressNum)) {
            saleService.setExpressNum(expressNum);
        }
        AccountApiClient.getInstance().postSaleService(saleService, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                progressDialog.dismiss();
                ToastUtils2.showToast(AfterSaleReturnActivity.this, R.string.ac_activity_after_sale_return_type_submit_success);
                // Posted on the default EventBus for any subscriber of AfterSaleRefresh before
                // this screen closes.
                EventBus.getDefault().post(new AMEvent.AfterSaleRefresh());
                Intent intent = new Intent(AfterSaleReturnActivity.this,AfterSaleProgressDetailActivity.class);
                intent.putExtra("is_mall",AfterSaleActivity.isBbc);
                intent.putExtra("order_id",saleService.getOrderId());
                intent.putExtra("item_id",saleService.getItemId());
                startActivity(intent);
                // Sets a static flag on AfterSaleApplyDetailActivity, then finishes so back
                // navigation does not return to the submitted form.
                AfterSaleApplyDetailActivity.pendingFinish = true;
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.logError("postSaleService throwable : " + throwable.getMessage());
                ToastUtils2.showToast(AfterSaleReturnActivity.this, R.string.ac_activity_after_sale_return_type_submit_fail);
                progressDialog.dismiss();
                // Re-enabling lets the user retry; the values already copied into saleService are
                // kept and sent again.
                submitButton.setEnabled(true);
            }
        });
    }

    // Returns true when the input is invalid, after showing a toast with the reason.
    private boolean validateInput(String receiverName, String receiverTel, String address) {
        // Checks run in a fixed order: name, phone, street, phone format, then zone, and the first
        // failure wins. For example, with an empty name and an empty phone, only the name toast
        // appears.
        if (TextUtils.isEmpty(receiverName)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty),
                    getString(R.string.activity_add_address_name)));
            return true;
        }
        if (TextUtils.isEmpty(receiverTel)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty),
                    getString(R.string.activity_add_address_tel)));
            return true;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils2.showToast(this, String.format(getString(R.string.activity_update_address_empty),
                    getString(R.string.activity_add_address_address)));
            return true;
        }
        // The format check comes after the empty check, so an empty phone gets the "empty" message
        // rather than the format error.
        if (!PhoneUtils.isPhoneNumber(receiverTel)) {
            ToastUtils2.showToast(this, R.string.activity_update_address_tel_error);
            return true;
        }
        if (TextUtils.isEmpty(zoneCode)) {
            ToastUtils2.showToast(this, R.string.activity_update_address_zone_error);
            return true;
        }
        return false;
    }

    private void showAddressPicker() {
        if (ActivityUtil.isActivityInvalid(this)) return;
        // A new dialog is made on each tap, and the previous choice is restored through
        // setSelectedZone below.
        final AddressPickerDialog dialog = new AddressPickerDialog(this);
        dialog.setAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onAddressSelected(int areaCode, String addressDetail) {
                // The numeric code is kept as text, for example 110101 becomes "110101". It is
                // stored locally for validation and on saleService for the request.
                zoneCode = String.valueOf(areaCode);
                addressText.setText(addressDetail);
                saleService.setReceiverZoneCode(zoneCode);
                dialog.dismiss();
            }
        });
        if (!TextUtils.isEmpty(zoneCode)) {
            dialog.setSelectedZone(zoneCode);
        }
        dialog.show();
    }
}
