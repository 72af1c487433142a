/*
 * Shows the take-out cart lines with minus and plus buttons. Every change is written to the shared
 * cart store, then the rows are redrawn and the optional listener is told. A minus on a line whose
 * count is 1 or less removes it from the store and from the list.
 */
package com.ixdelin.mobile.module.business.adapters.waimai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * The take-out cart sheet: each line with - and +; a count that reaches 0 leaves the cart.
 */
public class WaimaiCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Stored as given, so the removals made by the minus button change the caller's list too.
     */
    private final List<ProductData> products;
    /**
     * Optional; called after every count change or removal.
     */
    private OnCartChangeListener listener;

    public interface OnCartChangeListener {
        void onCartChanged();
    }

    public WaimaiCartAdapter(Context context, List<ProductData> products) {
        this.context = context;
        this.products = products;
    }

    public void setOnCartChangeListener(OnCartChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cart, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ProductData product = products.get(position);
        View view = holder.itemView;
        // The cart layout's checkbox is not used here.
        view.findViewById(R.id.cart_check).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.cart_title)).setText(product.getTitle());
        ((TextView) view.findViewById(R.id.cart_attr)).setText(product.getAttrText());
        ((TextView) view.findViewById(R.id.cart_price)).setText(PriceFormatter.formatPrice(product.getPrice()));
        ((TextView) view.findViewById(R.id.cart_count)).setText(String.valueOf(product.getCount()));
        view.findViewById(R.id.cart_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: count 2 becomes 1 and the store is updated, while a second tap at count
                // 1 removes the line. The captured product, not the position, is used, so removals
                // of other lines do not shift it.
                if (product.getCount() > 1) {
                    product.setCount(product.getCount() - 1);
                    CartManager2.getInstance(context).update(product);
                } else {
                    CartManager2.getInstance(context).remove(product);
                    // Removes by object, which stays correct even after the earlier removals have
                    // shifted this row's position.
                    products.remove(product);
                }
                changed();
            }
        });
        view.findViewById(R.id.cart_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit on the count.
                product.setCount(product.getCount() + 1);
                CartManager2.getInstance(context).update(product);
                changed();
            }
        });
    }

    /**
     * Redraws every row, since a removal shifts all the rows below it, then tells the listener.
     */
    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCartChanged();
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
