/*
 * Binds reservation areas into rows with a title and a text line per reservation item, rebuilt on
 * every bind. Each area's items are gathered from four result lists into one. Tapping a line opens
 * that item's reservation detail by id.
 */
package com.ixdelin.mobile.module.business.adapters.reserve;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.utils.ReserveRouter;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The reservation home page: one row per area, titled by its alias (or default name), listing
 * the area's reservation items; a tap opens the item.
 */
public class ReserveHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ReserveArea> areas;

    /**
     * The list is stored as given and must not be null, since getItemCount reads its size
     * directly.
     */
    public ReserveHomeAdapter(List<ReserveArea> areas) {
        this.areas = areas;
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_home_area, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReserveArea area = areas.get(position);
        ((TextView) holder.itemView.findViewById(R.id.area_title)).setText(
                area.getAlias() != null ? area.getAlias() : area.getDefaultName());
        LinearLayout content = (LinearLayout) holder.itemView.findViewById(R.id.area_content);
        // Clears lines left by the area this reused row showed before.
        content.removeAllViews();
        for (final ReserveItem item : items(area)) {
            TextView row = new TextView(holder.itemView.getContext());
            // Padding is passed in pixels.
            row.setPadding(16, 16, 16, 16);
            row.setText(item.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail is opened with the item's id and null as the third argument.
                    ReserveRouter.openReserveDetail(v.getContext(), item.getId(), null);
                }
            });
            content.addView(row);
        }
    }

    /**
     * Merges the result lists in a fixed order: popular, new, home-page bottom, then the plain
     * reservation items. A null result or a null part is skipped, so an area without results shows
     * only its title.
     */
    private static List<ReserveItem> items(ReserveArea area) {
        List<ReserveItem> list = new ArrayList<>();
        ReserveArea.Result result = area.getResult();
        if (result != null) {
            // Raw List[] is used because Java cannot create an array of a generic type, so the
            // element type is unchecked.
            for (List<ReserveItem> part : new List[]{result.getPopularAreaResults(), result.getNewAreaResults(),
                    result.getHomePageBottomResults(), result.getReserveItems()}) {
                if (part != null) {
                    list.addAll(part);
                }
            }
        }
        return list;
    }
}
