/*
 * Callback interface handing a selected ProductType to its implementer.
 */
package com.ixdelin.mobile.module.business.callbacks;

import com.ixdelin.mobile.module.common.models.ProductType;

public interface ProductTypeListener {

    void onProductTypeSelected(ProductType productType);
}
