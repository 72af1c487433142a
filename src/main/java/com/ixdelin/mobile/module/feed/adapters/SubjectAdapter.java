/*
 * Lists the topics of the caller's list and marks the one whose objectId equals the id given at
 * construction. The selected id is final, so the mark does not move when a row is tapped. A tap
 * only reports the adapter position to the listener, and showing a different choice needs a new
 * adapter.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.models.Subject;

import java.util.List;

/**
 * The topics to file a new post under; the one chosen so far is marked.
 */
public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Subject> subjects;
    /**
     * A null id, or one matching no topic, leaves every row unmarked.
     */
    private final String selectedId;
    private ItemClickListener listener;

    public SubjectAdapter(List<Subject> subjects, String selectedId) {
        this.subjects = subjects;
        this.selectedId = selectedId;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mfeed_item_subject, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Subject subject = subjects.get(position);
        ((TextView) holder.itemView.findViewById(R.id.subject_name)).setText(subject.getName());
        // The objectId is checked for null before equals. INVISIBLE keeps the mark's space in the
        // layout on unmarked rows.
        holder.itemView.findViewById(R.id.subject_selected).setVisibility(
                subject.getObjectId() != null && subject.getObjectId().equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }
}
