/*
 * Collects a refund request for one order (refund route, an optional reason picked from a
 * bottom-sheet list, and a free-text description) and posts it as JSON. onCreate reads order_id
 * and mall_id from the intent and sets the shared static AfterSaleActivity.isBbc flag. That flag
 * then decides which reason list is shown, whether mallId is sent, which endpoint is called and
 * what the back navigation carries. Clicks on the refund buttons update refundType and their
 * selected state. The dialog's adapter writes the chosen reason into tvReturnReason, which
 * submitRefund reads back. On success the screen finishes and opens either AfterSaleActivity or
 * AfterSaleRefundProgressActivity.
 */
package com.ixdelin.mobile.module.account.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class AfterSaleRefundActivity extends AccountBaseActivity implements View.OnClickListener {

    private Context context;

    private Button btnNext;
    private Button btnBack;
    private Button btnReturnToBalance;
    private Button btnReturnByDiscuss;
    private TextView tvReturnHint;
    private RelativeLayout rlReturnReason;
    private EditText etProblem;
    private TextView tvReturnReason;

    private String mallId;//商城的id
    /**
     * Read from the supplyChain boolean resource in onCreate; combined with isBbc it chooses the
     * supply-chain endpoint and the "-1" mallId in submitRefund.
     */
    private boolean isSupplyChain = false;

    private int orderId;
    /**
     * Sent as refundType: 1 while the return-to-balance button is selected, 3 while the
     * return-by-discuss button is selected; initViews sets the starting value.
     */
    private int refundType;
    private List<String> reasons;

    private BottomSheetDialog reasonDialog;
    /**
     * Index into reasons of the chosen item, or -1 before any choice; it outlives each dialog, so
     * reopening the sheet shows the earlier pick highlighted.
     */
    private int selectedReason = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale_refud);
        context = this;

        isSupplyChain = context.getResources().getBoolean(R.bool.supplyChain);

        // Defaults to 0 when the extra is absent, and that 0 is then posted as orderId unchanged.
        orderId = getIntent().getIntExtra("order_id", 0);
        mallId = getIntent().getStringExtra("mall_id");

        // Static flag shared with other after-sale screens: a non-empty mall_id marks a mall
        // order, and an absent or empty one clears it.
        AfterSaleActivity.isBbc = !TextUtils.isEmpty(mallId);//判断是否是商城

        initViews();
    }

    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.morder_apply_return_money);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack.setSelected(true);
        btnReturnToBalance = (Button) findViewById(R.id.btn_return_to_balance);
        btnReturnByDiscuss = (Button) findViewById(R.id.btn_return_by_discuss);
        tvReturnHint = (TextView) findViewById(R.id.return_hint);
        btnReturnByDiscuss.setOnClickListener(this);
        // Any value other than 1 for balance_available hides the balance option, so discuss
        // becomes the only route and refundType starts at 3.
        if (context.getResources().getInteger(R.integer.balance_available) != 1) {
            btnReturnToBalance.setVisibility(View.GONE);
            btnReturnByDiscuss.setSelected(true);
            refundType = 3;
        } else {
            btnReturnToBalance.setOnClickListener(this);
            btnReturnToBalance.setSelected(true);
            refundType = 1;
        }

        etProblem = (EditText) findViewById(R.id.edit_problem);
        final TextView tvEditCount = (TextView) findViewById(R.id.edit_count);
        etProblem.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 140, e.g. typing 5 characters gives "5/140".
                tvEditCount.setText(String.valueOf(s.length() + "/" + 140));
            }
        });

        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        rlReturnReason = (RelativeLayout) findViewById(R.id.rl_return_reason);
        tvReturnReason = (TextView) findViewById(R.id.tv_return_reason);
        // Mall orders and plain orders draw their reasons from different lists.
        if (AfterSaleActivity.isBbc) {
            reasons = CustomAttrUtils.getMallReturnReasons(this);
        } else {
            reasons = CustomAttrUtils.getReturnReasons(this);
        }
        // With no reasons the whole row is hidden and submitRefund skips the reason check.
        if (ListUtils.isEmpty(reasons)) {
            rlReturnReason.setVisibility(View.GONE);
        } else {
            rlReturnReason.setVisibility(View.VISIBLE);
            rlReturnReason.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_return_to_balance) {
            btnReturnToBalance.setSelected(true);
            btnReturnByDiscuss.setSelected(false);
            refundType = 1;
            // Each route swaps the hint text under the buttons along with refundType and the
            // selected states.
            tvReturnHint.setText(R.string.ac_activity_after_sale_apply_detail_return_type_description);
        } else if (i == R.id.btn_return_by_discuss) {
            btnReturnToBalance.setSelected(false);
            btnReturnByDiscuss.setSelected(true);
            refundType = 3;
            tvReturnHint.setText(R.string.ac_activity_after_sale_apply_detail_return_type_description2);
        } else if (i == R.id.btn_next) {
            submitRefund();
        } else if (i == R.id.rl_return_reason) {
            showReasonDialog();
        }
    }

    private void showReasonDialog() {
        // A fresh dialog is built on every open and stored in the field, so the item click
        // listeners dismiss the one currently showing.
        reasonDialog = new BottomSheetDialog(this);
        reasonDialog.setContentView(R.layout.maccount_dialog_return_apply_reason);
        reasonDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonDialog.dismiss();
            }
        });
        RecyclerView rvReasons = (RecyclerView) reasonDialog.findViewById(R.id.recycler_view);
        rvReasons.setLayoutManager(new LinearLayoutManager(this));
        rvReasons.setAdapter(new ReasonAdapter());
        reasonDialog.show();
    }

    private void submitRefund() {
        // A reason is required only when a list exists; the check reads the label text, which
        // stays empty until an item is clicked in the dialog.
        if (ListUtils.isNotEmpty(reasons) && TextUtils.isEmpty(tvReturnReason.getText().toString())) {
            ToastUtils2.showToast(this, getString(R.string.text_apply_reason_hint));
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ac_activity_after_sale_return_type_dialog));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Disabled to block a second submit while the request runs; only the error callbacks
        // enable it again, because success finishes the screen.
        btnNext.setEnabled(false);
        JsonObject object = new JsonObject();
        String memberId = UserManager.getInstance().getMemberId(this);
        String applyName = UserManager.getInstance().getUserName(this);
        String applyPhone = (String) UserManager.getInstance().getUserField(this, "phone");

        object.addProperty("applyName", applyName);
        object.addProperty("applyPhone", applyPhone);
        // Integer.valueOf turns the stored member id text into a JSON number; text that is not
        // numeric throws NumberFormatException here.
        object.addProperty("memberId", Integer.valueOf(memberId));
        // applyProof, serviceType and testReport are fixed values for every request made from this
        // screen.
        object.addProperty("applyProof", 0);
        object.addProperty("orderId", orderId);
        object.addProperty("refundType", refundType);
        String serviceDescribe = etProblem.getText().toString();
        // An empty description is still sent as an empty string, so the key is always present.
        object.addProperty("serviceDescribe", TextUtils.isEmpty(serviceDescribe) ? "" : serviceDescribe);
        object.addProperty("serviceType", 4);
        object.addProperty("testReport", 0);
        // mallId is added only for mall orders; a supply-chain build sends the string "-1" in
        // place of the real id.
        if (AfterSaleActivity.isBbc) {
            if (isSupplyChain) {//如果是供应链的版本设置mallId为-1
                object.addProperty("mallId", "-1");
            } else {
                object.addProperty("mallId", mallId);//否者正常传商城的mallId
            }
        }

        // applyReason is left out entirely when no reason was chosen.
        if (!TextUtils.isEmpty(tvReturnReason.getText().toString())) {
            object.addProperty("applyReason", tvReturnReason.getText().toString());
        }

        final RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), object.toString());
        // Only a supply-chain build handling a mall order uses the supply-chain endpoint, whose
        // reply body is not read; every other case gets a SaleServiceProgress back.
        if (isSupplyChain && AfterSaleActivity.isBbc) {
            AccountApiClient.getInstance().postSaleServiceForSupplyChain(jsonBody, new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    progressDialog.dismiss();
                    ToastUtils2.showToast(context, R.string.ac_activity_after_sale_return_type_submit_success);
                    // Sticky, so a list screen that subscribes later still receives the refresh.
                    EventBus.getDefault().postSticky(new AMEvent.AfterSaleRefresh());
                    Intent intent = new Intent(context, AfterSaleActivity.class);
                    intent.putExtra("is_bbc", AfterSaleActivity.isBbc);
                    intent.putExtra("show_progress", true);
                    // CLEAR_TOP brings an AfterSaleActivity already on the stack to the front and
                    // drops the screens above it; show_progress is passed along to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    btnNext.setEnabled(true);
                    progressDialog.dismiss();
                    // The failure toast appears only when checkNetwork() returns true.
                    if (checkNetwork()) {
                        ToastUtils2.log("postSaleService throwable : " + e.getMessage());
                        ToastUtils2.showErrorToast(context, e, getString(R.string.ac_activity_after_sale_return_type_submit_fail));
                    }
                }
            });
        } else {
            AccountApiClient.getInstance().postSaleServiceRequest(jsonBody, new ResponseHandler.ResultCallback<SaleServiceProgress>() {
                @Override
                public void onSuccess(SaleServiceProgress result) {
                    ToastUtils2.showToast(context, R.string.ac_activity_after_sale_return_type_submit_success);
                    EventBus.getDefault().postSticky(new AMEvent.AfterSaleRefresh());
                    progressDialog.dismiss();
                    Intent intent = new Intent(context, AfterSaleRefundProgressActivity.class);
                    // The server's SaleServiceProgress is passed whole, which lets the progress
                    // screen render without fetching it again.
                    intent.putExtra("service_progress", result);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    btnNext.setEnabled(true);
                    progressDialog.dismiss();
                    if (checkNetwork()) {
                        ToastUtils2.log("postSaleService throwable : " + e.getMessage());
                        ToastUtils2.showErrorToast(context, e, getString(R.string.ac_activity_after_sale_return_type_submit_fail));
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up arrow also arrives here, so both exits finish this screen and then,
        // unless need_fresh was passed as false, reopen AfterSaleActivity with the current isBbc.
        super.onBackPressed();
        if (getIntent().getBooleanExtra("need_fresh", true)) {
            Intent intent = new Intent(context, AfterSaleActivity.class);
            intent.putExtra("is_bbc", AfterSaleActivity.isBbc);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Lists the reasons in the bottom sheet and records a click into selectedReason and the reason
     * label.
     */
    public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReasonViewHolder(getLayoutInflater().inflate(R.layout.maccount_view_item_return_apply, null));
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            String reason = reasons.get(position);
            holder.reasonText.setText(reason);
            if (selectedReason == position) {
                // mutate() gives this icon its own drawable state, so the colour filter does not
                // tint other icons loaded from the same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_pay_selected).mutate();
                drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                holder.checkIcon.setImageDrawable(drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_pay_normal).mutate();
                drawable.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
                holder.checkIcon.setImageDrawable(drawable);
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty sheet instead of a NullPointerException.
            return reasons == null ? 0 : reasons.size();
        }

        public class ReasonViewHolder extends RecyclerView.ViewHolder {

            TextView reasonText;
            ImageView checkIcon;

            public ReasonViewHolder(View itemView) {
                super(itemView);
                reasonText = (TextView) itemView.findViewById(R.id.tv_reason);
                checkIcon = (ImageView) itemView.findViewById(R.id.iv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked row's position doubles as the index into reasons;
                        // notifyDataSetChanged redraws every row so the old check mark is cleared.
                        selectedReason = getLayoutPosition();
                        notifyDataSetChanged();
                        // This label is what submitRefund validates and sends as applyReason.
                        tvReturnReason.setText(reasons.get(selectedReason));
                        reasonDialog.dismiss();
                    }
                });
            }
        }
    }
}
