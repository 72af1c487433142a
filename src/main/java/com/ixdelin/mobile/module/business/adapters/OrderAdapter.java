/*
 * Binds a list of orders, plus an optional footer row, to order cards in a RecyclerView. Each card
 * shows the shop, the status text, the first item's title and the formatted total, and a tap opens
 * OrderDetailActivity with the order id. Action buttons show or hide by status. A button tap
 * reports the holder's current position and a fixed action code to the OrderActionListener.
 * showFooter sets the footer's presence and count, which are read on the next count and bind.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.listeners.OrderActionListener;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * Order rows (shop, status, first item, total) with the buttons the order's status allows (status
 * as the order detail reads it): pay (1) or delete (0) before payment, track (8) and confirm receipt
 * (5) once shipped, comment (3) once done, delete once cancelled. A footer with the order count can end the list.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Order cards come first; the one footer row comes after them.
     */
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_FOOTER = 1;

    /** Told when the search keyword typed in the after-sale order list changes. */
    public interface OnKeywordChangeListener {
        void onKeywordChange(String keyword);
    }

    private final List<Order> orders;
    private String keyword;
    private OnKeywordChangeListener onKeywordChangeListener;
    private OrderActionListener actionListener;
    private boolean footer;
    private int totalCount;

    public OrderAdapter(Context context, List<Order> orders) {
        this.orders = orders;
    }

    public OrderAdapter(List<Order> orders, String keyword, OnKeywordChangeListener onKeywordChangeListener) {
        this.orders = orders;
        this.keyword = keyword;
        this.onKeywordChangeListener = onKeywordChangeListener;
    }

    public void setOnActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only stores the flag and count and makes no notify call, so the caller must notify the
     * adapter for the footer row to appear, vanish or change.
     */
    public void showFooter(boolean footer, int totalCount) {
        this.footer = footer;
        this.totalCount = totalCount;
    }

    @Override
    public int getItemCount() {
        // With the footer on, the list has one extra row at index orders.size(); for example, 10
        // orders give 11 rows.
        return orders.size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the last order is the footer.
        return position < orders.size() ? TYPE_ORDER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ORDER ? R.layout.mbusiness_item_order : R.layout.mbusiness_item_loading;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) view.findViewById(R.id.loading_text)).setText(
                    view.getContext().getString(R.string.order_list_footer, totalCount));
            return;
        }
        final Order order = orders.get(position);
        // A row opens the order's detail.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), OrderDetailActivity.class).putExtra("id", order.getId()));
            }
        });
        ((TextView) view.findViewById(R.id.order_mall)).setText(order.getMallTitle());
        // Status indexes the order_status string array; a negative or too-large status shows empty
        // text rather than throwing.
        String[] states = view.getContext().getResources().getStringArray(R.array.order_status);
        int status = order.getOrderStatus();
        ((TextView) view.findViewById(R.id.order_status)).setText(status >= 0 && status < states.length ? states[status] : "");
        ((TextView) view.findViewById(R.id.order_item)).setText(order.getItems() == null || order.getItems().isEmpty()
                ? "" : order.getItems().get(0).getTitle());
        ((TextView) view.findViewById(R.id.order_total)).setText(PriceFormatter.formatPrice(order.getTotal()));
        // Each call gives whether the button shows and the action code it reports. Status 1 shows
        // pay (1) and delete (0); 3 shows track (8) and receive (5); 4 shows comment (3); 6, 7 and
        // 9 show only delete.
        bindAction(view.findViewById(R.id.order_pay), status == 1, holder, 1);
        bindAction(view.findViewById(R.id.order_delete), status == 1 || status == 6 || status == 7 || status == 9, holder, 0);
        bindAction(view.findViewById(R.id.order_track), status == 3, holder, 8);
        bindAction(view.findViewById(R.id.order_receive), status == 3, holder, 5);
        bindAction(view.findViewById(R.id.order_comment), status == 4, holder, 3);
    }

    /**
     * The listener is set on every bind, even for hidden buttons, replacing the one from the
     * holder's earlier order. The position is read at click time with getAdapterPosition, so it
     * follows later moves of the row, and it can be RecyclerView.NO_POSITION (-1) while the row's
     * place is not known.
     */
    private void bindAction(View button, boolean shown, final RecyclerView.ViewHolder holder, final int action) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on action buttons do nothing.
                if (actionListener != null) {
                    actionListener.onOrderAction(holder.getAdapterPosition(), action);
                }
            }
        });
    }
}
