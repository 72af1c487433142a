/*
 * Shows community orders in a RecyclerView, one row per order with its time, status, buyer, bill
 * number, one sub-view per item, leader commission and a summary of count and amount.
 * onBindViewHolder hands each row to bindOrderView, which fills the row fields and then calls
 * bindOrderStatus and bindOrderItems. Item sub-views inside a row's LinearLayout are kept across
 * binds: they are reused by index and surplus ones are hidden. Click handlers find the order from
 * the holder's layout position, shifted by one when hasHeader is set. The receipt button reports
 * that index to the listener set through setTeamReceiptListener, and tapping the items opens the
 * detail screen for a result.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.utils.WeighUnitUtils;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PayConfirmUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

public class CommunityOrderAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Order> orders;
    /**
     * When true, both click handlers subtract one from the layout position before indexing orders.
     */
    private boolean hasHeader = false;
    /**
     * Sent to the detail screen as the "check_by_leader" extra.
     */
    private boolean checkByLeader = true;
    /**
     * Sent to the detail screen as the "intent_order_community" extra.
     */
    private boolean communityOrder = true;
    private ProgressDialog progressDialog;
    /**
     * May stay null, in which case receipt-button clicks do nothing.
     */
    private OnTeamReceiptListener teamReceiptListener;

    /**
     * The list is held by reference, not copied. The context must be an Activity, because the item
     * click handler casts it to start the detail screen for a result.
     */
    public CommunityOrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("处理中...");
        progressDialog.setCancelable(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderView((OrderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return orders != null ? orders.size() : 0;
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public OrderViewHolder createOrderHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.mbusiness_order_item_community_order, null));
    }

    public void bindOrderView(OrderViewHolder holder, int position) {
        Order order = orders.get(position);
        holder.timeText.setText(DateFormatUtils.format(order.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        bindOrderStatus(holder, order);
        bindOrderItems(holder, order);

        // Requests a 30x30 thumbnail of the buyer icon and crops it to a circle.
        ImageLoader2.with(context).load(ImageUrlUtils.buildThumbnailUrl(context, order.getMemberIcon(),
                30, 30)).circle().placeholderEnabled(true).into(holder.memberIcon);
        holder.billNumText.setText(String.format(context.getString(R.string.morder_activity_my_order_no), order.getBillNum()));
        holder.memberNameText.setText(order.getMemberNickName());
        holder.memberPhoneText.setText(order.getMemberPhone());

        //单子总商品数
        int itemCount = 0;
        // Weighed items count as one piece whatever their count, and other items add their
        // quantity. For example, 2 of one product plus a weighed item with count 500 gives 3.
        for (Item item : order.getItems()) {
            if (item.isCashierWeighSwitch()) {
                itemCount++;
            } else {
                itemCount += item.getCount();
            }
        }

        //团长收货按钮显示条件
        if ((order.getExpress() == 3 && order.getShippingType() == 2
                && (order.getOrderStatus() == 11 || order.getOrderStatus() == 16))
                || (order.getExpress() == 5 && order.getOrderStatus() == 3)) {
            holder.teamReceiptText.setVisibility(View.VISIBLE);
        } else {
            holder.teamReceiptText.setVisibility(View.GONE);
        }

        //团长总佣金
        String commission = String.format(context.getString(R.string.business_total_commission),
                PriceFormatter.formatPrice((long) order.getLeaderIncome()));
        commission = replaceMoneyUnit(commission);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(commission);
        // Only the text from offset 4 to the end is highlighted. If the resource's leading text
        // changes length, this offset must change with it.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.text_color_high_light)), 4, commission.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.allBrokerageText.setText(spannableStringBuilder);

        //总件数和总金额
        String countAndMoney = String.format(context.getString(R.string.morder_community_summary_info),
                itemCount, PriceFormatter.formatPrice(order.getPayPrice()));
        countAndMoney = replaceMoneyUnit(countAndMoney);
        SpannableStringBuilder summary = new SpannableStringBuilder(countAndMoney);
        ForegroundColorSpan countColor = new ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.r_color_major));
        ForegroundColorSpan moneyColor = new ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.r_color_major));
        // The count is coloured from just after "共" up to "件", and the amount from just after the
        // full-width colon to the end. The formatted resource must contain all three characters,
        // or the span bounds become invalid.
        summary.setSpan(countColor, countAndMoney.indexOf("共") + 1, countAndMoney.indexOf("件"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        summary.setSpan(moneyColor, countAndMoney.indexOf("：") + 1, summary.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.countAndMoneyText.setText(summary);
    }

    /**
     * Reuses the existing child views of itemsLayout by index and inflates and appends a new one
     * only when the order has more items than children. After the last item is bound, leftover
     * children are hidden. For example, a row that last showed 4 items and now binds 2 reuses
     * children 0 and 1 and hides 2 and 3.
     */
    private void bindOrderItems(OrderViewHolder holder, Order order) {
        int count = order.getItems().size();
        int childCount = holder.itemsLayout.getChildCount();
        // i is advanced at the end of the body because the hiding step below needs the value after
        // the increment.
        for (int i = 0; i < count; ) {
            Item item = order.getItems().get(i);
            View productView;
            if (i < childCount) {
                productView = holder.itemsLayout.getChildAt(i);
                productView.setVisibility(View.VISIBLE);
            } else {
                productView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_product_community, null);
                holder.itemsLayout.addView(productView);
            }

            ImageView productIcon = (ImageView) productView.findViewById(R.id.item_order_product_icon);
            ImageLoader2.with(context).load(ImageUrlUtils.buildThumbnailUrl(context, item.getCoverIcon(),
                    86, 86)).placeholderEnabled(true).placeholder(R.mipmap.def_item).into(productIcon);
            TextView productTitle = (TextView) productView.findViewById(R.id.item_order_product_title);
            productTitle.setText(item.getTitle());
            TextView productCount = (TextView) productView.findViewById(R.id.item_order_product_count);
            // Weighed items show the converted weight and its unit name instead of a piece count.
            if (item.isCashierWeighSwitch()) {
                productCount.setText(String.format("%1$s%2$s",
                        String.valueOf(WeighUnitUtils.convertByUnit(item.getCashierWeighUnit(), (double) item.getCount())),
                        WeighUnitUtils.getUnitName(item.getCashierWeighUnit())));
            } else {
                productCount.setText(String.format(
                        context.getString(R.string.activity_my_order_product_no), item.getCount()));
            }
            TextView productAttr = (TextView) productView.findViewById(R.id.item_order_product_attr);
            productAttr.setText(item.getCustomAttrInfo());
            TextView productPrice = (TextView) productView.findViewById(R.id.item_order_product_price);
            // Weighed items show the unit price with the weight and unit. Integral-shop orders
            // hide the price, and all others show the styled item price.
            if (item.isCashierWeighSwitch()) {
                productPrice.setVisibility(View.VISIBLE);
                productPrice.setText(String.format(context.getString(R.string.weight_unit),
                        PriceFormatter.formatPrice(item.getPrice()),
                        WeighUnitUtils.formatWeigh(item.getCashierWeigh(), item.getCashierWeighUnit()),
                        WeighUnitUtils.getUnitName(item.getCashierWeighUnit())));
            } else if (order.isIntegralShopFlag()) {
                productPrice.setVisibility(View.GONE);
            } else {
                productPrice.setVisibility(View.VISIBLE);
                productPrice.setText(String.format(
                        context.getString(R.string.activity_my_order_total), PriceFormatter.formatPrice(item.getPrice())));
                PriceFormatter.applyPriceStyle(productPrice);
            }
            TextView deliverStatus = (TextView) productView.findViewById(R.id.product_deliver_status);
            // Per-item delivery labels appear only on orders in status 13 that still have an item
            // whose deliver status is not 1. Status 1 reads delivered, 2 partly delivered, and any
            // other value not delivered.
            if (hasUndeliveredItem(order.getItems()) && order.getOrderStatus() == 13) {
                deliverStatus.setVisibility(View.VISIBLE);
                if (item.getDeliverStatus() == 1) {
                    deliverStatus.setText(R.string.activity_reserve_order_state_delivered);
                } else if (item.getDeliverStatus() == 2) {
                    deliverStatus.setText(R.string.activity_reserve_order_state_delivered_half);
                } else {
                    deliverStatus.setText(R.string.activity_reserve_order_state_not_delivered);
                }
            } else {
                deliverStatus.setVisibility(View.GONE);
            }

            TextView brokerageText = (TextView) productView.findViewById(R.id.tv_single_brokerage);
            String brokerage = String.format(context.getString(R.string.business_single_commission),
                    PriceFormatter.formatPrice(item.getCommunityIncome()));
            brokerage = replaceMoneyUnit(brokerage);
            SpannableStringBuilder brokerageSpan = new SpannableStringBuilder(brokerage);
            // Highlighting starts at offset 3 of the formatted commission text and runs to the
            // end.
            brokerageSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_high_light)),
                    3, brokerage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            brokerageText.setText(brokerageSpan);

            // The group tag appears only for a positive group id.
            if (item.getGroupId() > 0) {
                productView.findViewById(R.id.item_order_product_group_tag).setVisibility(View.VISIBLE);
            } else {
                productView.findViewById(R.id.item_order_product_group_tag).setVisibility(View.GONE);
            }
            View line = productView.findViewById(R.id.v_line);
            // The divider is hidden under the last item only.
            if (i == count - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            i++;
            if (i == count) {
                for (int j = i; j < childCount; j++) {
                    holder.itemsLayout.getChildAt(j).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Swaps the yen sign for the configured money unit. If a half-width sign is present, only
     * half-width signs are replaced; otherwise full-width ones are. Text with neither sign is
     * returned unchanged.
     */
    private String replaceMoneyUnit(String content) {
        String moneyUnit = context.getResources().getString(com.ixdelin.mobile.module.common.R.string.money_unit);
        if (content.contains("¥")) {
            return content.replace("¥", moneyUnit);
        } else {
            return content.replace("￥", moneyUnit);
        }
    }

    /**
     * Returns true as soon as any item's deliver status is not 1, and false for an empty list.
     */
    private boolean hasUndeliveredItem(List<Item> items) {
        for (Item item : items) {
            if (item.getDeliverStatus() != 1) {
                return true;
            }
        }
        return false;
    }

    private void bindOrderStatus(OrderViewHolder holder, Order order) {
        // Statuses without a case, such as 15, clear statusText, so a recycled row does not keep
        // the previous order's status text.
        switch (order.getOrderStatus()) {
            // Status 1 checks presale type 2 for the deposit label first, then any pending payment
            // confirmation for this order id.
            case 1:
                if (order.getPresellType() == 2) {
                    holder.statusText.setText(R.string.morder_activity_my_order_state_need_pay_deposit);
                } else if (PayConfirmUtils.isWaitingPayConfirm(order.getId())) {
                    holder.statusText.setText(R.string.activity_order_wait_confirm_pay);
                } else {
                    holder.statusText.setText(R.string.morder_activity_my_order_state_need_pay);
                }
                break;

            case 2:
            case 17:
                // The pickup label applies only to status 2 with shipping type 4. Status 17 with
                // shipping type 4 falls through to the express checks.
                if (order.getShippingType() == 4
                        && order.getOrderStatus() == 2) {
                    holder.statusText.setText(R.string.bbc_activity_order_detail_wait_shop_get);
                } else if (order.getExpress() == 3 || order.getExpress() == 6) {
                    holder.statusText.setText(R.string.bbc_activity_order_detail_state_2);
                    // For express 3 or 6, status 17 overwrites the label set just above it.
                    if (order.getOrderStatus() == 17) {
                        holder.statusText.setText(R.string.bbc_order_wait_merchant_receive);
                    }
                } else {
                    holder.statusText.setText(R.string.morder_activity_my_order_state_deliver);
                }
                break;

            case 3:
                holder.statusText.setText(R.string.morder_activity_my_order_state_delivered);
                break;

            case 4:
                holder.statusText.setText(R.string.morder_activity_my_order_state_commented);
                break;

            case 5:
                holder.statusText.setText(R.string.morder_activity_my_order_state_commented);
                break;

            case 6:
            case 7:
                holder.statusText.setText(R.string.morder_activity_my_order_state_canceled_self);
                break;

            case 8:
                holder.statusText.setText(R.string.morder_activity_my_order_state_wait_group);
                break;

            case 9:
                holder.statusText.setText(R.string.morder_activity_my_order_state_canceled);
                break;

            case 10:
                holder.statusText.setText(R.string.bbc_activity_order_detail_state_10);
                break;

            case 11:
                holder.statusText.setText(R.string.bbc_activity_order_detail_state_11);
                break;

            case 12:
                holder.statusText.setText(R.string.bbc_activity_order_detail_state_12);
                break;

            case 13:
                holder.statusText.setText(R.string.morder_activity_my_order_state_half_shipped);
                break;

            case 14:
                holder.statusText.setText(R.string.community_order_tab_title_wait_fetch);
                break;

            case 16:
                holder.statusText.setText(R.string.community_order_tab_title_wait_admin_confirm);
                break;

            default:
                holder.statusText.setText("");
                break;
        }
    }

    /**
     * Listeners are attached once, when the holder is created, and look up the order at click
     * time, so they follow whatever order the row is currently bound to.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView statusText;
        ImageView memberIcon;
        TextView memberNameText;
        TextView memberPhoneText;
        TextView billNumText;
        LinearLayout itemsLayout;
        TextView countAndMoneyText;
        TextView allBrokerageText;
        //团长订单回执
        RelativeLayout teamLayout;
        TextView teamReceiptText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            memberIcon = (ImageView) itemView.findViewById(R.id.iv_member_icon);
            memberNameText = (TextView) itemView.findViewById(R.id.tv_member_name);
            memberPhoneText = (TextView) itemView.findViewById(R.id.tv_member_phone);
            billNumText = (TextView) itemView.findViewById(R.id.tv_member_billNum);
            itemsLayout = (LinearLayout) itemView.findViewById(R.id.item_order_products);
            countAndMoneyText = (TextView) itemView.findViewById(R.id.tv_order_count_and_money);
            allBrokerageText = (TextView) itemView.findViewById(R.id.tv_all_brokerage);
            teamLayout = (RelativeLayout) itemView.findViewById(R.id.rl_team);
            teamReceiptText = (TextView) itemView.findViewById(R.id.tv_team_receipt);

            teamReceiptText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (teamReceiptListener != null) {
                                // Region-agent orders ignore the receipt click; the item click
                                // handler below also ignores them.
                                if (!getOrder().isRegionAgentOrder()) {
                                    teamReceiptListener.onTeamReceiptClick(
                                            getLayoutPosition() - (hasHeader ? 1 : 0));
                                }
                            }
                        }
                    }
            );

            itemsLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!getOrder().isRegionAgentOrder()) {
                                Intent intent = new Intent(context, OrderDetailActivity.class);
                                intent.putExtra("id", getOrder().getId());
                                intent.putExtra("check_by_leader", checkByLeader);
                                intent.putExtra("intent_order_community", communityOrder);
                                ((Activity) context).startActivityForResult(intent, 11);
                            }
                        }
                    }
            );
        }

        /**
         * Uses the current layout position, adjusted for a header row, to index the adapter's
         * list.
         */
        private Order getOrder() {
            return orders.get(getLayoutPosition() - (hasHeader ? 1 : 0));
        }
    }

    /**
     * Passing null turns receipt-button clicks back into no-ops.
     */
    public void setTeamReceiptListener(OnTeamReceiptListener teamReceiptListener) {
        this.teamReceiptListener = teamReceiptListener;
    }

    public interface OnTeamReceiptListener {
        /**
         * position is the index into the order list, already adjusted for a header row.
         */
        void onTeamReceiptClick(int position);
    }
}
