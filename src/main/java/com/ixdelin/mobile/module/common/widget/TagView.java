/*
 * TextView that shows a list of tags as one spannable line: setTags appends each non-empty tag
 * text, with the separator between tags, and covers each tag's characters with a TagSpan. Being a
 * ReplacementSpan, TagSpan reserves the text width plus padding and stroke on both sides, then
 * draws a rounded outline in the tag's colour and the text inside it in the paint's own colour.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/** A line of tags, each drawn in a rounded frame of its own colour, with a separator between. */
public class TagView extends TextView {

    public static class Tag {
        private final String text;
        private final int color;

        public Tag(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public int getColor() {
            return color;
        }
    }

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTags(List<Tag> tags, String separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            // Null or empty tags are skipped entirely, adding neither text nor separator.
            if (tag.getText() == null || tag.getText().isEmpty()) continue;
            // The separator goes only between two kept tags, never before the first, and stays
            // plain text outside any span.
            if (builder.length() > 0 && separator != null) builder.append(separator);
            int start = builder.length();
            builder.append(tag.getText());
            builder.setSpan(new TagSpan(tag.getColor(), density), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    private static class TagSpan extends ReplacementSpan {
        private final int color;
        private final float padding;
        private final float radius;
        private final float stroke;

        /**
         * Sizes are dp scaled by density: 4 dp padding, 3 dp corner radius, 1 dp stroke; at
         * density 2 that is 8, 6 and 2 pixels.
         */
        TagSpan(int color, float density) {
            this.color = color;
            this.padding = 4 * density;
            this.radius = 3 * density;
            this.stroke = density;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // At density 2 with text 50 px wide: 50 + 16 + 4 = 70 px reserved.
            return (int) (paint.measureText(text, start, end) + 2 * padding + 2 * stroke);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            float width = paint.measureText(text, start, end);
            // The paint also draws the rest of the text, so its style, colour and stroke width are
            // saved here and restored after the outline.
            Paint.Style style = paint.getStyle();
            int textColor = paint.getColor();
            float oldStroke = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(color);
            // The outline is inset by half a stroke so the line stays inside the reserved width:
            // its right edge at width + 2 padding + 1.5 stroke plus half a stroke ends exactly at
            // the size.
            RectF rect = new RectF(x + stroke / 2, top + stroke / 2, x + width + 2 * padding + stroke * 1.5f, bottom - stroke / 2);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setStyle(style);
            paint.setStrokeWidth(oldStroke);
            paint.setColor(textColor);
            // The text starts after the stroke and left padding, on the line's baseline y.
            canvas.drawText(text, start, end, x + padding + stroke, y, paint);
        }
    }
}
