/*
 * Feeds a RecyclerView whose first row is a wrap-around strip of rating filter tags and whose
 * other rows are single comments. setTagCounts turns a map of counts keyed by tag type into the
 * tags list through buildTags, keeps the highlight on the same type, and refreshes the list. Until
 * that map is set and non-empty, no rows are shown. The header row is one AutoNextLineLayout held
 * by the adapter and refilled in place whenever it is created or bound, while comment rows map
 * position p to comments.get(p - 1). Tapping a tag updates selectedTag, restyles the strip and
 * reports the tag's type to the OnTagSelectListener.
 */
package com.ixdelin.mobile.module.business.adapters.chainstores;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapters.CommentPicAdapter;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter {
    /**
     * Counts per tag type, keyed by the type number as a string ("0" to "3"); null until
     * setTagCounts, and getItemCount reports no rows while it is null or empty.
     */
    private HashMap<String, Integer> tagCounts;
    private List<Comment> comments;
    /**
     * Tags in display order, rebuilt by buildTags; after a build, index 0 holds the All tag.
     */
    private List<TagItem> tags = new ArrayList<>();
    /**
     * Header view shared by every bind of position 0; createTagLayout creates it once and reuses
     * it after that.
     */
    private AutoNextLineLayout tagLayout;
    private Context context;
    private OnTagSelectListener tagListener;
    /**
     * Index into tags of the highlighted tag; 0 selects All.
     */
    private int selectedTag = 0;

    public CommentListAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * Returns the sum of the good, normal and bad counts. The selected type is read before
     * buildTags replaces tags and then searched for in the new list. For example, tags [All, Pic,
     * Good, Bad] with selectedTag 3 (type 0) and new counts {"2":5, "0":1} give [All, Good, Bad]
     * and selectedTag 2. If the old index is past the end, type 100 is searched for, which lands
     * on All at 0.
     */
    public int setTagCounts(HashMap<String, Integer> tagCounts) {
        this.tagCounts = tagCounts;
        int selectedType = selectedTag < tags.size() ? tags.get(selectedTag).type : 100;
        int total = buildTags();
        for (int i = 0, n = tags.size(); i < n; ++i) {
            if (tags.get(i).type == selectedType) {
                selectedTag = i;
                break;
            }
        }
        notifyDataSetChanged();
        return total;
    }

    public void setOnTagSelectListener(OnTagSelectListener tagLIstener) {
        this.tagListener = tagLIstener;
    }

    /**
     * Only replaces the list; no notify call is made here, so the caller has to refresh the
     * adapter for rows to change.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }


    /**
     * Restyles the existing tag views without rebuilding them. It relies on tagLayout holding one
     * TextView per tag in tags order, which is how createTagLayout fills it.
     */
    private void highlightSelectedTag() {
        for (int i = 0, n = tagLayout.getChildCount(); i < n; ++i) {
            TextView tag = (TextView) tagLayout.getChildAt(i);
            if (selectedTag == i) {
                tag.setTextColor(context.getResources().getColor(R.color.white));
                tag.setBackgroundResource(R.drawable.bg_comment_selected_tag);
            } else {
                tag.setTextColor(context.getResources().getColor(R.color.r_color_major));
                tag.setBackgroundResource(R.drawable.bg_search_tag);
            }
        }
    }

    // 标签类型: 3 有图, 2 好评, 1 中评, 0 差评, 100 全部(有图不计入总数)
    private int buildTags() {
        // A type whose key is missing or whose count is 0 gets no tag. Example: {"3":4, "2":10,
        // "1":2, "0":1} yields [All 13, Pic 4, Good 10, Normal 2, Bad 1] and returns 13. The All
        // tag is inserted at index 0 last, once its total is known, so it is present even when
        // every count is zero.
        int totalCount = 0;
        tags.clear();
        if (tagCounts.containsKey(String.valueOf(3)) && tagCounts.get(String.valueOf(3)) > 0) {
            TagItem tagItem = new TagItem();
            tagItem.label = context.getString(R.string.text_pic);
            tagItem.count = tagCounts.get(String.valueOf(3));
            tagItem.type = 3;
            tags.add(tagItem);
        }
        if (tagCounts.containsKey(String.valueOf(2)) && tagCounts.get(String.valueOf(2)) > 0) {
            TagItem tagItem = new TagItem();
            tagItem.label = context.getString(R.string.text_good);
            tagItem.count = tagCounts.get(String.valueOf(2));
            totalCount += tagCounts.get(String.valueOf(2));
            tagItem.type = 2;
            tags.add(tagItem);
        }
        if (tagCounts.containsKey(String.valueOf(1)) && tagCounts.get(String.valueOf(1)) > 0) {
            TagItem tagItem = new TagItem();
            tagItem.label = context.getString(R.string.text_normal);
            tagItem.count = tagCounts.get(String.valueOf(1));
            totalCount += tagCounts.get(String.valueOf(1));
            tagItem.type = 1;
            tags.add(tagItem);
        }
        if (tagCounts.containsKey(String.valueOf(0)) && tagCounts.get(String.valueOf(0)) > 0) {
            TagItem tagItem = new TagItem();
            tagItem.label = context.getString(R.string.text_bad);
            tagItem.count = tagCounts.get(String.valueOf(0));
            totalCount += tagCounts.get(String.valueOf(0));
            tagItem.type = 0;
            tags.add(tagItem);
        }
        TagItem totalTagItem = new TagItem();

        totalTagItem.label = context.getString(R.string.text_all);
        totalTagItem.count = totalCount;
        totalTagItem.type = 100;
        tags.add(0, totalTagItem);
        return totalCount;
    }

    /**
     * On the first call this builds the strip; later calls reuse the same AutoNextLineLayout,
     * clear its children and add one TextView per current tag, so labels and counts follow the
     * latest tags. Both branches apply the same spacing and styling.
     */
    private View createTagLayout() {
        if (tagLayout == null) {
            tagLayout = new AutoNextLineLayout(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagLayout.setLayoutParams(lp);
            // 10dp converted to pixels serves as the padding and as the horizontal and vertical
            // gap between tags.
            int padding = PriceFormatter.dpToPx(context, 10);
            tagLayout.setPadding(padding, padding, padding, padding);
            tagLayout.setHorizontalSpace(padding);
            tagLayout.setVertivalSpace(padding);
            for (int i = 0, n = tags.size(); i < n; ++i) {
                TagItem tagItem = tags.get(i);
                TextView tv = new TextView(context);
                tv.setText(tagItem.label + " " + tagItem.count);
                tv.setTextSize(14);
                // selectedTag is an index into tags, not a tag type; setTagCounts moves it along
                // with the selected tag's type.
                if (selectedTag == i) {
                    tv.setTextColor(context.getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.bg_comment_selected_tag);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    tv.setBackgroundResource(R.drawable.bg_search_tag);
                }
                // Copied into a final local so each click handler captures its own tag's index.
                final int position = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTag = position;
                        highlightSelectedTag();
                        if (tagListener != null) {
                            // The listener gets the tag type (3, 2, 1, 0 or 100), not the index in
                            // the strip.
                            tagListener.onTagSelected(tagItem.type);
                        }
                    }
                });
                tagLayout.addView(tv);
            }
        } else {
            // Old tag views are dropped before the new ones are added, so the strip does not hold
            // duplicates.
            tagLayout.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagLayout.setLayoutParams(lp);
            int padding = PriceFormatter.dpToPx(context, 10);
            tagLayout.setPadding(padding, padding, padding, padding);
            tagLayout.setHorizontalSpace(padding);
            tagLayout.setVertivalSpace(padding);
            for (int i = 0, n = tags.size(); i < n; ++i) {
                TagItem tagItem = tags.get(i);
                TextView tv = new TextView(context);
                tv.setText(tagItem.label + " " + tagItem.count);
                tv.setTextSize(14);
                if (selectedTag == i) {
                    tv.setTextColor(context.getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.bg_comment_selected_tag);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    tv.setBackgroundResource(R.drawable.bg_search_tag);
                }
                final int position = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTag = position;
                        highlightSelectedTag();
                        if (tagListener != null) {
                            tagListener.onTagSelected(tagItem.type);
                        }
                    }
                });
                tagLayout.addView(tv);
            }
        }
        return tagLayout;
    }

    /**
     * View type 0 wraps the shared tag strip, and any other type inflates a review row. In the
     * header holder the view lookups find nothing, and bindComment does not touch those fields for
     * position 0.
     */
    public CommentViewHolder createCommentHolder(ViewGroup parent, int type) {
        if (type == 0) {
            return new CommentViewHolder(createTagLayout());
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_review, parent, false);
            return new CommentViewHolder(view);
        }
    }

    public void bindComment(CommentViewHolder holder, int position) {
        // For the header, createTagLayout refills the shared strip, which the bound holder already
        // displays, so counts and highlight reflect the latest setTagCounts.
        if (position == 0) {
            new CommentViewHolder(createTagLayout());
        } else {
            // Row 0 is the header, so comment rows are shifted by one.
            final Comment comment = comments.get(position - 1);
            holder.ratingBar.setRating(comment.getScore());
            if (comment.isAnonymous()) {
                holder.userName.setText(StringFormatUtil.maskName(comment.getUserName()));
            } else {
                holder.userName.setText(comment.getUserName());
            }
            holder.content.setText(comment.getContent());
            // Formatted in the device's default time zone as year-month-day hour:minute.
            Date date = new Date(comment.getCreatedAt());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.reviewTime.setText(format.format(date));
            // Optional fields are hidden rather than left blank so a recycled row does not keep
            // the previous comment's values.
            if (TextUtils.isEmpty(comment.getProCustomAttrInfo())) {
                holder.customAttr.setVisibility(View.GONE);
            } else {
                holder.customAttr.setVisibility(View.VISIBLE);
                holder.customAttr.setText(comment.getProCustomAttrInfo());
            }
            if (comment.getPics() == null || comment.getPics().size() == 0) {
                holder.pictures.setVisibility(View.GONE);
            } else {
                holder.pictures.setVisibility(View.VISIBLE);
                holder.pictures.setAdapter(new CommentPicAdapter(context, comment.getPics()));
                holder.pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                        intent.putExtra("comment", comment);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });
            }
            if (TextUtils.isEmpty(comment.getBusinessReply())) {
                holder.businessReply.setVisibility(View.GONE);
            } else {
                holder.businessReply.setVisibility(View.VISIBLE);
                holder.businessReply.setText(String.format(context.getString(R.string.text_business_reply), comment.getBusinessReply()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // No rows are shown until counts arrive; after that the header row is present, plus one
        // row per comment, e.g. 5 comments give 6 rows.
        if (tagCounts == null || tagCounts.isEmpty())
            return 0;
        return comments == null || comments.isEmpty() ? 1 : comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with createCommentHolder: 0 means the tag strip, 1 a review row.
        if (position == 0)
            return 0;
        return 1;
    }

    /**
     * One filter chip: its display label, the count shown beside it, and the type passed to the
     * listener.
     */
    class TagItem {
        public String label;
        public int count;
        public int type;
    }

    /**
     * Used for both row kinds; in the header view every lookup leaves its field null.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;
        private TextView userName;
        private TextView content;
        private TextView reviewTime;
        private TextView customAttr;
        private NoScrollGridView pictures;
        private TextView businessReply;

        public CommentViewHolder(View itemView) {
            super(itemView);

            ratingBar = itemView.findViewById(R.id.rating);
            userName = itemView.findViewById(R.id.username);
            content = itemView.findViewById(R.id.content);
            reviewTime = itemView.findViewById(R.id.review_time);
            customAttr = itemView.findViewById(R.id.custom_attr);
            pictures = itemView.findViewById(R.id.item_comment_pics);
            businessReply = itemView.findViewById(R.id.tv_business_comment);
        }
    }

    /**
     * Receives a tag type (3, 2, 1, 0 or 100), not a position in the strip.
     */
    public interface OnTagSelectListener {
        void onTagSelected(int tag);
    }
}
