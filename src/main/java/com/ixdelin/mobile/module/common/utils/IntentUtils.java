package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for screens of other modules, named by class since those modules sit above this one:
 * customer service (of the platform or of one mall), the voucher and pre-paid card redeeming
 * screens, and the search a scanned code leads to.
 */
public class IntentUtils {

    private static final String SUPPORT = "com.ixdelin.mobile.module.support.activities.SupportActivity";
    private static final String MY_VOUCHER = "com.ixdelin.mobile.module.account.activities.MyVoucherActivity";
    private static final String REDEEM_CODE = "com.ixdelin.mobile.appmaker.activities.RedeemCodeActivity";
    private static final String PRE_PAY_CARD_EXCHANGE = "com.ixdelin.mobile.module.account.activities.PrePayCardExchangeActivity";
    private static final String PRODUCT_SEARCH = "com.ixdelin.mobile.module.business.activities.SearchActivity";
    private static final String SHOP_SEARCH = "com.ixdelin.mobile.module.business.activities.ShopSearchActivity";

    private static Intent screen(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }

    /** The platform's customer service. */
    public static Intent getCustomerServiceIntent(Context context) {
        return screen(context, SUPPORT);
    }

    /** The customer service of one mall (shop). */
    public static Intent getMallServiceIntent(Context context, String mallId) {
        return screen(context, SUPPORT).putExtra("mallId", mallId);
    }

    public static Intent getServiceIntent(Context context, String mallId) {
        return getMallServiceIntent(context, mallId);
    }

    public static Intent getContactIntent(Context context, String mallId) {
        return getMallServiceIntent(context, mallId);
    }

    public static Intent getMallIntent(Context context, String mallId) {
        return getMallServiceIntent(context, mallId);
    }

    /** After a voucher was redeemed: the user's vouchers. */
    public static Intent getRedeemSuccessIntent(Context context) {
        return screen(context, MY_VOUCHER);
    }

    /** A scanned "voucher=..." code, to redeem. */
    public static Intent getVoucherIntent(Context context, String result) {
        return screen(context, REDEEM_CODE).putExtra("intent_key_code", result).putExtra("intent_key_type", 1);
    }

    /** A scanned pre-paid card code, to exchange. */
    public static Intent getPrePayCardIntent(Context context, String nonce) {
        return screen(context, PRE_PAY_CARD_EXCHANGE).putExtra("intent_key_code", nonce);
    }

    /** A scanned product code, searched among the products. */
    public static Intent getScanIntent(Context context, String result) {
        return screen(context, PRODUCT_SEARCH).putExtra("search", result);
    }

    /** A scanned code searched among the shops. */
    public static Intent getScanCodeIntent(Context context, String result) {
        return screen(context, SHOP_SEARCH).putExtra("search", result);
    }
}
