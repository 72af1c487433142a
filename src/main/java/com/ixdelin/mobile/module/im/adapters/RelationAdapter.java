/*
 * Binds request rows and, from each relation's state, shows either an accept button or a state
 * label. Tapping accept reports the row's current adapter position to the OnItemActionListener,
 * which carries out the acceptance. The adapter itself never changes a relation; the caller
 * updates its list and notifies the adapter.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.listener.OnItemActionListener;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.models.Relation;

import java.util.List;

/**
 * Friend and group requests; a pending one (state 1) has an accept button that goes to the
 * listener, an accepted one (state 9) says so.
 */
public class RelationAdapter extends RecyclerView.Adapter<RelationAdapter.Holder> {
    private Context context;
    private List<Relation> relations;
    private OnItemActionListener listener;

    public RelationAdapter(Context context, List<Relation> relations, OnItemActionListener listener) {
        this.context = context;
        this.relations = relations;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mim_item_relation, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Relation relation = relations.get(position);
        holder.nameView.setText(relation.getName());
        holder.contentView.setText(relation.getContent());
        ImageLoader2.with(context).load(relation.getIcon()).placeholder(R.drawable.ic_user).circle().into(holder.iconView);
        // Only state 1 counts as pending; both visibilities are set on every bind because holders
        // are reused across states.
        boolean pending = relation.getState() == 1;
        holder.acceptView.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.stateView.setVisibility(pending ? View.GONE : View.VISIBLE);
        // The label reads accepted for 9 and waiting for any other state that is not pending, so
        // state 2 shows waiting.
        holder.stateView.setText(relation.getState() == 9 ? R.string.mim_relation_accepted : R.string.mim_relation_waiting);
        // The listener is attached on every row, but it can only fire where the button is visible,
        // which means pending rows.
        holder.acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it follows moves since binding; it
                    // can be NO_POSITION (-1) while a layout is pending.
                    listener.onItemAction(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return relations == null ? 0 : relations.size();
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView contentView;
        TextView acceptView;
        TextView stateView;

        Holder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            acceptView = (TextView) itemView.findViewById(R.id.tv_accept);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
