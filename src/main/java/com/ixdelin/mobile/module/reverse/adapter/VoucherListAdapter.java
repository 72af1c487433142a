/*
 * Lists a member's vouchers with name, face value, description and a check box, keeping the
 * checked flag on the voucher objects themselves. A tap on a row toggles that voucher and unchecks
 * every other one, so the caller can read the choice straight from the list it passed in.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.reverse.R;

import java.util.List;

/**
 * The member's vouchers usable for a reservation; at most one is checked at a time.
 */
public class VoucherListAdapter extends RecyclerView.Adapter<VoucherListAdapter.Holder> {
    private Context context;
    private List<MemberVoucher> vouchers;

    public VoucherListAdapter(Context context, List<MemberVoucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mreserve_item_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MemberVoucher voucher = vouchers.get(position);
        holder.nameView.setText(voucher.getVoucherName());
        // The face value is divided by 100, so 500 is passed to the money format as 5.0.
        holder.valueView.setText(String.format(context.getString(R.string.re_fragment_reserve_money_unit), voucher.getVoucherFaceValue() / 100.0));
        holder.descView.setText(voucher.getVoucherDescribe());
        holder.checkBox.setChecked(voucher.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the one bound earlier may be stale
                // after changes.
                int clicked = holder.getAdapterPosition();
                // Tapping the checked voucher leaves none checked, and tapping another checks it
                // alone. With A checked, a tap on B leaves only B checked, and a second tap on B
                // leaves nothing checked.
                boolean check = !vouchers.get(clicked).isChecked();
                for (MemberVoucher item : vouchers) {
                    item.setChecked(false);
                }
                vouchers.get(clicked).setChecked(check);
                // The whole list is refreshed because the row that was unchecked may be any other
                // row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;
        TextView descView;
        CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);
        }
    }
}
