package com.ixdelin.mobile.module.business.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * The vouchers of a product or of the voucher centre, each with a button that takes it for the
 * member.
 */
public class VoucherAdapter2 extends VoucherAdapter {
    /**
     * The same list passed to super, kept with its element type so Voucher items can be read
     * without a cast.
     */
    private final List<Voucher> vouchers;

    /**
     * Extends the shop-voucher rows with a take button that asks the server to give the voucher to
     * the member, then reports the result in a toast. The list itself does not change after a
     * take.
     */
    public VoucherAdapter2(List<Voucher> vouchers) {
        super(vouchers);
        this.vouchers = vouchers;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds the value and condition first; the take button is then shown and wired for this
        // row.
        super.onBindViewHolder(holder, position);
        final Voucher voucher = vouchers.get(position);
        final View take = holder.itemView.findViewById(R.id.voucher_take);
        // Made visible on every bind, since the base layout row is shared with the other voucher
        // rows.
        take.setVisibility(View.VISIBLE);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The voucher is captured as final, so the request uses this row's voucher id even
                // if the row is later reused.
                BusinessApi.getInstance().receiveVoucher(voucher.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // The toast uses the button's context, since this adapter keeps none of
                        // its own.
                        ToastUtils2.showToast(v.getContext(), R.string.acc_activity_voucher_exchange_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(v.getContext(), e);
                    }
                });
            }
        });
    }
}
