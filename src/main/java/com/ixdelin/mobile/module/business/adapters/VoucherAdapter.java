/*
 * Binds either shop vouchers or the member's vouchers, deciding the type row by row with
 * instanceof. Both kinds show a value line and a condition line formatted as prices. Member
 * vouchers add a checkbox whose state is kept in the voucher objects themselves, so it survives
 * row recycling. Ticking one unticks all the others unless batch use is on, while unticking
 * affects only that voucher.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;

import java.util.List;

/**
 * Vouchers as rows: a shop's vouchers (value and the spend they need), or the member's vouchers
 * for an order, which can be ticked: one at a time, or several when batch use is allowed.
 */
public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Voucher or MemberVoucher items depending on the constructor used; the single-choice
     * loop treats every item as a MemberVoucher.
     */
    private final List<?> vouchers;
    /**
     * False until set, so member vouchers start in single-choice mode.
     */
    private boolean batchUse;

    public VoucherAdapter(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public VoucherAdapter(Context context, List<MemberVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public void setBatchUse(boolean batchUse) {
        this.batchUse = batchUse;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_voucher, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView value = (TextView) holder.itemView.findViewById(R.id.voucher_value);
        TextView condition = (TextView) holder.itemView.findViewById(R.id.voucher_condition);
        CheckBox check = (CheckBox) holder.itemView.findViewById(R.id.voucher_check);
        Object item = vouchers.get(position);
        if (item instanceof MemberVoucher) {
            final MemberVoucher voucher = (MemberVoucher) item;
            value.setText(value(holder, voucher.getVoucherType(), voucher.getVoucherFaceValue(), voucher.getDiscountStr()));
            condition.setText(PriceFormatter.formatPrice(voucher.getManJianMoney()));
            check.setVisibility(View.VISIBLE);
            // The checkbox mirrors the model's flag; the click handler below changes the model,
            // not the box directly.
            check.setChecked(voucher.isChecked());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of the model's flag, not read from the
                    // checkbox.
                    boolean checked = !voucher.isChecked();
                    // Only ticking clears the others; with batch use off, at most one member
                    // voucher stays ticked.
                    if (checked && !batchUse) {
                        for (Object other : vouchers) {
                            ((MemberVoucher) other).setChecked(false);
                        }
                    }
                    voucher.setChecked(checked);
                    // Redraws every row so the boxes unticked by the loop update too.
                    notifyDataSetChanged();
                }
            });
        } else {
            Voucher voucher = (Voucher) item;
            value.setText(value(holder, voucher.getVoucherType(), voucher.getFaceValue(), voucher.getDiscountStr()));
            condition.setText(PriceFormatter.formatPrice(voucher.getManJianMoney()));
            // Shop vouchers cannot be ticked, so the checkbox is removed from the layout.
            check.setVisibility(View.GONE);
        }
    }

    /** A cash voucher (type 0) shows its face value, any other its discount. */
    private static String value(RecyclerView.ViewHolder holder, int type, long faceValue, String discount) {
        // Resources come from the row's own context, which lets the constructor without a context
        // still format text.
        Context context = holder.itemView.getContext();
        return type == 0 ? context.getString(R.string.acc_activity_my_voucher_value, PriceFormatter.formatPrice(faceValue))
                : StringFormatUtil.formatString(context, R.string.text_voucher_discount, discount);
    }

    @Override
    public int getItemCount() {
        return vouchers == null ? 0 : vouchers.size();
    }
}
