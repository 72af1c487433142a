/*
 * Binds each category of a list shared with the caller, using the same item layout as the user's
 * categories. The delete mark is always hidden. This adapter never changes the list: a tap only
 * hands the category to the listener, and the caller moves it and notifies the adapter.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.CmsType;

import java.util.List;

/**
 * Categories the user can add, in the category dialog, each marked with a plus; a tap adds it.
 */
public class RecommendCategoryAdapter extends RecyclerView.Adapter<RecommendCategoryAdapter.ViewHolder> {

    private final List<CmsType> items;
    private final OnAddListener addListener;

    public RecommendCategoryAdapter(List<CmsType> items, OnAddListener addListener) {
        this.items = items;
        this.addListener = addListener;
    }

    public List<CmsType> getItems() {
        return items;
    }

    /**
     * CmsType does not override equals, so this matches the same object only and gives -1 when it
     * is absent.
     */
    public int indexOf(CmsType type) {
        return items.indexOf(type);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mcms_item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CmsType type = items.get(position);
        holder.name.setText("+ " + type.getName());
        // The category's own selected flag is ignored here, so an added-then-removed category
        // never shows as selected in this list.
        holder.name.setSelected(false);
        holder.mark.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category captured at bind time is passed on; the listener decides where it
                // goes.
                addListener.onAdd(type);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View mark;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.mcms_category_name);
            mark = itemView.findViewById(R.id.mcms_category_mark);
        }
    }

    public interface OnAddListener {
        void onAdd(CmsType item);
    }
}
