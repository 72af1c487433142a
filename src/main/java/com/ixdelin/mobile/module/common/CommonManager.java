package com.ixdelin.mobile.module.common;

import com.ixdelin.mobile.module.common.models.SupportProduct;

/** App-wide state kept by the application, here the product a customer-service chat is about. */
public class CommonManager {

    private static final CommonManager instance = new CommonManager();

    private CommonManager() {
    }

    public static CommonManager getInstance() {
        return instance;
    }

    public void setSupportProduct(SupportProduct product) {
        CommonApplication.getInstance().setSupportProduct(product);
    }

    public SupportProduct getSupportProduct() {
        return CommonApplication.getInstance().getSupportProduct();
    }
}
