/*
 * Binds Chapter items into rows through the BaseQuickAdapter library, setting title, view count,
 * duration, a trial label and a title color for each row. Saved progress records for the product
 * are loaded once in the constructor and affect only the title color, and only in trial mode. The
 * two setters change state read during binding, so rows already on screen keep their look until
 * they rebind; the current chapter id must be set to a non-null value before any row binds,
 * because binding calls equals on it.
 */
package com.ixdelin.mobile.module.business.adapters.knowledge;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;

import java.util.HashMap;
import java.util.List;

public class MusicListAdapter extends BaseQuickAdapter {
    private HashMap<String, ChapterEntity> chapterEntities = new HashMap<>();
    private boolean trialMode;
    private String currentChapterId;

    public void setTrialMode(boolean trialMode) {
        this.trialMode = trialMode;
    }

    public void setCurrentChapterId(String currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public MusicListAdapter(int layoutResId, List<Chapter> data, String productId) {
        super(layoutResId, data);
        chapterEntities = DaoManagerHelper.getManager().queryChapterByProductId(productId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Casts each raw item to Chapter, so the data list must hold only Chapter objects.
        bindChapter(helper, (Chapter) item);
    }

    protected void bindChapter(BaseViewHolder holder, final Chapter chapter) {
        holder.getAdapterPosition();
        holder.setText(R.id.chapter_inner_title, chapter.getChapterTitle());
        // mm:ss, both parts padded to two digits
        String duration = (chapter.getDuration() / 60 >= 10 ? String.valueOf(chapter.getDuration() / 60)
                : "0".concat(String.valueOf(chapter.getDuration() / 60))).concat(":")
                .concat(chapter.getDuration() % 60 >= 10 ? String.valueOf(chapter.getDuration() % 60)
                : "0".concat(String.valueOf(chapter.getDuration() % 60)));
        holder.setText(R.id.read_count, String.valueOf(chapter.getWatchNum()));
        holder.setText(R.id.read_time, duration);
        holder.setGone(R.id.read_time, true);
        // Registers the row layout as a child-click target, so taps arrive through the library's
        // item child click listener.
        holder.addOnClickListener(R.id.layout_chapter_inner_item);
        if (chapter.isTryingToRead() && !trialMode) {
            holder.setGone(R.id.trying_read, true);
            holder.setText(R.id.trying_read, R.string.try_listen);
        } else {
            holder.setGone(R.id.trying_read, false);
        }
        // Title color precedence: the current chapter gets the highlight color, otherwise a
        // trial-mode chapter with a saved progress record gets the assist color, and any other
        // chapter gets the major color.
        if (currentChapterId.equals(chapter.getId())) {
            holder.setTextColor(R.id.chapter_inner_title,
                    mContext.getResources().getColor(R.color.text_color_high_light));
        } else if (trialMode && chapterEntities.get(chapter.getId()) != null) {
            holder.setTextColor(R.id.chapter_inner_title,
                    mContext.getResources().getColor(R.color.r_color_assist_3));
        } else {
            holder.setTextColor(R.id.chapter_inner_title,
                    mContext.getResources().getColor(R.color.r_color_major));
        }
    }
}
