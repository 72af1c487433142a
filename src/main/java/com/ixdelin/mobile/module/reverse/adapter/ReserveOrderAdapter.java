/*
 * Shows reservation orders with name, status text, amount, date, picture and a row of action
 * buttons. Each button's visibility comes from the order's status, and a tap reports the row
 * position and an action code to the OnCategoryClickListener. The listener is read when a button
 * is tapped, not when it is bound, so it can be set after the list is shown.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.util.List;

/**
 * Reservation order rows with the actions their status allows. Actions given to the listener:
 * 0 delete, 1 pay, 2 cancel, 3 review, 4 reserve again, 11 pay the retainage.
 */
public class ReserveOrderAdapter extends BaseAdapter {
    private Context context;
    private List<ReserveOrder> orders;
    private OnCategoryClickListener listener;

    public ReserveOrderAdapter(Context context, List<ReserveOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The click handler is attached even when the button is hidden. A tap with no listener set
     * does nothing.
     */
    private void bindAction(View view, boolean shown, final int position, final int action) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, action);
                }
            }
        });
    }

    private String statusText(ReserveOrder order) {
        // Statuses not listed here, such as 3 or 8, show an empty status text.
        switch (order.getStatus()) {
            case 1:
                return context.getString(R.string.activity_reserve_order_wait_pay);
            case 2:
                return context.getString(R.string.activity_reserve_order_payed);
            case 4:
            case 5:
                return context.getString(R.string.activity_reserve_order_reserved);
            case 6:
            case 7:
                return context.getString(R.string.activity_reserve_order_cancel);
            case 9:
                return context.getString(R.string.activity_reserve_order_wait_for_assignment);
            case 10:
                return context.getString(R.string.activity_reserve_order_assigned);
            case 17:
                return context.getString(R.string.activity_reserve_order_wait_for_ensure);
            case 18:
            case 19:
                // Statuses 18 and 19 read as unpaid retainage only when the order supports it, and
                // as assigned otherwise.
                return context.getString(order.isSupportRetainage() ? R.string.activity_reserve_order_unpay_retainage : R.string.activity_reserve_order_assigned);
            default:
                return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mreserve_item_order, parent, false);
        }
        ReserveOrder order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(order.getReserveName());
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(statusText(order));
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(String.format(context.getString(R.string.re_fragment_reserve_money_unit), order.getFinalAmount() / 100.0));
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(order.getDurationDate() == null ? "" : order.getDurationDate() + (order.getDurationTime() == null ? "" : " " + order.getDurationTime()));
        ImageLoader2.with(context).load(order.getReservePic()).placeholder(R.mipmap.def_item).into((ImageView) convertView.findViewById(R.id.iv_icon));
        int status = order.getStatus();
        // Finished orders are statuses 4 to 7. These offer reserve again and delete.
        boolean finished = status == 4 || status == 5 || status == 6 || status == 7;
        // All six buttons are set on every bind because rows are recycled. For example, status 1
        // shows pay and cancel, status 2 only cancel, and status 4 review, again and delete.
        // Status 19 shows the retainage button only when the order supports retainage.
        bindAction(convertView.findViewById(R.id.tv_action_pay), status == 1, position, 1);
        bindAction(convertView.findViewById(R.id.tv_action_cancel), status == 1 || status == 2, position, 2);
        bindAction(convertView.findViewById(R.id.tv_action_retainage), (status == 18 || status == 19) && order.isSupportRetainage(), position, 11);
        bindAction(convertView.findViewById(R.id.tv_action_review), status == 4, position, 3);
        bindAction(convertView.findViewById(R.id.tv_action_again), finished, position, 4);
        bindAction(convertView.findViewById(R.id.tv_action_delete), finished, position, 0);
        return convertView;
    }
}
