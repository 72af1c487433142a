/*
 * Builds the rows of one RecyclerView by laying several lists end to end: an optional header row,
 * then a sort row plus one row per shop when there are shops, then one row per product, then a
 * trailing loading row while the loading flag is set. getItemViewType and onBindViewHolder both
 * turn an adapter position into an index by subtracting the rows placed before it, so any change
 * to the row order must be made in both. A shared ProductViewHelper binds the product cells; shop
 * rows and header views are bound here.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.business.activities.ShopActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The business home list: a header (top banners, banners, quick entries), then either the shops
 * with a sort bar or the products (view type 2), then a loading row while a page is requested.
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; each must
     * stay distinct.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SHOP = 1;
    private static final int TYPE_PRODUCT = 2;
    private static final int TYPE_LOADING = 3;
    private static final int TYPE_SORT = 4;
    /**
     * Order keys that the two buttons of the sort row hand to the SortChangeListener.
     */
    public static final String ORDER_DEFAULT = "";
    public static final String ORDER_DISTANCE = "distance";

    private final Context context;
    private final List<BusinessShop> shops;
    private final List<Product> products;
    private final List<NewBanner> banners;
    private final List<NewBanner> topBanners;
    private final List<Quick> quickEntries;
    /**
     * True only for the constructor with banners and shops. It adds the header row at position 0
     * and forces two-column product cells.
     */
    private final boolean withHeader;
    private final ProductViewHelper helper;
    private final int layoutType;
    /**
     * While set, one loading row follows the last product.
     */
    private boolean loading;
    private SortChangeListener sortChangeListener;

    public interface SortChangeListener {
        void onSortChanged(int layout, String order);
    }

    /**
     * The lists are stored as given, so changes a caller makes to them show once the adapter is
     * notified.
     */
    public ProductAdapter(Context context, List<BusinessShop> shops, List<Product> products, List<NewBanner> banners,
                          List<NewBanner> topBanners, List<Quick> quickEntries) {
        this.context = context;
        this.shops = shops;
        this.products = products;
        this.banners = banners;
        this.topBanners = topBanners;
        this.quickEntries = quickEntries;
        this.withHeader = true;
        this.layoutType = 0;
        this.helper = new ProductViewHelper(context, this, DisplayUtils.dpToPx(context, 3));
    }

    /**
     * A plain product list without header; layoutType 1 shows two columns' cells, else list rows.
     */
    public ProductAdapter(Context context, List<Product> products, int layoutType) {
        this.context = context;
        // Empty shop, banner and quick lists, with the header off, mean no header, sort or shop
        // rows appear.
        this.shops = new ArrayList<>();
        this.products = products;
        this.banners = new ArrayList<>();
        this.topBanners = new ArrayList<>();
        this.quickEntries = new ArrayList<>();
        this.withHeader = false;
        this.layoutType = layoutType;
        this.helper = new ProductViewHelper(context, this, DisplayUtils.dpToPx(context, 3));
    }

    public void setSortChangeListener(SortChangeListener sortChangeListener) {
        this.sortChangeListener = sortChangeListener;
    }

    /**
     * Adding or removing the loading row changes the item count, so the whole list is refreshed.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Rows before the shops: the header row, if any, plus the sort row, which exists only while
     * there are shops.
     */
    private int headerCount() {
        return (withHeader ? 1 : 0) + (shops.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        // Example: header, 2 shops, 3 products and loading give 1 + 1 + 2 + 3 + 1 = 8 rows.
        return headerCount() + shops.size() + products.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (withHeader && position == 0) {
            return TYPE_HEADER;
        }
        // Tracing that example: position 0 is the header, 1 the sort row, 2 and 3 the shops, 4 to
        // 6 the products and 7 the loading row.
        int p = position - (withHeader ? 1 : 0);
        if (!shops.isEmpty()) {
            if (p == 0) {
                return TYPE_SORT;
            }
            p--;
            if (p < shops.size()) {
                return TYPE_SHOP;
            }
            p -= shops.size();
        }
        // Any position past the products is the loading row, which exists only while loading is
        // set.
        return p < products.size() ? TYPE_PRODUCT : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_HEADER:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_item_home_header, parent, false)) {
                };
            case TYPE_SORT:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_item_shop_sort, parent, false)) {
                };
            case TYPE_SHOP:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_item_shop_simple, parent, false)) {
                };
            case TYPE_PRODUCT:
                // Header mode always uses two-column cells; otherwise layoutType 1 picks them and
                // any other value picks list rows.
                return new ProductViewHelper.ViewHolder(inflater.inflate(layoutType == 1 || withHeader
                        ? R.layout.mbusiness_item_product_two : R.layout.mbusiness_item_product_list, parent, false));
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_item_loading, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // p counts from the first shop. In the example, position 2 gives shop 0, and position 4
        // gives p 2, so product index 2 - 2 = 0.
        int p = position - (withHeader ? 1 : 0) - (shops.isEmpty() ? 0 : 1);
        if (type == TYPE_HEADER) {
            bindHeader(holder.itemView);
        } else if (type == TYPE_SORT) {
            // The listeners read sortChangeListener when tapped, so a listener set after binding
            // is still called; with none set, a tap does nothing.
            holder.itemView.findViewById(R.id.sort_default).setOnClickListener(sortClick(ORDER_DEFAULT));
            holder.itemView.findViewById(R.id.sort_distance).setOnClickListener(sortClick(ORDER_DISTANCE));
        } else if (type == TYPE_SHOP) {
            final BusinessShop shop = shops.get(p);
            ((TextView) holder.itemView.findViewById(R.id.shop_name)).setText(shop.getName());
            ImageLoader2.with(context).load(shop.getLogo()).placeholder(R.mipmap.def_item)
                    .into((ImageView) holder.itemView.findViewById(R.id.shop_logo));
            // The shop is captured on each bind, so a recycled row opens the shop it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ShopActivity.class).putExtra("id", shop.getObjectId()));
                }
            });
        } else if (type == TYPE_PRODUCT) {
            int index = p - shops.size();
            // The list flag is true exactly when onCreateViewHolder inflated the list-row layout,
            // which keeps binding and layout in step.
            helper.bindViewHolder((ProductViewHelper.ViewHolder) holder, products.get(index), layoutType != 1 && !withHeader, index);
        }
    }

    private View.OnClickListener sortClick(final String order) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortChangeListener != null) {
                    sortChangeListener.onSortChanged(10, order);
                }
            }
        };
    }

    private void bindHeader(View view) {
        LinearLayout bannerLayout = (LinearLayout) view.findViewById(R.id.banner_layout);
        // The header can be bound again, for example after setLoading refreshes the list, so old
        // banner and quick views are removed first to avoid duplicates.
        bannerLayout.removeAllViews();
        // Top banners come first, then the other banners, each as its own image that fills the
        // layout's width and is 120 dp tall.
        List<NewBanner> all = new ArrayList<>(topBanners);
        all.addAll(banners);
        for (final NewBanner banner : all) {
            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 120)));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(banner.getBannerName());
            ImageLoader2.with(context).load(banner.getBannerImg()).placeholder(R.mipmap.def_item).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.open(context, banner.getUrl(), banner.getBannerName());
                }
            });
            bannerLayout.addView(image);
        }
        LinearLayout quickLayout = (LinearLayout) view.findViewById(R.id.quick_layout);
        // Each quick entry becomes a tappable text with 8 dp padding and at least 48 dp height,
        // opening the entry's URL with its name.
        quickLayout.removeAllViews();
        for (final Quick quick : quickEntries) {
            TextView text = new TextView(context);
            text.setText(quick.getName());
            int pad = DisplayUtils.dpToPx(context, 8);
            text.setPadding(pad, pad, pad, pad);
            text.setMinHeight(DisplayUtils.dpToPx(context, 48));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.open(context, quick.getUrl(), quick.getName());
                }
            });
            quickLayout.addView(text);
        }
    }
}
