/*
 * Lists after-sale requests and routes a tap to one of two progress screens. Binding fills in the
 * bill number, description and creation time. The click handler reads the request again by the
 * holder's current position and picks the activity from its service type. It then passes the
 * request and a mall flag in the intent, so SaleServiceProgress must be Parcelable or Serializable
 * for putExtra to accept it. The adapter holds only the list, and the list is read both when
 * binding and when tapping.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;

import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleProgressDetailActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleRefundProgressActivity;
import com.ixdelin.mobile.module.account.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;

import java.util.List;

/**
 * Rows of the member's after-sale requests: bill number, reason and time. Tapping one opens
 * its progress: a return of goods (service type 1) in AfterSaleProgressDetailActivity, a refund
 * in AfterSaleRefundProgressActivity, each with the request under "service_progress".
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.RowHolder> {

    private List<SaleServiceProgress> progressList;

    public ProgressAdapter(List<SaleServiceProgress> progressList) {
        this.progressList = progressList;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        SaleServiceProgress progress = progressList.get(position);
        holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(progress.getBillNum());
        holder.descView.setText(progress.getServiceDescribe());
        // The value slot is cleared because these rows show no amount.
        holder.valueView.setText("");
        holder.timeView.setText(DateFormatUtils.format(progress.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleServiceProgress picked = progressList.get(holder.getAdapterPosition());
                // The clicked view's context starts the activity, since the adapter keeps no
                // context.
                Context context = v.getContext();
                // Service type 1 goes to the detail screen; every other value goes to the refund
                // screen.
                Intent intent = new Intent(context, picked.getServiceType() == 1
                        ? AfterSaleProgressDetailActivity.class : AfterSaleRefundProgressActivity.class);
                intent.putExtra("service_progress", picked);
                // Reads the static AfterSaleActivity.isBbc at tap time, so the extra carries its
                // value at that moment, not when the list was built.
                intent.putExtra("is_mall", AfterSaleActivity.isBbc);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return progressList.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView valueView;
        TextView timeView;

        RowHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
