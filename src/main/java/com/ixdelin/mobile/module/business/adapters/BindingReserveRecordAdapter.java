/*
 * Binds each reservation order row. The order status picks a label and decides whether the cancel
 * button is visible, and the row also shows the order number, creation time, reserved time and an
 * optional charge-off block. The cancel and btn_hexiao buttons are registered as child click
 * targets, so their clicks go to the adapter's child-click listener rather than being handled
 * here. Items are cast to ReserveOrder, so the data list must hold only that type.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindingReserveRecordAdapter extends BaseQuickAdapter {

    public BindingReserveRecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindOrder(BaseViewHolder holder, ReserveOrder order) {

        // Holders are reused, so the cancel button is hidden first and then shown only by the
        // cases below. Without this reset, a recycled row could keep a previous order's button.
        holder.setGone(R.id.btn_cancel, false);

        String status = "";
        // Status codes not listed here, such as 3 or 8, leave the label empty and the cancel
        // button hidden. Codes 4 and 5 share one label.
        switch (order.getStatus()) {
            case 1:
                status = mContext.getString(R.string.activity_reserve_order_state_need_pay);
                // Status 1 always shows the cancel button.
                holder.setGone(R.id.btn_cancel, true);
                break;
            case 2:
                status = mContext.getString(R.string.activity_reserve_order_payed);
                // For statuses 2, 9, 10 and 17, the button appears only when the immutable pay
                // type is 1 or 2 and the immutable pay status is true. For example, status 2 with
                // pay type 3 keeps the button hidden.
                if ((order.getImmutablePayType() == 1
                        || order.getImmutablePayType() == 2)
                        && order.isImmutablePayStatus()) {
                    holder.setGone(R.id.btn_cancel, true);
                }
                break;
            case 4:
                status = mContext.getString(R.string.activity_reserve_order_reserved);
                break;
            case 5:
                status = mContext.getString(R.string.activity_reserve_order_reserved);
                break;
            case 6:
                status = mContext.getString(R.string.activity_reserve_order_state_user_cancel_order);
                break;
            case 7:
                status = mContext.getString(R.string.activity_reserve_order_state_merchant_cancel_order);
                break;
            case 9:
                status = mContext.getString(R.string.activity_reserve_order_wait_for_assignment);
                if ((order.getImmutablePayType() == 1
                        || order.getImmutablePayType() == 2)
                        && order.isImmutablePayStatus()) {
                    holder.setGone(R.id.btn_cancel, true);
                }
                break;
            case 10:
                status = mContext.getString(R.string.activity_reserve_order_assigned);
                if ((order.getImmutablePayType() == 1
                        || order.getImmutablePayType() == 2)
                        && order.isImmutablePayStatus()) {
                    holder.setGone(R.id.btn_cancel, true);
                }
                break;
            case 17:
                status = mContext.getString(R.string.activity_reserve_order_wait_for_ensure);
                if ((order.getImmutablePayType() == 1
                        || order.getImmutablePayType() == 2)
                        && order.isImmutablePayStatus()) {
                    holder.setGone(R.id.btn_cancel, true);
                }
                break;
        }
        holder.setText(R.id.tv_reserve_status, status);

        holder.setText(R.id.tv_order_num, order.getBillNum());

        // Formats to the minute in the device's default time zone and locale; one formatter serves
        // every time field in this row.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // createdAt is read as epoch milliseconds by Date(long).
        holder.setText(R.id.tv_order_time, format.format(new Date(order.getCreatedAt())));

        // Reserved time falls back in steps. An empty duration date shows the expire date. A
        // duration date with no time uses the model's formatted date. When both are present, the
        // date, a space and the time are joined, so "D" and "T" become "D T", inside
        // re_binding_reserve_order_time.
        if (TextUtils.isEmpty(order.getDurationDate())) {
            holder.setText(R.id.tv_reserve_time, format.format(new Date(order.getExpireDate())));
        } else if (TextUtils.isEmpty(order.getDurationTime())) {
            holder.setText(R.id.tv_reserve_time, String.format(mContext.getString(R.string.re_binding_reserve_order_time), order.getFormattedDurationDate(mContext)));
        } else {
            holder.setText(R.id.tv_reserve_time, String.format(mContext.getString(R.string.re_binding_reserve_order_time), order.getDurationDate().concat(" ").concat(order.getDurationTime())));
        }

        holder.addOnClickListener(R.id.btn_cancel);
        holder.addOnClickListener(R.id.btn_hexiao);

        // The charge-off area is shown and filled only when a log exists; an empty name clears the
        // name.
        if (order.getChargeOffLog() != null) {
            holder.setGone(R.id.rl_binding_hexiao_area, true);
            if (!TextUtils.isEmpty(order.getChargeOffLog().getUserName())) {
                holder.setText(R.id.tv_reserve_hexiao_name, order.getChargeOffLog().getUserName());
            } else {
                holder.setText(R.id.tv_reserve_hexiao_name, "");
            }
            // The log's creation time uses the same formatter as the order time.
            holder.setText(R.id.tv_reserve_hexiao_time, format.format(new Date(order.getChargeOffLog().getCreatedAt())));
        } else {
            holder.setGone(R.id.rl_binding_hexiao_area, false);
        }

    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        ReserveOrder order = (ReserveOrder) item;
        bindOrder(holder, order);
    }
}
