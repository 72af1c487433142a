package com.ixdelin.mobile.module.business.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

/**
 * Fills a container with the products of a recommended area (title and price, spaced by the given
 * padding); a tap opens the product. The container shows only when the area has products.
 */
public class ProductAreaBinder {
    private final int spacing;
    private boolean showHeader;

    public ProductAreaBinder(int spacing) {
        this.spacing = spacing;
    }

    /**
     * With a header, the area's title ("Recommended" when it has none) leads the products.
     */
    public ProductAreaBinder setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    public void bind(View view, ProductArea productArea) {
        ViewGroup container = (ViewGroup) view;
        container.removeAllViews();
        boolean has = productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty();
        container.setVisibility(has ? View.VISIBLE : View.GONE);
        if (!has) {
            return;
        }
        if (showHeader) {
            TextView header = new TextView(view.getContext());
            header.setPadding(spacing, spacing, spacing, spacing);
            header.setText(productArea.getAlias() != null ? productArea.getAlias()
                    : view.getContext().getString(R.string.product_area_recommend));
            container.addView(header);
        }
        for (final Product product : productArea.getProducts()) {
            TextView row = new TextView(view.getContext());
            row.setPadding(spacing, spacing, spacing, spacing);
            row.setText(product.getTitle() + "  " + PriceFormatter.formatPrice(product.getPrice()));
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LimitBuyUtil.openProductDetail(v.getContext(), product.getId());
                }
            });
            container.addView(row);
        }
    }
}
