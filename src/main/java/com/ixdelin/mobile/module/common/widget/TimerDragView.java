/*
 * Lets the user drag a text view around inside its parent. A move of more than 10 pixels from the
 * touch-down point repositions the view through layout(), with the new edges clamped so the view
 * stays within the parent. The layout() and onLayout() overrides accept the first layout pass, and
 * after that only passes made while a drag is under way, so the view keeps the place where it was
 * dropped. The drag size comes from onMeasure, and the dragging flag is set by onTouchEvent and
 * read by both layout overrides.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class TimerDragView extends AppCompatTextView {

    private boolean dragging = false;//是否拖动
    private int viewWidth;//控件宽
    private int viewHeight;//控件高
    private int parentWidth;//父控件宽
    private int parentHeight;//父控件高
    private float touchStartX;//触摸位置
    private float touchStartY;//触摸位置

    /**
     * Bottom edge from the last accepted layout; 0 means no layout has been accepted yet, which
     * lets the first pass through.
     */
    private int lastBottom = 0;
    private Context context;

    public TimerDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Sizes are captured once, on the first measure that yields a square size; drag bounds
        // stay at 0 until then. The parent's size is read here and read again on each drag move,
        // once the parent has been laid out.
        if (viewWidth == 0 && width == height) {
            viewWidth = width;
            viewHeight = height;
            ViewGroup viewGroup = (ViewGroup) getParent();
            parentWidth = viewGroup.getWidth();
            parentHeight = viewGroup.getHeight();
        }
        //计算view宽高
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first layout and layouts during a drag reach the superclass, so a relayout of
        // the parent does not move the view back.
        if (lastBottom == 0 ||dragging) {
            lastBottom = bottom;
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Same gate as onLayout: the first layout places the view, and later ones pass only while
        // dragging, which includes the call made from onTouchEvent.
        if (lastBottom==0 || dragging)
            super.layout(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still gets every event, so the text view's own touch handling runs.
        // Returning true while enabled keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    //手指放到屏幕时触发
                    touchStartX = event.getX();//触摸位置
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //手指在屏幕上滑动时触发
                    float moveX = event.getX();
                    float moveY = event.getY();
                    //移动距离
                    float xDistance = moveX - touchStartX;
                    float yDistance = moveY - touchStartY;
                    //如果移动距离不大于10则不算是拖动
                    if (Math.abs(xDistance) > 10 || Math.abs(yDistance) > 10) {
                        dragging = true;
                        ViewGroup parent = (ViewGroup) getParent();
                        parentWidth = parent.getWidth();
                        parentHeight = parent.getHeight();
                        //移动布局
                        int l = (int) (getLeft() + xDistance);
                        int r = l + viewWidth;
                        int t = (int) (getTop() + yDistance);
                        int b = t + viewHeight;
                        //左右不能出界
                        if (l < 0) {
                            l = 0;
                            r = l + viewWidth;
                        } else if (r > parentWidth) {
                            r = parentWidth;
                            l = r - viewWidth;
                        }
                        //上下不能出界
                        if (t < 0) {
                            t = 0;
                            b = t + viewHeight;
                        } else if (b > parentHeight) {
                            b = parentHeight;
                            t = b - viewHeight;
                        }
                        layout(l, t, r, b);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //手指离开屏幕时触发
                    dragging = false;
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }
}
