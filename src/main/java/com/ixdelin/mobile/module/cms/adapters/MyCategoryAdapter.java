/*
 * Binds each category row from the shared list and wires its tap, reading edit mode at tap time
 * rather than at bind time. moveItem carries out drags from the drag list by shifting the list in
 * place. The list is never copied, so the caller sees every reorder at once. Row ids come from
 * each object's identity, so a row keeps its id wherever it moves.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.common.widget.draglistview.DragListView;

import java.util.Collections;
import java.util.List;

/**
 * The user's categories in the category dialog. Outside edit mode a tap picks a category; in edit
 * mode each category but the index entry shows a delete mark, and a tap deletes it. The list is
 * the screen's own, so reordering by drag changes the tabs' order.
 */
public class MyCategoryAdapter extends RecyclerView.Adapter<MyCategoryAdapter.ViewHolder> implements DragListView.ItemMover {

    private final List<CmsType> items;
    private final OnDeleteListener deleteListener;
    private final OnItemClickListener itemClickListener;
    private boolean editMode;

    public MyCategoryAdapter(List<CmsType> items, OnDeleteListener deleteListener, OnItemClickListener itemClickListener) {
        this.items = items;
        this.deleteListener = deleteListener;
        this.itemClickListener = itemClickListener;
        // Stable ids only hold because getItemId returns the same value for the same CmsType
        // object at any position.
        setHasStableIds(true);
    }

    public List<CmsType> getItems() {
        return items;
    }

    /**
     * CmsType does not override equals, so this finds the very object passed in, not one with the
     * same id, and gives -1 when it is absent.
     */
    public int indexOf(CmsType type) {
        return items.indexOf(type);
    }

    /**
     * A full refresh is needed because every visible row's delete mark depends on this flag.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Moves a category from one place to another, as a drag does.
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Swapping neighbour by neighbour moves one item and shifts the ones between by one place.
        // For example, moving 0 to 2 in A,B,C,D swaps 0/1 to give B,A,C,D, then 1/2 to give
        // B,C,A,D.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // A single move notice matches the shift done above, so RecyclerView can animate it
        // without rebinding the other rows.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public long getItemId(int position) {
        // The object's identity hash, not its position, keeps the id fixed while the row is
        // dragged.
        return System.identityHashCode(items.get(position));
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
        holder.name.setText(type.getName());
        holder.name.setSelected(type.isSelected());
        // The index entry has an empty id, so it never shows the mark; the tap handler below
        // checks the same rule.
        boolean deletable = editMode && !TextUtils.isEmpty(type.getId());
        holder.mark.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // Holders are recycled, so the listener is set on every bind and captures this bind's
        // category.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    if (!TextUtils.isEmpty(type.getId())) {
                        deleteListener.onDelete(type);
                    }
                } else {
                    itemClickListener.onItemClick(type);
                }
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

    public interface OnDeleteListener {
        void onDelete(CmsType cmsType);
    }

    public interface OnItemClickListener {
        void onItemClick(CmsType cmsType);
    }
}
