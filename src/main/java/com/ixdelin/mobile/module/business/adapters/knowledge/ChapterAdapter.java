/*
 * Binds a list of Chapter objects to recycled row views for a ListView-style widget, showing each
 * chapter's index, title, view count, duration and reading or playing progress. Progress comes
 * from a map of ChapterEntity records keyed by chapter id, which is loaded once from the local
 * database in the constructor, so later progress changes show only in a new adapter. getView keeps
 * a ChapterViewHolder in each row's tag and resets every visibility and color it may change,
 * because a recycled row still carries the previous chapter's state.
 */
package com.ixdelin.mobile.module.business.adapters.knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程章节列表的适配器
 */
public class ChapterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Chapter> chapters;
    private boolean trialMode;
    /**
     * Maps chapter id to its saved progress record; a chapter missing from the map counts as never
     * opened, so its title keeps the major color and no progress label shows.
     */
    private HashMap<String, ChapterEntity> progressMap;
    private String currentChapterId;

    /**
     * mListId is the product id used for the single database query; currentChapterId selects the
     * row whose title is highlighted.
     */
    public ChapterAdapter(Context context, ArrayList<Chapter> chapters, boolean trialMode, String mListId, String currentChapterId) {
        this.context = context;
        this.chapters = chapters;
        this.trialMode = trialMode;
        this.progressMap = DaoManagerHelper.getManager().queryChapterByProductId(mListId);
        this.currentChapterId = currentChapterId;
    }

    /**
     * Returns the field itself, so callers that change the list must refresh the adapter before
     * the change reaches the screen.
     */
    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a chapter if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Child views are looked up only when a fresh row is inflated; recycled rows already carry
        // their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mbusiness_item_product_chapter_inner_item, viewGroup, false);
            ChapterViewHolder holder = new ChapterViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.chapter_inner_no);
            holder.titleView = (TextView) convertView.findViewById(R.id.chapter_inner_title);
            holder.readCountView = (TextView) convertView.findViewById(R.id.read_count);
            holder.readTimeView = (TextView) convertView.findViewById(R.id.read_time);
            holder.playedView = (TextView) convertView.findViewById(R.id.played);
            holder.tryingReadView = (TextView) convertView.findViewById(R.id.trying_read);
            convertView.setTag(holder);
        }

        ChapterViewHolder holder = (ChapterViewHolder) convertView.getTag();

        Chapter chapter = chapters.get(position);

        // Pads the one-based number to two digits: position 0 shows "01", position 8 shows "09",
        // position 9 shows "10" and position 99 shows "100".
        holder.numberView.setText(position >= 9 ? String.valueOf(position + 1) : "0".concat(String.valueOf(position + 1)));
        holder.readCountView.setText(String.valueOf(chapter.getWatchNum()));
        holder.titleView.setText(chapter.getChapterTitle());
        // Hidden first so a recycled row never keeps the previous chapter's label; the branches
        // below show it only when a progress record exists.
        holder.playedView.setVisibility(View.GONE);

        if (chapter.getContentTypes().contains(2) || chapter.getContentTypes().contains(3)) {//音频或视频类型
            holder.readTimeView.setVisibility(View.VISIBLE);
            if (progressMap.get(chapter.getId()) != null) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.r_color_assist_3));
                holder.playedView.setVisibility(View.VISIBLE);
                // A progress of 100 shows the finished text; any other value is formatted into the
                // string resource with "%" appended, so 40 fills the template with 40 and then
                // adds a percent sign.
                if (progressMap.get(chapter.getId()).getProgress() == 100) {
                    holder.playedView.setText(context.getString(R.string.knowledge_product_played));
                } else {
                    holder.playedView.setText(String.format(context.getString(R.string.knowledge_product_play), progressMap.get(chapter.getId()).getProgress()).concat("%"));
                }
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            }
            // mm:ss, both parts padded to two digits
            String duration = (chapter.getDuration() / 60 >= 10 ? String.valueOf(chapter.getDuration() / 60)
                    : "0".concat(String.valueOf(chapter.getDuration() / 60))).concat(":")
                    .concat(chapter.getDuration() % 60 >= 10 ? String.valueOf(chapter.getDuration() % 60)
                    : "0".concat(String.valueOf(chapter.getDuration() % 60)));
            // The duration is split with /60 and %60, so 125 gives "02:05"; minutes are never
            // carried into hours, so 3725 gives "62:05".
            holder.readTimeView.setText(duration);
        } else {
            // Chapters with neither type 2 nor type 3 show no duration and use the read texts
            // instead of the played texts, but follow the same progress rules.
            holder.readTimeView.setVisibility(View.GONE);
            if (progressMap.get(chapter.getId()) != null) {
                holder.playedView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.r_color_assist_3));
                if (progressMap.get(chapter.getId()).getProgress() == 100) {
                    holder.playedView.setText(context.getString(R.string.knowledge_product_had_read));
                } else {
                    holder.playedView.setText(String.format(context.getString(R.string.knowledge_product_read), progressMap.get(chapter.getId()).getProgress()).concat("%"));
                }
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            }
        }
        // Reset on every bind; the trial label is shown only when the chapter is marked as a trial
        // and the adapter is not in trial mode, and it then hides the progress label so the two
        // never appear together.
        holder.tryingReadView.setVisibility(View.GONE);
        if (chapter.isTryingToRead() && !trialMode) {
            holder.tryingReadView.setVisibility(View.VISIBLE);
            // Type 2 is tested before type 3, so a chapter listing both gets try_listen.
            if (chapter.getContentTypes().contains(2)) {
                holder.tryingReadView.setText(R.string.try_listen);
            } else if (chapter.getContentTypes().contains(3)) {
                holder.tryingReadView.setText(R.string.try_see);
            } else {
                holder.tryingReadView.setText(R.string.try_read);
            }
            holder.playedView.setVisibility(View.GONE);
        }
        // Runs last so the highlight color overrides any progress color set above.
        if (chapter.getId().equals(currentChapterId))
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        return convertView;
    }

    static class ChapterViewHolder {
        TextView numberView;
        TextView titleView;
        TextView readCountView;
        TextView readTimeView;
        TextView playedView;
        TextView tryingReadView;
    }

}
