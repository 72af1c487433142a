/*
 * Lets the user pick a balance top-up package and pay for it. On creation it sets up the toolbar
 * and optionally shows the amount still to pay, taken from the launching intent. It then requests
 * the package list and shows it in a three-column grid. Tapping a package cell records it as the
 * selection and highlights it through the adapter, and the recharge button sends that package to
 * PayActivity with request code 1. When payment returns RESULT_OK, the package's integral is added
 * to the balance kept by UserManager, and the result goes back to the launching screen before this
 * one finishes.
 */
package com.ixdelin.mobile.module.common.activities.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class KnowledgeBalanceFillMoneyActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Button rechargeButton;
    private BalanceItemsAdaper balanceAdapter;
    /**
     * Package picked in the grid; it stays null until a cell is tapped, and the recharge button
     * checks it before opening payment.
     */
    private BuyBalance selectedBalance;
    /**
     * Grid position of the picked package, -1 until a tap; handlePayResult reads the package at
     * this index.
     */
    private int selectedPosition = -1;
    private int lastSelectedPosition = -1;

    private LinearLayout rechargeInfoLayout;
    private TextView totalPayText;
    /**
     * Amount from the total_real_price extra, in hundredths of a unit, or -1 when the extra is
     * absent.
     */
    private int totalRealPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_knowledge_balance_recharge);
        initToolbar();
        initViews();

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_recharge);
        rechargeInfoLayout = (LinearLayout) findViewById(R.id.layout_recharge_info);
        totalPayText = (TextView) findViewById(R.id.tv_total_pay);

        totalRealPrice = getIntent().getIntExtra("total_real_price", -1);

        // Only a non-negative extra shows the info row; for 1250 the text gets 1250 / 100 = 12.5
        // formatted into the resource pattern, with the balance unit appended.
        if (totalRealPrice > -1) {
            rechargeInfoLayout.setVisibility(View.VISIBLE);
            totalPayText.setText(String.format(getString(R.string.text_knowledge_gold_count) + getResources().getString(R.string.balance_unit), (float) totalRealPrice / 100));
        } else {
            rechargeInfoLayout.setVisibility(View.GONE);
        }
        // Three packages per row.
        recyclerView.setLayoutManager(new GridLayoutManager(KnowledgeBalanceFillMoneyActivity.this, 3));
        rechargeButton = (Button) findViewById(R.id.btn_recharge_now);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection the tap only shows a toast and disables the button; a later
                // cell tap makes it clickable again.
                if (selectedBalance == null) {
                    ToastUtils2.show(KnowledgeBalanceFillMoneyActivity.this, "当前没有可支付项");
                    rechargeButton.setClickable(false);
                    return;
                }
                Intent intent = new Intent(KnowledgeBalanceFillMoneyActivity.this, PayActivity.class);
                intent.putExtra("payType", 10);
                // A fresh random bill number is made on every tap, so retrying a payment sends a
                // new one.
                intent.putExtra("bilNum", UUID.randomUUID().toString());
                intent.putExtra("order_subject", selectedBalance.getTitle());
                intent.putExtra("order_price", (long) selectedBalance.getPrice());
                intent.putExtra("objectId", selectedBalance.getObjectId());
                // Request code 1 is the only one onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
        // Called last so that recyclerView and rechargeButton are already found when the response
        // reaches setupAdapter.
        loadBalances();
    }

    private void loadBalances() {
        CommonRequests.getInstance().getBuyBalanceItems(new ResponseHandler.ResultCallback<MaxResponse<BuyBalance>>() {
            @Override
            public void onSuccess(MaxResponse<BuyBalance> response) {
                // A null response or a null result list leaves the grid as it was; errors only log
                // and toast the message.
                if (response != null && response.getResults() != null) {
                    setupAdapter(response.getResults());
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log(e.getMessage());
                ToastUtils2.show(KnowledgeBalanceFillMoneyActivity.this, e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The first call builds the adapter and its listeners; later calls replace the adapter's list
     * contents in place and redraw, keeping the listeners and the adapter's selected index.
     */
    private void setupAdapter(List<BuyBalance> buyBalances) {
        if (balanceAdapter == null) {
            balanceAdapter = new BalanceItemsAdaper(R.layout.mbusiness_item_recharge, buyBalances);
            recyclerView.setAdapter(balanceAdapter);
            // The empty view is attached only when the first list is empty; later reloads never
            // check.
            if (balanceAdapter.getData().isEmpty() || balanceAdapter.getData().size() == 0) {
                if (balanceAdapter.getEmptyView() == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.mcommon_item_empty_view, null);
                    balanceAdapter.setEmptyView(view);
                }
            }
            balanceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Item clicks only log; selection comes through the child click on
                    // layout_balance_item that bindBalance registers.
                    ToastUtils2.log("onItemClick");
                }
            });
            balanceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // selectedPosition is taken for any child click, but the package and the
                    // highlight change only for the cell layout id.
                    selectedPosition = position;
                    if (view.getId() == R.id.layout_balance_item) {
                        if (selectedPosition >= 0) {
                            lastSelectedPosition = selectedPosition;
                        }
                        selectedBalance = (BuyBalance) adapter.getData().get(position);
                        rechargeButton.setClickable(true);
                        // The adapter keeps its own selected index for drawing; this call repaints
                        // the old cell and the new one.
                        balanceAdapter.setSelectedPosition(position);
                    }
                }
            });

        } else {
            // Clearing and refilling the adapter's own list keeps the same list object bound to
            // the grid.
            balanceAdapter.getData().clear();
            balanceAdapter.getData().addAll(buyBalances);
            balanceAdapter.notifyDataSetChanged();
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("余额充值");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back button.
                onBackPressed();
            }
        });
    }

    /**
     * Grid adapter that draws each BuyBalance cell and highlights the one at its selectedPosition.
     */
    public static class BalanceItemsAdaper extends BaseQuickAdapter implements BaseQuickAdapter.OnItemClickListener {
        /**
         * -1 means no cell is highlighted.
         */
        private int selectedPosition = -1;
        private int lastSelectedPosition = -1;

        public BalanceItemsAdaper(int layoutResId, List data) {
            super(layoutResId, data);
        }

        // Refreshes both the previously and the newly selected item
        public void setSelectedPosition(int position) {
            // Example: selecting 2 and then 4 repaints cell 2 in normal colours and cell 4
            // highlighted; the very first selection has no old cell to repaint.
            lastSelectedPosition = selectedPosition;
            selectedPosition = position;
            if (lastSelectedPosition >= 0) {
                notifyItemChanged(lastSelectedPosition);
            }
            notifyItemChanged(selectedPosition);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindBalance(helper, (BuyBalance) item);
        }

        protected void bindBalance(BaseViewHolder holder, BuyBalance item) {
            // Registers the cell for child clicks so the activity's OnItemChildClickListener
            // receives taps.
            holder.addOnClickListener(R.id.layout_balance_item);
            BigDecimal balanceDecimal = PriceFormatter.toDecimal(item.getBalance());
            // Rounded toward zero to a whole number, so a decimal of 12.9 shows as 12; the price
            // below is shown the same way.
            String balance = String.valueOf(balanceDecimal.setScale(0, BigDecimal.ROUND_DOWN));
            holder.setText(R.id.tv_item_recharge_gold, String.format(" %s" + mContext.getResources().getString(R.string.balance_unit), balance));
            BigDecimal priceDecimal = PriceFormatter.toDecimal(item.getPrice());
            String price = String.valueOf(priceDecimal.setScale(0, BigDecimal.ROUND_DOWN));
            holder.setText(R.id.tv_item_recharge_money, String.format(" %s元", price));
            // Colours and background are set in both branches because recycled holders keep the
            // previous cell's look.
            if (holder.getAdapterPosition() == selectedPosition) {
                holder.setTextColor(R.id.tv_item_recharge_money, mContext.getResources().getColor(R.color.shop_manjian_label));
                holder.setTextColor(R.id.tv_item_recharge_gold, mContext.getResources().getColor(R.color.shop_manjian_label));
                holder.setBackgroundRes(R.id.layout_balance_item, R.drawable.item_recharge_selected);
            } else {
                holder.setTextColor(R.id.tv_item_recharge_money, mContext.getResources().getColor(R.color.text_color_gray));
                holder.setTextColor(R.id.tv_item_recharge_gold, mContext.getResources().getColor(R.color.text_color_black));
                holder.setBackgroundRes(R.id.layout_balance_item, R.drawable.item_recharge_normal);
            }
        }
    }

    // Adds the purchased amount to the locally stored balance and returns to the caller
    public void handlePayResult(Intent data) {
        // The stored balance may come back as Integer or Long; null or any other type counts as 0.
        Object balanceObj = UserManager.getInstance().getValue(KnowledgeBalanceFillMoneyActivity.this, "balance");
        long balance = 0;
        if (balanceObj != null) {
            if (balanceObj instanceof Integer) {
                balance = (Integer) balanceObj;
            } else if (balanceObj instanceof Long) {
                balance = (Long) balanceObj;
            }
        }
        // Adds the package's integral, not its price, using the selectedPosition recorded by the
        // last cell tap.
        long storeCount = ((BuyBalance) balanceAdapter.getData().get(selectedPosition)).getIntegral();
        balance += storeCount;
        UserManager.getInstance().setValue(KnowledgeBalanceFillMoneyActivity.this, "balance", balance);
        // Forwards PayActivity's result intent unchanged to this activity's caller.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result leaves this screen open with no balance change.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handlePayResult(data);
                    break;
            }
        }
    }
}
