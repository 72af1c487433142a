package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * The NestedScrollView that scroll views of this app extend. It holds the scroller the view
 * flings with as its own field mScroller, where subclasses look it up.
 */
public class NestedScrollBase extends NestedScrollView {
    private OverScroller mScroller;

    public NestedScrollBase(Context context) {
        this(context, null);
    }

    public NestedScrollBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            Field field = NestedScrollView.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            mScroller = (OverScroller) field.get(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            mScroller = null;
        }
    }
}
