/*
 * Shows the member levels priced for one product and lets the user buy one of them. onCreate reads
 * the product from the intent, then loadMemberLevel looks up the amount of the user's current
 * level, if one is stored, before fetching the price list. showLevels sorts that list and fills
 * the adapter. Tapping buy either opens a pay-type sheet or creates a third-party order directly,
 * and createOrder either hands off to PayActivity or goes straight to the success screen. startBuy
 * must set memberLevel before showPayDialog and createOrder run, because both read it, and after a
 * purchase refreshUserInfo re-saves the user so the list can redraw.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.business.adapters.MemberLevelBuyAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员等级购买界面
 */

public class MemberLevelBuyActivity extends BusinessBaseActivity {
    /**
     * Request code matched in onActivityResult to recognise the PayActivity result.
     */
    private static final int REQUEST_CODE_PAY_LEVEL = 18;
    private RecyclerView recyclerView;
    private MemberLevelBuyAdapter adapter;
    private TextView emptyView;

    /**
     * Set just before the list request starts; while it is true, fetchLevels returns without
     * sending another request.
     */
    private boolean loading;
    /**
     * Tells the next successful list response to clear the adapter's data first, so a reload
     * replaces the rows instead of appending to them.
     */
    private boolean refreshing = false;
    private int itemCount;
    /**
     * Amount of the user's current level. It stays 0 when no level id is stored, and it is handed
     * to the adapter only when the adapter is built.
     */
    private int memberAmount;
    /**
     * Holds -1 when the intent carries no price extra.
     */
    private long productPrice;
    private String productId;
    private MemberLevel memberLevel;
    private RelativeLayout integralLayout;

    private long integral;
    private long balance;
    private boolean balanceEnough;

    private BottomSheetDialog payDialog;
    private boolean thirdPayEnough;
    private TextView integralText;
    private ImageView integralIcon;
    private ImageView balanceIcon;
    private Button confirmButton;

    /**
     * Set after a successful payment result so that the next onRestart fetches the user once more.
     */
    private boolean returningFromPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_member_level_buy);
        if (getIntent() != null) {
            productPrice = getIntent().getLongExtra("product_price", -1);
            productId = getIntent().getStringExtra("product_id");
            // An empty product id toasts, leaves and returns before any views are looked up, so
            // the rest of onCreate is skipped.
            if (TextUtils.isEmpty(productId)) {
                ToastUtils2.show(this, "productId 不允许为空！");
                onBackPressed();
                return;
            }
        }
        // initViews must run before loadMemberLevel, because the request callbacks toggle
        // emptyView and recyclerView.
        initToolbar();
        initViews();
        loadMemberLevel();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.activity_member_level_buy_member_fee));
        toolbar.setTitleTextColor(getResources().getColor(R.color.navigation_bar_fc));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberLevelBuyActivity.this.finish();
            }
        });

    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_member_level_buy);
    }

    private void reloadLevels() {
        refreshing = true;
        itemCount = 0;
        fetchLevels();
    }

    private void loadMemberLevel() {
        // getUserValue returns an Object, and only an Integer id triggers the lookup; any other
        // value loads the list with memberAmount left at 0.
        Object memberLevelId = UserManager.getInstance().getUserValue(this, "level", "id");
        if (memberLevelId instanceof Integer) {
            fetchLevelById((int) memberLevelId);
        } else {
            reloadLevels();
        }
    }

    private void fetchLevelById(int memberLevelId) {
        CommonRequests.getInstance().getMemberLevelById(memberLevelId, new ResponseHandler.ResultCallback<MemberLevel>() {
            @Override
            public void onSuccess(MemberLevel memberLevel) {
                // memberAmount is set before the list loads because the adapter reads it only
                // once, when it is first built in showLevels.
                memberAmount = memberLevel.getAmount();
                reloadLevels();
            }

            @Override
            public void onError(Throwable e) {
                // If the lookup fails, the price list is never fetched, and only the empty view is
                // shown.
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void fetchLevels() {
        if (loading) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        loading = true;
        BusinessApi.getInstance().getMemberPriceListByProductId(productId, 300, 0, new ResponseHandler.ResultCallback<MaxResponse<MemberLevel>>() {
            @Override
            public void onSuccess(MaxResponse<MemberLevel> memberLevelMaxResponse) {
                // Old rows are dropped only here, on success, so a failed reload leaves the
                // previous rows in the adapter.
                if (refreshing) {
                    refreshing = false;
                    if (adapter != null) {
                        adapter.getData().clear();
                    }
                }
                // A null result list changes nothing, and the empty view stays hidden from the
                // start of fetchLevels.
                if (memberLevelMaxResponse.getResults() != null) {
                    showLevels(memberLevelMaxResponse.getResults());
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                if (refreshing) {
                    refreshing = false;
                }
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                // The error is toasted only when checkNetwork returns true; otherwise the failure
                // only shows the empty view.
                if (checkNetwork()) {
                    ToastUtils2.showError(MemberLevelBuyActivity.this, e);
                }
            }
        });
    }

    private void showLevels(List<MemberLevel> levels) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // The adapter and its listeners are created on the first result only, which fixes
        // productPrice and memberAmount for the life of the list.
        if (adapter == null) {
            adapter = new MemberLevelBuyAdapter(R.layout.mbusiness_item_member_level,productPrice,memberAmount);
            // When this integer resource is 1, tapping a row opens a screen whose class name comes
            // from a string resource; if that class is missing, the error is only logged.
            int memberLevelType = getResources().getInteger(R.integer.member_level_equity);
            if(memberLevelType == 1){
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        MemberLevel memberLevel = (MemberLevel)adapter.getData().get(position);
                        try{
                            Intent intent = new Intent(MemberLevelBuyActivity.this,Class.forName(getResources().getString(R.string.activity_name_member_level_benefit_activity)));
                            intent.putExtra("member_level",memberLevel);
                            startActivity(intent);
                        }catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                    // The size check skips a position that is no longer in the data.
                    if (view.getId() == R.id.btn_item_member_level_buy) {
                        if (adapter.getData().size() > position) {
                            startBuy((MemberLevel) adapter.getData().get(position));
                        }
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
        // The empty view shows only when both the new batch and the rows already shown are empty.
        if (levels.size() == 0 && adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Bubble sort of this batch in ascending order of price ratio, compared by longValue;
            // for example, ratios 3, 1, 2 end up as 1, 2, 3.
            for (int i = 0; i < levels.size() - 1; i++) {
                for (int j = 0; j < levels.size() - i - 1; j++) {
                    if (levels.get(j).getMemberPriceRatio().longValue() > levels.get(j + 1).getMemberPriceRatio().longValue()) {
                        MemberLevel temp = levels.get(j);
                        levels.set(j, levels.get(j + 1));
                        levels.set(j + 1, temp);
                    }
                }
            }
            // A second pass orders neighbours whose ratios are equal by ascending id; for example,
            // ratios 1, 1 with ids 7, 3 become ids 3, 7.
            for (int i = 0; i < levels.size() - 1; i++) {
                for (int j = 0; j < levels.size() - i - 1; j++) {
                    if (levels.get(j).getMemberPriceRatio().equals(levels.get(j + 1).getMemberPriceRatio())) {
                        if (levels.get(j).getId() > levels.get(j + 1).getId()) {
                            MemberLevel temp = levels.get(j);
                            levels.set(j, levels.get(j + 1));
                            levels.set(j + 1, temp);
                        }
                    }
                }
            }
            // The sorted batch is appended after any rows already shown; only the batch itself was
            // sorted.
            adapter.getData().addAll(levels);
            itemCount = adapter.getData().size();
        }

        // Called in both branches, so an empty result also redraws the list.
        adapter.refresh();
    }


    private void startBuy(MemberLevel level) {
        if (level == null) {
            return;
        }
        memberLevel = level;
        // Levels that accept balance payment get the chooser; the rest go straight to a
        // third-party order, type 0.
        if (memberLevel.isSupportBalancePay()) {
            showPayDialog();
        } else {
            createOrder(0);
        }
    }

    /**
     * -1 means nothing is chosen, 1 means balance and 2 means integral. It is reset each time the
     * sheet opens.
     */
    private int selectedPayType = -1;

    private void showPayDialog() {
        selectedPayType = -1;
        // A new sheet and new views are built on every call, and the view fields now point at this
        // sheet for payClickListener.
        payDialog = new BottomSheetDialog(this);
        View contentView = View.inflate(this, R.layout.mbusiness_view_level_buy_type, null);
        TextView balanceValue = (TextView) contentView.findViewById(R.id.tv_money);
        RelativeLayout balancePayLayout = (RelativeLayout) contentView.findViewById(R.id.rl_balance_pay);
        integralLayout = (RelativeLayout) contentView.findViewById(R.id.rl_integral_pay);
        // The integral row is hidden and gets no click listener, so type 2 cannot be picked from
        // this sheet.
        integralLayout.setVisibility(View.GONE);
        RelativeLayout thirdPayLayout = (RelativeLayout) contentView.findViewById(R.id.rl_third_pay);
        TextView balanceText = (TextView) contentView.findViewById(R.id.tv_balance);
        integralText = (TextView) contentView.findViewById(R.id.tv_integral);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm_pay);

        balanceIcon = (ImageView) contentView.findViewById(R.id.iv_balance);
        integralIcon = (ImageView) contentView.findViewById(R.id.iv_integral);

        balanceIcon.setImageResource(R.drawable.ic_pay_normal);
        integralIcon.setImageResource(R.drawable.ic_pay_normal);

        // The amount is divided by 100 before formatting; for example, an amount of 1990 is
        // formatted from 19.9.
        balanceValue.setText(PriceFormatter.format(MemberLevelBuyActivity.this,
                String.format(getString(R.string.acc_activity_my_voucher_value),
                        memberLevel.getAmount() / 100f)));

        tintPayIcon(balanceIcon, false);
        tintPayIcon(integralIcon, false);

        thirdPayLayout.setOnClickListener(payClickListener);
        confirmButton.setOnClickListener(payClickListener);
        balanceEnough = thirdPayEnough = false;
        // Without stored user JSON, the balance row gets no listener, and balance and integral
        // keep whatever values they held before.
        final JSONObject userJSONObject = UserManager.getInstance().getUserJson(this);
        if (userJSONObject != null) {
            try {
                // getLong throws when a key is missing. The exception is only logged, and the
                // balance row is then left without a listener.
                balance = userJSONObject.getLong("balance");
                integral = userJSONObject.getLong("integral");

                // The balance must be positive and cover the full amount. For example, a balance
                // of 5000 against 3000 enables the row, but a balance of 0 never does, even for an
                // amount of 0.
                if (balance > 0 && balance >= memberLevel.getAmount()) {
                    balancePayLayout.setOnClickListener(payClickListener);
                    tintPayIcon(balanceIcon, true);
                    balanceEnough = true;
                    confirmButton.setEnabled(true);
                } else {
                    balanceText.setText(getString(R.string.cashier_balance_less));
                    balanceText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    confirmButton.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        payDialog.setContentView(contentView);
        payDialog.show();
    }

    /**
     * mutate() stops the colour filter from changing other drawables that share this resource's
     * state.
     */
    private void tintPayIcon(ImageView imageView, boolean usable) {
        Drawable redCircle = getResources().getDrawable(R.drawable.ic_pay_normal).mutate();
        if (usable) {
            redCircle.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        } else {
            redCircle.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        }
        imageView.setImageDrawable(redCircle);
    }


    /**
     * One listener serves the rows and the confirm button and branches on the clicked view's id.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Drawable redCircle = getResources().getDrawable(R.drawable.ic_pay_selected).mutate();
            redCircle.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            int viewId = view.getId();
            if (viewId == R.id.rl_balance_pay) {
                balanceIcon.setImageDrawable(redCircle);
                selectedPayType = 1;
            } else if (viewId == R.id.rl_integral_pay) {
                integralIcon.setImageDrawable(redCircle);
                selectedPayType = 2;
            } else if (viewId == R.id.rl_third_pay) {
                // Tapping the third-party row skips the confirm step: it closes the sheet and
                // orders at once.
                payDialog.dismiss();
                createOrder(0);
            } else if (viewId == R.id.btn_confirm_pay) {
                // Confirming requires that a pay type was picked first.
                if (selectedPayType == -1) {
                    ToastUtils2.show(MemberLevelBuyActivity.this, getString(R.string.activity_order_confirm_no_pay_chose));
                    return;
                }
                payDialog.dismiss();
                if (selectedPayType == 1) {
                    createOrder(1);
                } else if (selectedPayType == 2) {
                }
            }
        }
    };

    /**
     * Type 0 charges the full amount to a third party and type 1 charges it to the balance. For an
     * amount of 3000, type 0 sends balanceFee 0 and thirdPartPrice 3000, and type 1 sends 3000 and
     * 0. The progress dialog cannot be cancelled and is closed in both callbacks.
     */
    private void createOrder(final int realPayType) {
        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.mim_dialog_compress_image_loading));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("levelId", memberLevel.getId());
            jsonObject.put("memberId", UserManager.getInstance().getUserId(this));
            jsonObject.put("payPrice", memberLevel.getAmount());
            jsonObject.put("totalPrice", memberLevel.getAmount());
            if (realPayType == 0) {
                jsonObject.put("balanceFee", 0);
                jsonObject.put("thirdPartPrice", memberLevel.getAmount());
            } else if (realPayType == 1) {
                jsonObject.put("balanceFee", memberLevel.getAmount());
                jsonObject.put("thirdPartPrice", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonRequests.getInstance().createMemberLevelBuyOrder(jsonObject.toString(), new ResponseHandler.ResultCallback<MemberLevelBuy>() {
            @Override
            public void onSuccess(MemberLevelBuy memberLevelBuy) {
                // A third-party order needs an id and a bill number. A positive pay price opens
                // PayActivity for a result; any other price goes straight to the success screen.
                if (realPayType == 0) {
                    if (memberLevelBuy != null && !TextUtils.isEmpty(memberLevelBuy.getId()) && !TextUtils.isEmpty(memberLevelBuy.getBillNum())) {
                        if (memberLevelBuy.getPayPrice() > 0) {
                            Intent intent = new Intent(MemberLevelBuyActivity.this, PayActivity.class);
                            intent.putExtra("orderId", memberLevelBuy.getId());
                            intent.putExtra("objectId", memberLevelBuy.getId());
                            intent.putExtra("bilNum", memberLevelBuy.getBillNum());
                            intent.putExtra("order_price", memberLevelBuy.getPayPrice());
                            intent.putExtra("payType", 18);
                            intent.putExtra("order_subject", memberLevel.getName());
                            MemberLevelBuyActivity.this.startActivityForResult(intent, REQUEST_CODE_PAY_LEVEL);
                        } else {
                            startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                            refreshUserInfo();
                        }
                    } else {
                        ToastUtils2.show(MemberLevelBuyActivity.this, R.string.text_buy_fail);
                    }
                } else {

                    // For a balance order, any successful response counts as paid.
                    startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                    refreshUserInfo();
                }
                mDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                mDialog.dismiss();
                // The error toast is shown only when checkNetworkAndNotify(true) returns true.
                if (checkNetworkAndNotify(true)) {
                    ToastUtils2.showError(MemberLevelBuyActivity.this, e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the pay screen counts as success.
        if (requestCode == REQUEST_CODE_PAY_LEVEL && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, PaySuccessActivity.class));
            returningFromPay = true;
            // The user is fetched now, again after 3000 ms, and once more in onRestart through
            // returningFromPay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            }, 3000);
            refreshUserInfo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared here, so each successful payment triggers only one extra refresh on
        // restart.
        if (returningFromPay) {
            returningFromPay = false;
            refreshUserInfo();
        }
    }

    /**
     * Fetches the user by id and saves the response as the stored user. Parse errors and request
     * failures are ignored, and the adapter is still redrawn after a parse error.
     */
    private void refreshUserInfo() {
        String userId = UserManager.getInstance().getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        CommonRequests.getInstance().getUser(userId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // The current session token is copied into the fetched JSON before saving, so
                    // the saved user still carries it.
                    jsonObject.put("sessionToken", UserManager.getInstance().getSessionToken(MemberLevelBuyActivity.this));
                    UserManager.getInstance().saveUser(MemberLevelBuyActivity.this, jsonObject);
                } catch (Exception e) {

                }
                if (adapter != null) {
                    adapter.refresh();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
