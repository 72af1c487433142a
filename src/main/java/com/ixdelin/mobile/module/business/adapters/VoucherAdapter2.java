package com.ixdelin.mobile.module.business.adapters;

import com.ixdelin.mobile.module.common.models.Voucher;

import java.util.List;

/**
 * The vouchers of a product or of the voucher centre.
 */
public class VoucherAdapter2 extends VoucherAdapter {

    public VoucherAdapter2(List<Voucher> vouchers) {
        super(vouchers);
    }
}
