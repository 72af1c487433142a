/*
 * Inflates a text and a toggle into a vertical layout and keeps one flag, expanded. apply() sets
 * the line limit from the flag, shows the toggle only when there is more to show or something to
 * fold, and sets its label. setText always starts folded and runs apply() twice: once now and once
 * after the new text has had a chance to be laid out.
 */
package com.ixdelin.mobile.module.cms.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;

/**
 * A text shown in a few lines at first; a tap on the toggle below shows all of it, another tap
 * folds it again. The toggle only shows when the text is longer than the folded lines.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 3;

    private final TextView textView;
    private final TextView toggleView;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.mcms_view_expandable_text, this);
        textView = (TextView) findViewById(R.id.expandable_text);
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                apply();
            }
        });
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        expanded = false;
        // The whole view is hidden for null or empty text, so no empty toggle shows.
        setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        // The line count depends on the text's layout, which may not reflect the new text yet, so
        // apply() runs again from the view's message queue.
        textView.post(new Runnable() {
            @Override
            public void run() {
                apply();
            }
        });
        apply();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    private void apply() {
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        boolean longer = textView.getLineCount() > COLLAPSED_LINES;
        // When expanded, the toggle stays visible so the text can be folded. When folded, it shows
        // only above three lines: five lines show it with the expand label, two lines hide it.
        toggleView.setVisibility(longer || expanded ? VISIBLE : GONE);
        toggleView.setText(expanded ? R.string.mcms_text_collapse : R.string.mcms_text_expand);
    }
}
