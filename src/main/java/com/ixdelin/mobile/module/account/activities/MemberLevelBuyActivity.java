/*
 * Shows the member levels that can be bought, in a list that loads in pages, and lets the user buy
 * one. onCreate sends a logged-out user to login; otherwise it sets up the toolbar and list and
 * starts the first loadLevels call, and later pages load when the list is scrolled to its end.
 * Tapping a level stores it in clickedLevel, then either opens a bottom sheet for choosing balance
 * or third-party payment or goes straight to createOrder. A finished purchase ends on the success
 * page, and refreshUserInfo then reloads the stored member info at several points.
 */
package com.ixdelin.mobile.module.account.activities;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.MemberLevelAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员购买
 */
public class MemberLevelBuyActivity extends AccountBaseActivity {
    /**
     * Total number of levels reported by the last list response; it is compared with loadedCount
     * to decide whether another page exists.
     */
    private int count;
    /**
     * Number of raw results received so far, used as the offset of the next page; it counts the
     * levels filtered out for a zero amount too, so it can exceed levels.size().
     */
    private int loadedCount;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;

    private List<MemberLevel> levels = new ArrayList<>();
    private MemberLevelAdapter adapter;
    /**
     * True while a next-page request runs, so its response is appended to the list instead of
     * replacing it.
     */
    private boolean loadingMore;
    /**
     * Guards loadLevels against overlapping requests; onLoadFinished clears it on both success and
     * error.
     */
    private boolean loading;
    /**
     * Makes sure the end-of-list toast is shown at most once.
     */
    private boolean bottomHintShown;

    /**
     * Holds the payment picked in the bottom sheet: -1 for none, 1 for balance, 2 for integral.
     */
    private int selectedPayType = -1;
    private BottomSheetDialog dialog;
    private ImageView balanceImageView;
    private ImageView integralImageView;
    /**
     * The level being bought; showPayDialog and createOrder read it, so it must be set before
     * either runs.
     */
    private MemberLevel clickedLevel;

    /**
     * Member balance read from the stored member info, compared directly with the level amount,
     * which is kept in hundredths.
     */
    private long balance;
    private long integral;

    private TextView integralTextView;
    private Button confirmButton;
    private RelativeLayout integral_layout;
    /**
     * Set once PayActivity returns success, so that onRestart refreshes user info when the success
     * page is closed.
     */
    private boolean fromPaySucc;
    /**
     * Set to true in showPayDialog only when the balance covers the level price.
     */
    private boolean balancePay;
    private boolean integralPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_member_level_buy);
        // The layout is already set, but the activity finishes and returns before any view is
        // wired, so nothing else in onCreate runs for a logged-out user.
        if (UserManager.getInstance().isNotLoggedIn(this)) {
            LoginNavigator.startLogin(this);
            finish();
            return;
        }
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        textView.setText(R.string.level_buy_title);
        TextView rightTextView = (TextView) toolbar.findViewById(R.id.right);
        rightTextView.setText(R.string.level_buy_desc);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberLevelBuyActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_title", getString(R.string.level_buy_desc));
                // The instructions page address is the configured base URL with a fixed path
                // appended.
                intent.putExtra("intent_key_url", HostUtil.getBaseUrl(MemberLevelBuyActivity.this).concat("/member/levelBuy/memberLevelInstruction"));
                startActivity(intent);
            }
        });
        setSupportActionBar(toolbar);
        // The action bar was set just before, so getSupportActionBar does not return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyView = (TextView) findViewById(R.id.empty);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MemberLevelAdapter(levels, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() + 1 >= recyclerView.getLayoutManager().getItemCount()
                        && !loadingMore) {
                    // Example: if count is 45, one page of 20 has come back and one of 20 more is
                    // pending, then loadedCount 40 is below 45 and another page is fetched; at 45
                    // the end-of-list toast is shown instead.
                    if (loadedCount < count) {
                        loadingMore = true;
                        loadLevels();
                    } else if (!bottomHintShown && levels.size() > 0) {
                        bottomHintShown = true;
                        ToastUtils2.showToast(MemberLevelBuyActivity.this, R.string.all_already_reach_bottom);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter was built on the same levels list, so a click position indexes it
                // directly.
                onLevelClicked(levels.get(position));
            }
        });

        // The spinner is shown only for this first load; later pages load without it.
        progressBar.setVisibility(View.VISIBLE);
        loadLevels();
    }

    private void loadLevels() {
        if (loading) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        loading = true;
        // Requests a page of 20 starting at offset loadedCount, so the first call starts at 0.
        AccountApiClient.getInstance().getMemberLevelList(20, loadedCount, new ResponseHandler.ResultCallback<MaxResponse<MemberLevel>>() {
            @Override
            public void onSuccess(MaxResponse<MemberLevel> response) {
                // A response that is not a next page replaces the whole list; a next-page response
                // only clears its flag and appends.
                if (!loadingMore) {
                    levels.clear();
                } else {
                    loadingMore = false;
                }

                count = response.getCount();

                if (response.getResults() != null && response.getResults().size() > 0) {
                    // The offset grows by the full page size before filtering, so levels with no
                    // price still advance paging; for example, a page of 20 with 2 free levels
                    // adds 20 to loadedCount but only 18 rows.
                    loadedCount += response.getResults().size();
                    for (MemberLevel e : response.getResults()) {
                        if (e.getAmount() > 0) {
                            levels.add(e);
                        }
                    }
                }

                // Clears the loading flag and sets the empty view before the adapter redraws.
                onLoadFinished();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Clearing loadingMore lets a later scroll to the bottom retry the same page,
                // because loadedCount has not changed.
                loadingMore = false;
                onLoadFinished();
                // The error toast appears only when checkNetwork returns true.
                if (checkNetwork()) {
                    ToastUtils2.showError(MemberLevelBuyActivity.this, e);
                }
            }
        });
    }

    /**
     * Shared by success and error: it hides the spinner, allows the next request and shows the
     * empty text only when no level is listed.
     */
    private void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (levels.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNetworkChanged(boolean networkAvailable) {
        super.onNetworkChanged(networkAvailable);
        // Reloads after the network comes back only when nothing is listed and no request is
        // running.
        if (networkAvailable && levels.isEmpty() && !loading) {
            progressBar.setVisibility(View.VISIBLE);
            loadLevels();
        }
    }

    private void onLevelClicked(MemberLevel level) {
        if (level == null) {
            return;
        }
        clickedLevel = level;
        // Levels that allow balance payment get the choice sheet; all others go straight to a
        // third-party order (type 0).
        if (clickedLevel.isSupportBalancePay()) {
            showPayDialog();
        } else {
            createOrder(0);
        }
    }

    private void showPayDialog() {
        // A new sheet is built for each tap, so the pick and both pay flags start over each time.
        selectedPayType = -1;
        dialog = new BottomSheetDialog(this);
        View view = View.inflate(this, R.layout.maccount_view_level_buy_type, null);
        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        RelativeLayout balance_layout = (RelativeLayout) view.findViewById(R.id.rl_balance_pay);
        integral_layout = (RelativeLayout) view.findViewById(R.id.rl_integral_pay);
        // The integral row is hidden and never gets a click listener, so only the balance and
        // third-party rows can be picked.
        integral_layout.setVisibility(View.GONE);
        RelativeLayout third_layout = (RelativeLayout) view.findViewById(R.id.rl_third_pay);
        TextView balanceTextView = (TextView) view.findViewById(R.id.tv_balance);
        integralTextView = (TextView) view.findViewById(R.id.tv_integral);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm_pay);
        balanceImageView = (ImageView) view.findViewById(R.id.iv_balance);
        integralImageView = (ImageView) view.findViewById(R.id.iv_integral);
        balanceImageView.setImageResource(R.drawable.ic_pay_normal);
        integralImageView.setImageResource(R.drawable.ic_pay_normal);
        // The amount is stored in hundredths and divided by 100 for display; for example, 1990 is
        // formatted as 19.9 through the string resource.
        tv_money.setText(PriceFormatter.formatPrice(this, String.format(getString(R.string.acc_activity_my_voucher_value), (float)clickedLevel.getAmount()/100f)));

        // Both icons start greyed out; the balance icon is tinted as selectable only if the
        // balance turns out to be enough.
        setPayIconState(balanceImageView, false);
        setPayIconState(integralImageView, false);
        third_layout.setOnClickListener(payTypeClickListener);
        confirmButton.setOnClickListener(payTypeClickListener);
        balancePay = false;
        integralPay = false;
        // Without stored member info, the balance row stays unclickable and the confirm button
        // keeps its enabled state from the layout.
        JSONObject info = UserManager.getInstance().getMemberInfo(this);
        if (info != null) {
            try {

                balance = info.getLong("balance");
                integral = info.getLong("integral");
                // For example, a balance of 5000 against a price of 1990 makes the balance row
                // clickable and enables confirm, while a balance of 1000 changes the row text and
                // disables confirm; a zero balance always takes the second branch.
                if (balance > 0 && balance >= clickedLevel.getAmount()) {
                    balance_layout.setOnClickListener(payTypeClickListener);
                    setPayIconState(balanceImageView, true);
                    balancePay = true;
                    confirmButton.setEnabled(true);
                } else {
                    balanceTextView.setText(getString(R.string.cashier_balance_less));
                    balanceTextView.setTextColor(getResources().getColor(R.color.unable_text_color));
                    confirmButton.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * One listener serves the balance row, the third-party row and the confirm button, and tells
     * them apart by view id.
     */
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mutate gives a copy whose color filter does not change other drawables loaded from
            // the same resource.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_pay_selected).mutate();
            drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            int resId = v.getId();
            if (resId == R.id.rl_balance_pay) {
                balanceImageView.setImageDrawable(drawable);
                selectedPayType = 1;
            } else if (resId == R.id.rl_integral_pay) {
                integralImageView.setImageDrawable(drawable);
                selectedPayType = 2;
            } else if (resId == R.id.rl_third_pay) {
                // Third-party payment skips the confirm button and places the order at once.
                dialog.dismiss();
                createOrder(0);
            } else if (resId == R.id.btn_confirm_pay) {
                // Confirm requires a pick first; a balance pick (1) places a balance-paid order.
                if (selectedPayType == -1) {
                    ToastUtils2.showToast(MemberLevelBuyActivity.this, getString(R.string.activity_order_confirm_no_pay_chose));
                    return;
                }
                dialog.dismiss();
                if (selectedPayType == 1) {
                    createOrder(1);
                } else if (selectedPayType == 2) {

                }
            }
        }
    };

    /**
     * @param imageView  图标
     * @param selectable 状态
     */
    private void setPayIconState(ImageView imageView, boolean selectable) {
        // Tints a mutated copy of the normal icon with the main color when selectable, or with the
        // disabled text color otherwise.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_pay_normal).mutate();
        if (selectable)
            drawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        else
            drawable.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        imageView.setImageDrawable(drawable);
    }

    /**
     * payType 0 puts the full amount on third-party payment and 1 puts it all on the balance; any
     * other value sends neither field, and both payPrice and totalPrice are always the level
     * amount.
     */
    private void createOrder(final int payType) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.mim_dialog_compress_image_loading));
        // The non-cancelable progress dialog blocks input until one of the callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            object.put("levelId", clickedLevel.getId());
            object.put("memberId", UserManager.getInstance().getMemberId(this));
            object.put("payPrice", clickedLevel.getAmount());
            object.put("totalPrice", clickedLevel.getAmount());
            if (payType == 0) {
                object.put("balanceFee", 0);
                object.put("thirdPartPrice", clickedLevel.getAmount());
            } else if (payType == 1) {
                object.put("balanceFee", clickedLevel.getAmount());
                object.put("thirdPartPrice", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountApiClient.getInstance().createMemberLevelBuyOrder(object.toString(), new ResponseHandler.ResultCallback<MemberLevelBuy>() {
            @Override
            public void onSuccess(MemberLevelBuy result) {
                if (payType == 0) {
                    // A third-party order needs both an id and a bill number from the server;
                    // otherwise only a failure toast is shown.
                    if (result == null || TextUtils.isEmpty(result.getId()) || TextUtils.isEmpty(result.getBillNum())) {
                        ToastUtils2.showToast(MemberLevelBuyActivity.this, R.string.text_buy_fail);
                    } else {
                        // A positive price opens PayActivity with request code 18, which
                        // onActivityResult checks; a price of zero goes straight to the success
                        // page and refreshes user info.
                        if (result.getPayPrice() > 0) {
                            Intent intent = new Intent(MemberLevelBuyActivity.this, PayActivity.class);
                            intent.putExtra("orderId", result.getId());
                            intent.putExtra("objectId", result.getId());
                            intent.putExtra("bilNum", result.getBillNum());
                            intent.putExtra("order_price", result.getPayPrice());
                            intent.putExtra("payType", 18);
                            intent.putExtra("order_subject", clickedLevel.getName());
                            startActivityForResult(intent, 18);
                        } else {
                            startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                            refreshUserInfo();
                        }
                    }
                } else {
                    // A balance order goes to the success page without checking the returned
                    // order.
                    startActivity(new Intent(MemberLevelBuyActivity.this, PaySuccessActivity.class));
                    refreshUserInfo();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // The error toast appears only when checkNetworkAndNotify(true) returns true.
                if (checkNetworkAndNotify(true)) {
                    ToastUtils2.showError(MemberLevelBuyActivity.this, e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 matches the request code used when PayActivity is opened; user info is refreshed at
        // once, again after 3000 ms, and once more in onRestart through fromPaySucc.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, PaySuccessActivity.class));
            fromPaySucc = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
        // The flag is cleared first, so only the first return from the success page triggers a
        // refresh.
        if (fromPaySucc) {
            fromPaySucc = false;
            refreshUserInfo();
        }
    }

    /**
     * Does nothing when no member id is stored; otherwise it fetches the user, adds the current
     * session token to the parsed JSON and saves that as the member info.
     */
    private void refreshUserInfo() {
        String memberid = UserManager.getInstance().getMemberId(this);
        if (TextUtils.isEmpty(memberid)) {
            return;
        }
        CommonRequests.getInstance().getUser(memberid, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Errors while reading or parsing are ignored and leave the stored info unchanged,
                // and the list is redrawn in either case.
                try {
                    JSONObject jo = new JSONObject(new String(result.bytes()));
                    jo.put("sessionToken", UserManager.getInstance().getSessionToken(MemberLevelBuyActivity.this));
                    UserManager.getInstance().saveMemberInfo(MemberLevelBuyActivity.this, jo);
                } catch (Exception e) {

                }
                adapter.notifyDataSetChanged();
            }

            // A failed request is ignored, so the stored member info keeps its previous values.
            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
