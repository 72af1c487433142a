/*
 * Shows the cart lines first and the recommended products after them, telling them apart by
 * position against the cart size. Tapping the tick, minus or plus changes the ProductData, stores
 * it through CartManager2 and calls refresh. refresh redraws, notifies the listener and reloads
 * the full-reduction offers of each shop in the cart. When the offers arrive they are kept per
 * shop id and the listener is told again, so it can read getDiscount with them.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.ActiveHelper;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart lines (tick, picture, title, price, count with - and +), then the recommended
 * products. Ticks and counts are saved to the cart at once. The discount is what the shops'
 * full-reduction offers take off the ticked lines they cover.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cart rows are positions below products.size(); recommended rows are the rest.
     */
    private static final int TYPE_CART = 0;
    private static final int TYPE_RECOMMEND = 1;

    private final Context context;
    private final List<ProductData> products;
    private final OnCartChangedListener cartChangedListener;
    /**
     * Owned by the adapter and replaced as a whole by setProductArea.
     */
    private final List<Product> recommended = new ArrayList<>();
    /**
     * Latest offers keyed by shop id; if a shop appears twice in one reply, the last entry wins.
     */
    private final Map<String, MallActive> actives = new HashMap<>();
    private final ActiveHelper activeHelper;
    private OnProductClickListener productClickListener;
    private OnDeleteListener deleteListener;

    public interface OnCartChangedListener {
        void onCartChanged();
    }

    public interface OnProductClickListener {
        void onProductClick(ProductData product);
    }

    public interface OnDeleteListener {
        void onDelete(ProductData product);
    }

    public CartAdapter(Context context, List<ProductData> products, OnCartChangedListener cartChangedListener) {
        this.context = context;
        this.products = products;
        this.cartChangedListener = cartChangedListener;
        this.activeHelper = new ActiveHelper(context);
    }

    public void setOnProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * A null area or product list just clears the recommendations.
     */
    public void setProductArea(ProductArea productArea) {
        recommended.clear();
        if (productArea != null && productArea.getProducts() != null) {
            recommended.addAll(productArea.getProducts());
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the lines, tells the listener, and asks the shops of the lines for their offers.
     */
    public void refresh() {
        // The listener runs at once, with the offers of the previous load still in actives, and
        // runs again when the new offers arrive.
        notifyDataSetChanged();
        if (cartChangedListener != null) {
            cartChangedListener.onCartChanged();
        }
        List<String> mallIds = new ArrayList<>();
        for (ProductData product : products) {
            // Each shop id is collected once and lines without one are skipped; e.g. lines of
            // shops A, A, B ask for [A, B].
            if (product.getMallId() != null && !mallIds.contains(product.getMallId())) {
                mallIds.add(product.getMallId());
            }
        }
        // With no shop ids no request is made, and actives keeps its earlier offers.
        if (mallIds.isEmpty()) {
            return;
        }
        BusinessApi.getInstance().getPromotionsForCart(mallIds, new ResponseHandler.ResultCallback<List<MallActive>>() {
            @Override
            public void onSuccess(List<MallActive> result) {
                // Offers are replaced, not merged, so a shop missing from the reply loses its
                // offer.
                actives.clear();
                if (result != null) {
                    for (MallActive active : result) {
                        actives.put(active.getMallId(), active);
                    }
                }
                if (cartChangedListener != null) {
                    cartChangedListener.onCartChanged();
                }
            }

            // Errors are ignored, and the previous offers stay in place.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * For each offer of each shop, sums price times count over the ticked lines of that shop whose
     * id is in the offer's product ids. ActiveHelper.calculateActive then turns that sum and the
     * offer's info into a reduction, and the reductions of all offers are added. E.g. ticked
     * covered lines of 3000 x 2 and 1500 x 1 pass a total of 7500. An offer without product ids or
     * info, or with no ticked covered line, adds nothing.
     */
    public int getDiscount() {
        long discount = 0;
        for (MallActive active : actives.values()) {
            if (active.getMallSpecialOfferList() == null) {
                continue;
            }
            for (MallActive.MallSpecialOffer offer : active.getMallSpecialOfferList()) {
                long total = 0;
                for (ProductData product : products) {
                    if (product.isChecked() && active.getMallId().equals(product.getMallId())
                            && offer.getProductIds() != null
                            && offer.getProductIds().contains(Integer.valueOf(product.getId()))) {
                        total += product.getPrice() * product.getCount();
                    }
                }
                if (total > 0 && offer.getInfo() != null && !offer.getInfo().isEmpty()) {
                    discount += activeHelper.calculateActive(offer.getInfo(), total).getPreferential();
                }
            }
        }
        return (int) discount;
    }

    @Override
    public int getItemCount() {
        return products.size() + recommended.size();
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. 2 cart lines and 3 recommendations give 5 rows, and row 2 is the first
        // recommendation.
        return position < products.size() ? TYPE_CART : TYPE_RECOMMEND;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CART ? R.layout.mbusiness_item_cart : R.layout.mbusiness_item_product_list;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_RECOMMEND) {
            final Product product = recommended.get(position - products.size());
            ((TextView) view.findViewById(R.id.product_title)).setText(product.getTitle());
            ((TextView) view.findViewById(R.id.product_price)).setText(PriceFormatter.formatPrice(product.getPrice()));
            ImageLoader2.with(context).load(product.getCoverIcon()).placeholder(R.mipmap.def_item)
                    .into((ImageView) view.findViewById(R.id.product_image));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LimitBuyUtil.openProductDetail(context, product.getId());
                }
            });
            // Return here, because the cart bindings below look up the views of the cart row
            // layout.
            return;
        }
        final ProductData product = products.get(position);
        ((TextView) view.findViewById(R.id.cart_title)).setText(product.getTitle());
        ((TextView) view.findViewById(R.id.cart_attr)).setText(product.getAttrText());
        ((TextView) view.findViewById(R.id.cart_price)).setText(PriceFormatter.formatPrice(product.getPrice()));
        ((TextView) view.findViewById(R.id.cart_count)).setText(String.valueOf(product.getCount()));
        ImageLoader2.with(context).load(product.getImageUrl()).placeholder(R.mipmap.def_item)
                .into((ImageView) view.findViewById(R.id.cart_image));
        CheckBox check = (CheckBox) view.findViewById(R.id.cart_check);
        check.setChecked(product.isChecked());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick is flipped and saved before refresh, so the discount the listener
                // recomputes sees the new state.
                product.setChecked(!product.isChecked());
                CartManager2.getInstance(context).update(product);
                refresh();
            }
        });
        view.findViewById(R.id.cart_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus never takes the count below 1; at 1 it hands the line to the delete
                // listener instead, and does nothing when none is set.
                if (product.getCount() > 1) {
                    product.setCount(product.getCount() - 1);
                    CartManager2.getInstance(context).update(product);
                    refresh();
                } else if (deleteListener != null) {
                    deleteListener.onDelete(product);
                }
            }
        });
        view.findViewById(R.id.cart_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound in this adapter.
                product.setCount(product.getCount() + 1);
                CartManager2.getInstance(context).update(product);
                refresh();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A product click listener, once set, replaces the default of opening the product
                // page.
                if (productClickListener != null) {
                    productClickListener.onProductClick(product);
                } else {
                    LimitBuyUtil.openProductDetail(context, product.getId());
                }
            }
        });
    }
}
