/*
 * Lists a member's cashier orders in a ListView and turns taps on each row's action buttons into
 * listener calls that carry the row position and an action code. getView fills a row from the
 * order at that position, then calls bind once per button. bind sets the button's visibility from
 * the order status and installs its click listener. The action listener may be set at any time,
 * and taps before it is set do nothing.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.listeners.OrderActionListener;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * The member's cashier orders (bill number, shop, amount) with their buttons: pay (1) and cancel
 * (2) while unpaid (status 1), delete (0) once cancelled (status 3).
 */
public class CashierOrderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Stored as passed, so rows follow this list and change after the adapter is notified.
     */
    private final List<CashierCreateInfo> orders;
    private OrderActionListener actionListener;

    public CashierOrderAdapter(Context context, List<CashierCreateInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOrderActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call, including button visibility
        // and listeners.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cashier_order, parent, false);
        }
        CashierCreateInfo order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.order_mall)).setText(order.getMallName());
        ((TextView) convertView.findViewById(R.id.order_item)).setText(order.getBillNum());
        ((TextView) convertView.findViewById(R.id.order_total)).setText(PriceFormatter.formatPrice(order.getPayPrice()));
        // Status 1 shows pay and cancel, status 3 shows only delete, and any other status hides
        // all three.
        bind(convertView.findViewById(R.id.order_pay), order.getStatus() == 1, position, 1);
        bind(convertView.findViewById(R.id.order_cancel), order.getStatus() == 1, position, 2);
        bind(convertView.findViewById(R.id.order_delete), order.getStatus() == 3, position, 0);
        return convertView;
    }

    private void bind(View button, boolean shown, final int position, final int action) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        // A new listener replaces the one from the view's earlier position, so a recycled row
        // reports its current position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after the rows are drawn still receives
                // taps.
                if (actionListener != null) {
                    actionListener.onOrderAction(position, action);
                }
            }
        });
    }
}
