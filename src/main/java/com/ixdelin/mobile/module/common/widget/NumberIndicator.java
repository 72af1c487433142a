/*
 * Draws a page counter such as "3/10" as centred text on a rounded rectangle that fills the view.
 * Colours, text size and corner radius are read once from layout attributes in the constructor.
 * setIndex and setItemCount each store one number and invalidate the view, so every redraw
 * rebuilds the text from the current pair.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class NumberIndicator extends View {
    private Paint paint;
    private Rect textBounds;
    private int index;
    private int itemCount;
    private float textSize;
    private int textColor;
    private int bgColor;
    private float radius;
    private RectF rect;
    private Context context;

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberIndicator, 0, 0);
        // The fallbacks 30 and 4 apply when the layout sets nothing. radius is held in pixels; its
        // fallback of 4 is in dp.
        textSize = a.getDimension(R.styleable.NumberIndicator_textSize, 30);
        textColor = a.getColor(R.styleable.NumberIndicator_textColor, Color.WHITE);
        bgColor = a.getColor(R.styleable.NumberIndicator_bgColor, Color.GRAY);
        radius = a.getDimension(R.styleable.NumberIndicator_radius, PriceFormatter.dpToPx(context, 4));
        a.recycle();
        initDrawing();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    private void initDrawing() {
        textBounds = new Rect();
        // getWidth and getHeight are still zero while the constructor runs, so draw builds a new
        // rectangle at the real size on every pass.
        rect = new RectF(0, 0, getWidth(), getHeight());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(bgColor);
        rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The index is shown exactly as given: index 3 with itemCount 10 gives "3/10", and nothing
        // here converts a zero-based index.
        String s = index + "/" + itemCount;
        paint.getTextBounds(s, 0, s.length(), textBounds);
        float textWidth = textBounds.width();
        float textHeight = textBounds.height();
        // The glyph box is centred with a half-width shift and a baseline half its height below
        // the middle. For example, a 40x20 box in a 100x60 view starts at x 30 with its baseline
        // at y 40.
        canvas.drawText(s, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textHeight / 2, paint);
    }
}
