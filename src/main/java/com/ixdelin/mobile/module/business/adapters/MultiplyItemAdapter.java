/*
 * Turns a flat list of MultiplyItem rows into a mixed RecyclerView list, choosing each row's kind
 * from the item's type. onCreateViewHolder builds the view for the type: product rows go through
 * ProductViewHelper, gaps are plain spacer views, banners use the home header layout and every
 * other type uses the category tab layout. onBindViewHolder fills the view by the same type. It
 * rebuilds banner images and category cells on each bind because holders are reused. Category
 * cells open ProductsActivity through bindCategory.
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
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.Collections;
import java.util.List;

/**
 * The mixed rows of a category page: banners, sub-categories, section titles and products, one
 * row per MultiplyItem by its item type.
 */
public class MultiplyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<MultiplyItem> items;
    /**
     * When true, each banner image is 180dp high instead of 120dp.
     */
    private final boolean largeBanner;
    private final ProductViewHelper helper;

    public MultiplyItemAdapter(Context context, List<MultiplyItem> items) {
        this(context, items, false);
    }

    public MultiplyItemAdapter(Context context, List<MultiplyItem> items, boolean largeBanner) {
        this.context = context;
        this.items = items;
        this.largeBanner = largeBanner;
        // The helper binds the product rows; it gets this adapter and a 3dp size turned into
        // pixels once, here, from the context.
        this.helper = new ProductViewHelper(context, this, DisplayUtils.dpToPx(context, 3));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type constant, so onCreateViewHolder and
        // onBindViewHolder branch on the same values.
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is asked for before data is set.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == MultiplyItem.TYPE_PRODUCT) {
            return new ProductViewHelper.ViewHolder(inflater.inflate(R.layout.mbusiness_item_product_list, parent, false));
        }
        if (viewType == MultiplyItem.TYPE_GAP) {
            // A gap between sections: space alone, with no empty category box.
            View gap = new View(context);
            gap.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 8)));
            return new RecyclerView.ViewHolder(gap) {
            };
        }
        // Category rows, both title types and any unknown type share the category tab layout,
        // whose category_name text the title and default branches fill.
        int layout = viewType == MultiplyItem.TYPE_BANNER ? R.layout.mbusiness_item_home_header : R.layout.mbusiness_item_category_tab;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MultiplyItem item = items.get(position);
        switch (item.getItemType()) {
            case MultiplyItem.TYPE_PRODUCT:
                // Only product rows were created with the ProductViewHelper holder, so this cast
                // holds for this type.
                helper.bindViewHolder((ProductViewHelper.ViewHolder) holder, item.getProduct(), true, position);
                break;
            case MultiplyItem.TYPE_BANNER:
                LinearLayout layout = (LinearLayout) holder.itemView.findViewById(R.id.banner_layout);
                // A reused holder still holds the images of its earlier banner item, so they are
                // removed first; a null banner list leaves the row empty.
                layout.removeAllViews();
                if (item.getBannerList() != null) {
                    for (NewBanner banner : item.getBannerList()) {
                        ImageView image = new ImageView(context);
                        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                DisplayUtils.dpToPx(context, largeBanner ? 180 : 120)));
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader2.with(context).load(banner.getBannerImg()).placeholder(R.mipmap.def_item).into(image);
                        layout.addView(image);
                    }
                }
                break;
            case MultiplyItem.TYPE_CATEGORY:
                // A row holds the categories its item lists as children, one cell each; an item
                // without children is the cell of its one category.
                LinearLayout row = (LinearLayout) holder.itemView;
                // The cast needs the tab layout's root to be a LinearLayout, and cells left from
                // the holder's earlier item are cleared first. For example, an item with three
                // children gives three cells; with null children and a null category, the one cell
                // gets empty text and no click action.
                row.removeAllViews();
                List<SecondCategory> cells = item.getChildren() != null ? item.getChildren()
                        : Collections.singletonList(item.getSecondCategory());
                for (SecondCategory child : cells) {
                    // Each cell takes the row as parent for its layout params but is not attached
                    // until addView below.
                    View cell = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_tab, row, false);
                    bindCategory(cell, child);
                    row.addView(cell);
                }
                break;
            case MultiplyItem.TYPE_CATEGORY_TITLE:
            case MultiplyItem.TYPE_PRODUCT_TITLE:
                TextView title = (TextView) holder.itemView.findViewById(R.id.category_name);
                // A missing category gives an empty title instead of a NullPointerException.
                title.setText(item.getSecondCategory() != null ? item.getSecondCategory().getName() : "");
                holder.itemView.setOnClickListener(null);
                break;
            case MultiplyItem.TYPE_GAP:
                break;
            // An unknown type was created with the category tab layout, so its name view exists
            // and is blanked.
            default:
                ((TextView) holder.itemView.findViewById(R.id.category_name)).setText("");
                holder.itemView.setOnClickListener(null);
                break;
        }
    }

    /**
     * A null category gets empty text and no listener; otherwise a tap opens ProductsActivity with
     * the category's id and name as the "id" and "title" extras.
     */
    private void bindCategory(View cell, final SecondCategory category) {
        TextView name = (TextView) cell.findViewById(R.id.category_name);
        name.setText(category == null ? "" : category.getName());
        cell.setOnClickListener(category == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductsActivity.class);
                intent.putExtra("id", category.getId());
                intent.putExtra("title", category.getName());
                context.startActivity(intent);
            }
        });
    }
}
