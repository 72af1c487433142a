package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ReviewActivity;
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
    private static final int TYPE_ALL = 2;

    private final Context context;
    private final List<Comment> comments;
    private final List<String> filters = new ArrayList<>();
    private int selectedFilter;
    private int totalCount;
    private OnFilterSelectedListener filterListener;
    private String productId;

    public interface OnFilterSelectedListener {
        void onFilterSelected(int id);
    }

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * The latest comments shown on the product page (selectedSpec is the product's id), with a last
     * row that opens all the product's reviews once the total is known; the start index is not
     * used to filter.
     */
    public CommentAdapter(List<Comment> comments, String selectedSpec, int start, Context context) {
        this(context, comments);
        this.productId = selectedSpec;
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
        if (position < offset()) return TYPE_FILTER;
        return position - offset() < (comments == null ? 0 : comments.size()) ? TYPE_COMMENT : TYPE_ALL;
    }

    private int allRow() {
        return productId != null && totalCount > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return offset() + (comments == null ? 0 : comments.size()) + allRow();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ALL) {
            TextView all = new TextView(context);
            all.setPadding(16, 16, 16, 16);
            return new RecyclerView.ViewHolder(all) {
            };
        }
        int layout = viewType == TYPE_FILTER ? R.layout.mbusiness_item_comment_filter : R.layout.mbusiness_item_comment;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FILTER) {
            LinearLayout tabs = (LinearLayout) holder.itemView.findViewById(R.id.filter_layout);
            tabs.removeAllViews();
            for (int i = 0; i < filters.size(); i++) {
                final int id = i;
                TextView tab = new TextView(context);
                tab.setText(filters.get(i));
                tab.setPadding(16, 8, 16, 8);
                tab.setSelected(i == selectedFilter);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedFilter = id;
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
        if (getItemViewType(position) == TYPE_ALL) {
            ((TextView) holder.itemView).setText(String.format(context.getString(R.string.mproduct_activity_review_all), totalCount));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ReviewActivity.class).putExtra("id", productId));
                }
            });
            return;
        }
        Comment comment = comments.get(position - offset());
        ((TextView) holder.itemView.findViewById(R.id.comment_user)).setText(comment.getUserName());
        ((TextView) holder.itemView.findViewById(R.id.comment_content)).setText(comment.getContent());
        ((TextView) holder.itemView.findViewById(R.id.comment_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(comment.getCreatedAt())));
        ((RatingBar) holder.itemView.findViewById(R.id.comment_rate)).setRating(comment.getScore());
        TextView reply = (TextView) holder.itemView.findViewById(R.id.comment_reply);
        reply.setText(comment.getBusinessReply());
        reply.setVisibility(comment.getBusinessReply() == null ? View.GONE : View.VISIBLE);
    }
}
