/*
 * A vertical index strip of '#' and A to Z for jumping through a ListView. Each letter gets a
 * fixed row of textSize plus 3 dp. Touching shows the letter under the finger in the hint
 * TextView, and lifting scrolls the list to that section through the SectionIndexer wrapped in its
 * HeaderViewListAdapter. setListView and setTextView must be called before the first touch.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class SideBar extends View {
    private char[] letters;
    private Paint paint;
    private ListView listView;
    private SectionIndexer indexer = null;
    private TextView hintView;
    /**
     * 每个字母所占的高度
     */
    private int itemHeight = PriceFormatter.dpToPx(getContext(), 15);
    /**
     * Taken from the layout as a plain number of dp; both the text size and the row height are
     * derived from it.
     */
    private int textSize = 12;

    private int backgroundRes = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SideBar);
        textSize = a.getInteger(R.styleable.SideBar_sidebar_text_size, 12);
        backgroundRes = a.getResourceId(R.styleable.SideBar_sidebar_background, -1);
        a.recycle();
        // The row height is recomputed from the configured size; for example, textSize 12 gives 15
        // dp rows, the same as the field's default.
        itemHeight = PriceFormatter.dpToPx(getContext(), textSize + 3);
        // Set again here because initPaint ran before the attribute was read and used the default
        // of 12.
        paint.setTextSize(PriceFormatter.dpToPx(getContext(), textSize));
    }

    private void initPaint() {
        letters = new char[]{'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.text_color_gray));
        paint.setTextSize(PriceFormatter.dpToPx(getContext(), textSize));
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(font);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int y = (int) event.getY();
        // The touch is mapped to a row by integer division and clamped to the first or last
        // letter. For example, with 45 px rows y=100 gives index 2, 'B', and a drag below the
        // strip picks 'Z'.
        int idx = y / itemHeight;
        if (idx >= letters.length) {
            idx = letters.length-1;
        } else if (idx < 0) {
            idx = 0;
        }
        // Down and move only update the hint; any other action, such as up or cancel, performs the
        // jump and hides the hint.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("" + letters[idx]);
        } else {
            // The indexer is looked up once and then cached; the cast needs the list's adapter to
            // be a HeaderViewListAdapter that wraps a SectionIndexer.
            if (indexer == null && listView.getAdapter() != null) {
                indexer = (SectionIndexer) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
            if (indexer != null) {
                // The letter is passed as its char code for the section. A result of -1 returns
                // before the jump and before the hint is hidden.
                int position = indexer.getPositionForSection(letters[idx]);
                if (position == -1) {
                    return true;
                }
                listView.setSelection(position);
            }
            hintView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float widthCenter = getMeasuredWidth()/2;
        for (int i = 0; i < letters.length; i++) {
            // Each baseline sits at the bottom of its row, so row i ends at (i+1)*itemHeight,
            // matching the division used to map touches.
            canvas.drawText(String.valueOf(letters[i]), widthCenter, itemHeight + (i * itemHeight), paint);
        }
        if(backgroundRes != -1) setBackgroundResource(backgroundRes);
        super.onDraw(canvas);
    }
}
