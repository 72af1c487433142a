/*
 * Shows categories as a grid of names and icons. Binding a row also attaches a click handler that
 * starts ReserveCategoryDetailActivity for that row's category, passing its id and name as the
 * extras id and title. The context given to the constructor both inflates the rows and starts the
 * activity.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.activities.ReserveCategoryDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * Grid of second-level categories; a tap opens the reservations of that category.
 */
public class ReserveCategoryAdapter extends RecyclerView.Adapter<ReserveCategoryAdapter.Holder> {
    private Context context;
    private List<ReserveCategory> categories;

    public ReserveCategoryAdapter(Context context, List<ReserveCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mreserve_item_category_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Declared final so the click handler captures this row's category. Each rebind of a
        // recycled holder replaces the handler, so a tap always opens the category last bound
        // there.
        final ReserveCategory category = categories.get(position);
        holder.nameView.setText(category.getName());
        ImageLoader2.with(context).load(category.getIcon()).placeholder(R.mipmap.def_item).into(holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReserveCategoryDetailActivity.class);
                intent.putExtra("id", category.getId());
                intent.putExtra("title", category.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Looks up the name and icon views once per created row so that binds skip findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
