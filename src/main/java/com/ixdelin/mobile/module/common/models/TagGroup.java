package com.ixdelin.mobile.module.common.models;

import com.ixdelin.mobile.module.business.models.ProductTag;
import java.util.List;

/**
 * A group of product tags used by the search filter.
 */
public class TagGroup {

    private List<ProductTag> productTagEntities;

    public List<ProductTag> getProductTagEntities() {
        return productTagEntities;
    }
}
