package com.ixdelin.mobile.module.business.adapters;

import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * The products of one brand; the brand is kept for the page to show.
 */
public class BrandProductAdapter extends ProductAdapter3 {
    private Brand brand;

    public BrandProductAdapter(List<Product> products) {
        super(products);
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
        notifyDataSetChanged();
    }
}
