/*
 * A bottom sheet that lists a product's chapters as plain text rows in a scrolling column. The
 * setters return the dialog so they can be chained before show. show opens the sheet at once and
 * fills the rows when the chapter request answers. A row counts as current when its id equals the
 * given chapter id or, with no chapter id set, when its index equals the selected index. A tap
 * passes that row's chapter to the listener, if there is one, and then dismisses the sheet.
 */
package com.ixdelin.mobile.module.business.fragments.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

/**
 * A bottom sheet with the chapters of a course; the current one is highlighted and a tap hands
 * the chapter to the listener and closes the sheet.
 */
public class ChapterListDialog extends BottomSheetDialog {
    /**
     * The rows are rebuilt into this column on each answer; it is the only child of the scroll
     * view set as content.
     */
    private final LinearLayout list;
    /**
     * Used only while chapterId is null. It defaults to 0, so with neither setter called the first
     * row is highlighted.
     */
    private int selectedIndex;
    /**
     * When set, this decides the highlight and selectedIndex is ignored.
     */
    private String chapterId;
    private String productId;
    private OnChapterSelectedListener listener;
    private boolean audioMode;

    public interface OnChapterSelectedListener {
        void onChapterSelected(Chapter chapter);
    }

    public ChapterListDialog(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);
    }

    public ChapterListDialog setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    public ChapterListDialog setChapterId(String chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    /**
     * Must be set before show, because show reads it when it sends the request.
     */
    public ChapterListDialog setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public ChapterListDialog setOnChapterSelectedListener(OnChapterSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Marks the sheet as opened from the audio page.
     */
    public ChapterListDialog setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
        return this;
    }

    @Override
    public void show() {
        // The sheet appears before the rows arrive and stays empty until the answer comes.
        super.show();
        BusinessApi.getInstance().findChapters(productId, 0, 100, new ResponseHandler.ResultCallback<ProductChapters>() {
            @Override
            public void onSuccess(ProductChapters result) {
                // Cleared before the null check, so an answer without results, or a later show,
                // leaves no stale or duplicate rows.
                list.removeAllViews();
                if (result == null || result.getResults() == null) {
                    return;
                }
                for (int i = 0; i < result.getResults().size(); i++) {
                    final Chapter chapter = result.getResults().get(i);
                    TextView row = new TextView(getContext());
                    // These padding values are raw pixels, not dp.
                    row.setPadding(32, 24, 32, 24);
                    row.setText(chapter.getChapterTitle());
                    // Example: with no chapter id and a selected index of 2, only the third row is
                    // highlighted; with a chapter id set, only the row with that id is
                    // highlighted, whatever its index.
                    boolean current = chapter.getId().equals(chapterId) || (chapterId == null && i == selectedIndex);
                    row.setTextColor(getContext().getResources().getColor(current ? R.color.text_color_high_light : R.color.r_color_major));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onChapterSelected(chapter);
                            }
                            // Runs even without a listener, so a tap always closes the sheet.
                            dismiss();
                        }
                    });
                    list.addView(row);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
