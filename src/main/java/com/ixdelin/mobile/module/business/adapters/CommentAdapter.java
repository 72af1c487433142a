/*
 * Lists comments in a RecyclerView, optionally led by one header row of filter tabs. The header
 * exists only while filters is non-empty, and offset turns that into a shift of 0 or 1 between
 * adapter positions and comment indices. getItemViewType, getItemCount and onBindViewHolder all go
 * through offset. buildFilters fills the tabs from a count map. A tab tap stores its index,
 * redraws the header and reports the index to the listener.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments of a product or a shop. When filters are built from the server's counts, a row of
 * filter tabs leads the list and the listener hears the index of the tab chosen.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FILTER = 0;
    private static final int TYPE_COMMENT = 1;

    private final Context context;
    private final List<Comment> comments;
    private final List<String> filters = new ArrayList<>();
    /**
     * Index into filters of the highlighted tab. It is not reset when buildFilters replaces the
     * tabs.
     */
    private int selectedFilter;
    private int totalCount;
    private OnFilterSelectedListener filterListener;

    public interface OnFilterSelectedListener {
        void onFilterSelected(int id);
    }

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * The comments shown on the product page; the spec and the start index are not used to filter.
     */
    public CommentAdapter(List<Comment> comments, String selectedSpec, int start, Context context) {
        this(context, comments);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }

    /**
     * One tab per counted kind, "kind (count)", in the map's order; returns the number of tabs.
     */
    public int buildFilters(HashMap<String, Integer> counts) {
        filters.clear();
        // HashMap iteration order is not defined. For example, counts {good=10, bad=2} may give
        // "bad (2)" first, and the index each tab reports is its place in that order.
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            filters.add(entry.getKey() + " (" + entry.getValue() + ")");
        }
        notifyDataSetChanged();
        return filters.size();
    }

    private int offset() {
        return filters.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With tabs, position 0 is the header and position n is comment n-1. Without tabs,
        // positions map straight to comments.
        return position < offset() ? TYPE_FILTER : TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        return offset() + (comments == null ? 0 : comments.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FILTER ? R.layout.mbusiness_item_comment_filter : R.layout.mbusiness_item_comment;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FILTER) {
            LinearLayout tabs = (LinearLayout) holder.itemView.findViewById(R.id.filter_layout);
            // The tabs are rebuilt from filters on each bind, so the old ones are removed first to
            // keep them from piling up in a recycled header.
            tabs.removeAllViews();
            for (int i = 0; i < filters.size(); i++) {
                // Copied to a final local so each click listener keeps its own index.
                final int id = i;
                TextView tab = new TextView(context);
                tab.setText(filters.get(i));
                tab.setPadding(16, 8, 16, 8);
                tab.setBackgroundResource(R.drawable.bg_choice);
                tab.setTextColor(context.getResources().getColorStateList(R.color.text_color_choice));
                tab.setSelected(i == selectedFilter);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedFilter = id;
                        // Only the header at position 0 is redrawn, which moves the highlight.
                        notifyItemChanged(0);
                        if (filterListener != null) {
                            filterListener.onFilterSelected(id);
                        }
                    }
                });
                tabs.addView(tab);
            }
            return;
        }
        // Skips past the header row when one is present.
        Comment comment = comments.get(position - offset());
        ((TextView) holder.itemView.findViewById(R.id.comment_user)).setText(comment.getUserName());
        ((TextView) holder.itemView.findViewById(R.id.comment_content)).setText(comment.getContent());
        ((TextView) holder.itemView.findViewById(R.id.comment_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(comment.getCreatedAt())));
        ((RatingBar) holder.itemView.findViewById(R.id.comment_rate)).setRating(comment.getScore());
        TextView reply = (TextView) holder.itemView.findViewById(R.id.comment_reply);
        reply.setText(comment.getBusinessReply());
        // Only a null reply hides the view, so an empty string still shows it.
        reply.setVisibility(comment.getBusinessReply() == null ? View.GONE : View.VISIBLE);
    }
}
