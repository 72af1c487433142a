/*
 * Puts a vertical list of reservation items into an area view. The first bindArea creates the
 * RecyclerView and its adapter and adds them to that view; every call replaces the items. The
 * adapter shares the items list, but bindArea does not notify it, so callers run refresh after
 * binding for the rows to change.
 */
package com.ixdelin.mobile.module.business.helpers;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.adapters.ReserveAreaAdapter;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the new reservation items of a reservation area in a list inside the area view.
 */
public class ReserveAreaViewHelper {
    private final Activity activity;
    private final List<ReserveItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private ReserveAreaAdapter adapter;

    public ReserveAreaViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void bindArea(View areaView, ReserveArea area) {
        // Built once. Later calls reuse it and do not add it to another area view. The area view
        // must be a ViewGroup for the cast below.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new ReserveAreaAdapter(activity, items);
            recyclerView.setAdapter(adapter);
            ((ViewGroup) areaView).addView(recyclerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Replaced in place so the adapter's reference stays valid. An area with no result leaves
        // the list empty.
        items.clear();
        if (area.getResult() != null && area.getResult().getNewAreaResults() != null) {
            items.addAll(area.getResult().getNewAreaResults());
        }
    }

    /**
     * Null until the first bindArea.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void refresh() {
        // Does nothing before the first bindArea.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
