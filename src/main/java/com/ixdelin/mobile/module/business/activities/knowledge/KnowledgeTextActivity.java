/*
 * Shows a text chapter and lets the reader step to the previous or next chapter with two buttons.
 * onCreate sets the layout, runs the inherited init and fetches the chapter whose id came with the
 * intent. Each time a fetched chapter is shown, both buttons are recoloured and enabled or
 * disabled from that chapter's link objects. Before a button loads another chapter, the current
 * reading position is written to the local database through DaoManagerHelper.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;

public class KnowledgeTextActivity extends ChapterDetailActivity implements View.OnClickListener {

    private TextView prevTextView;
    private TextView nextTextView;

    private ImageView nextImageView;
    private ImageView prevImageView;

    /**
     * Id read from the launching intent; only the first fetch uses it, since later navigation
     * passes ids from the chapter links straight to fetchChapter.
     */
    private String chapterId;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init and the view lookups, since the buttons and web view this class finds
        // come from this layout.
        setContentView(R.layout.mbusiness_activity_knowledge_text);
        chapterId = getIntent().getStringExtra("intent_key_chapter_id");
        init();
        fetchChapter(chapterId);
    }

    @Override
    protected void initWebView() {
        // Runs after the parent's web view setup; only the two text views get this activity as
        // click listener, so the arrow images react to no clicks themselves.
        super.initWebView();
        prevTextView = (TextView) findViewById(R.id.tv_knowledge_article_pre);
        nextTextView = (TextView) findViewById(R.id.tv_knowledge_article_next);
        nextImageView = (ImageView) findViewById(R.id.iv_acricle_next);
        prevImageView = (ImageView) findViewById(R.id.iv_acricle_pre);
        prevTextView.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
    }

    @Override
    public void showChapter() {
        // Button state is refreshed after every chapter shown, because each chapter carries its
        // own previous and next links.
        super.showChapter();
        updatePrevState();
        updateNextState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_knowledge_article_pre) {
            // A missing link or a chapter id of 0 means there is no previous chapter, so the click
            // does nothing and no progress is saved.
            if (chapter.getPrevChapterIds() == null || chapter.getPrevChapterIds().getChapterId() == 0)
                return;
            saveProgress();
            // A non-zero knot id takes priority over the chapter id as the id to fetch; for
            // example knot 0 with chapter 42 fetches "42", while knot 7 with chapter 42 fetches
            // "7".
            if (chapter.getPrevChapterIds().getKnotId() == 0) {
                fetchChapter(String.valueOf(chapter.getPrevChapterIds().getChapterId()));
            } else {
                fetchChapter(String.valueOf(chapter.getPrevChapterIds().getKnotId()));
            }
        } else if (id == R.id.tv_knowledge_article_next) {
            // Here progress is saved before the link check, so a click with no next chapter still
            // stores the current position.
            saveProgress();
            if (chapter.getNextChapterIds() == null || chapter.getNextChapterIds().getChapterId() == 0)
                return;
            if (chapter.getNextChapterIds().getKnotId() == 0) {
                fetchChapter(String.valueOf(chapter.getNextChapterIds().getChapterId()));
            } else {
                fetchChapter(String.valueOf(chapter.getNextChapterIds().getKnotId()));
            }
        }
    }

    /**
     * A null link, or one with chapter id 0, greys out the button and disables it. Any other
     * link highlights the button and enables it.
     */
    private void updatePrevState() {
        if (chapter.getPrevChapterIds() == null || chapter.getPrevChapterIds().getChapterId() == 0) {
            prevTextView.setClickable(false);
            prevImageView.setColorFilter(getResources().getColor(R.color.im_message_time_color));
            prevTextView.setTextColor(getResources().getColor(R.color.im_message_time_color));
        } else if (chapter.getPrevChapterIds().getChapterId() != 0) {
            prevTextView.setClickable(true);
            prevImageView.setColorFilter(getResources().getColor(R.color.r_color_major));
            prevTextView.setTextColor(getResources().getColor(R.color.r_color_major));
        }
    }

    /**
     * A null link greys out and disables the next button; a link with a non-zero chapter id
     * highlights and enables it.
     */
    private void updateNextState() {
        if (chapter.getNextChapterIds() == null) {
            nextTextView.setClickable(false);
            nextTextView.setTextColor(getResources().getColor(R.color.im_message_time_color));
            nextImageView.setColorFilter(getResources().getColor(R.color.im_message_time_color));
        } else if (chapter.getNextChapterIds().getChapterId() != 0) {
            nextTextView.setClickable(true);
            nextImageView.setColorFilter(getResources().getColor(R.color.r_color_major));
            nextTextView.setTextColor(getResources().getColor(R.color.r_color_major));
        }
    }

    /**
     * 保存阅读进度
     */
    private void saveProgress() {
        // Nothing to save before a chapter has loaded.
        if (chapter == null) return;
        // Only chapters whose content types are exactly the single type 1 are recorded; a list
        // such as [1, 2] or an empty list is skipped.
        if (chapter.getContentTypes().size() != 1 || !chapter.getContentTypes().contains(1))
            return;
        // At the bottom the chapter counts as finished, stored as progress 100 with scroll offset
        // 0; otherwise the inherited scroll offset and read percentage are stored, the percentage
        // truncated, so 62.9 becomes 62.
        if (atBottom) {
            ChapterEntity chapterEntity = new ChapterEntity.Builder()
                    .setProductId(productId)
                    .setChapterId(chapter.getId())
                    .setScrollY(0)
                    .setProgress(100)
                    .setChapterType(1)
                    .create();
            DaoManagerHelper.getManager().addChapter(chapterEntity);
        } else {
            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                    .setChapterId(chapter.getId())
                    .setProductId(productId)
                    .setScrollY(scrollY)
                    .setProgress((int) readProgress)
                    .setChapterType(1)
                    .create());
        }
    }
}
