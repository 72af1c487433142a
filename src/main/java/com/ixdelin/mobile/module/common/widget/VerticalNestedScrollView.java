/*
 * A nested scroll view that takes over touches moving more vertically than horizontally, tracks
 * fling state and reports when its content is scrolled to the bottom. The constructor fetches the
 * superclass's scroller by reflection, so onScrollChanged can stop a fling early. Each scroll
 * change works out again whether the bottom is reached and calls the listener while it is.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.lang.reflect.Field;

public class VerticalNestedScrollView extends NestedScrollBase {
    private float lastX = 0;
    private float lastY = 0;
    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }
    public boolean flinging = false;
    private OverScroller scroller;
    private OnScrollToBottomListener scrollListener;
    private boolean atBottom = false;

    public void setSmartScrollChangedListener(OnScrollToBottomListener sl) {
        scrollListener = sl;
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = getOverScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean intercepted = false;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Down is passed to the superclass so it can set up its own drag tracking; down
                // itself is never intercepted here.
                super.onInterceptTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE: {
                // 纵向滑动大于横向时拦截事件
                final float xDiff = x-lastX;
                final float yDiff = y-lastY;
                if ((Math.abs(xDiff) < Math.abs(yDiff) )) {
                    intercepted = true;
                }
                break;
            }
        }

        // The last position is stored on every event, so each move is compared with the previous
        // event rather than with the down point.
        lastX = x;
        lastY = y;

        return intercepted;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);

        if (getChildCount() > 0) {
            ViewCompat.postInvalidateOnAnimation(this);

            flinging = true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // 判断Fling是否要结束
        if (flinging) {
            // A fling counts as over when a frame moves 3 pixels or less, or when the scroll sits
            // at the top or at the maximum, which is the child's height minus this view's.
            if (Math.abs(t - oldt) <= 3 || t == 0 || t == (getChildAt(0).getMeasuredHeight() - getMeasuredHeight())) {
                flinging = false;

                if (scroller != null) {
                    scroller.abortAnimation();
                }
            }
        }

        // 判断滑动距离和目标view高度
        if (getScrollY() == 0) {
            atBottom = false;
        }else{
            // Bottom is reached when the scrolled amount plus the visible content height equals
            // the child height. The listener is called on each scroll change that ends there.
            atBottom = (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight());
        }
        notifyBottomReached();
    }

    private void notifyBottomReached() {
        if (atBottom && scrollListener != null) {
            ToastUtils2.log("isScrollToBottom---"+atBottom);
            scrollListener.onScrollToBottom();
        }
    }

    // 获取ScrollView的scroller成员
    private OverScroller getOverScroller() {
        try {
            // Looks up a field named mScroller on the direct superclass of the runtime class. Any
            // failure returns null, and fling stopping is then skipped.
            Field field = getClass().getSuperclass().getDeclaredField("mScroller");
            field.setAccessible(true);
            return (OverScroller) field.get(this);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // will always scroll vertically
        return true;
    }

}
