package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;

/**
 * Asks whether vouchers wait to be taken (the home voucher pop-up is on and lists some).
 */
public class VoucherChecker {

    /** Told whether vouchers wait to be taken; not told when the request fails. */
    public interface Callback {
        void onFound();

        void onNotFound();
    }

    private VoucherChecker() {
    }

    public static void check(final Callback callback) {
        CommonRequests.getInstance().getPopupVouchers(new ResponseHandler.ResultCallback<HomeVoucherResponse>() {
            @Override
            public void onSuccess(HomeVoucherResponse result) {
                if (result != null && result.isEnable() && result.getVouchers() != null && !result.getVouchers().isEmpty()) {
                    callback.onFound();
                } else {
                    callback.onNotFound();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("voucher check failed: " + throwable.getMessage());
            }
        });
    }
}
