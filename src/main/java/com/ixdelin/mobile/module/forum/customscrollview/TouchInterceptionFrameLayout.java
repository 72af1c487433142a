/*
 * Lets a listener take a vertical drag away from this layout's children. onInterceptTouchEvent
 * records the down point and, on each move, asks shouldInterceptMove with the distance from that
 * point. Once it answers true, the framework routes the rest of the gesture to onTouchEvent, which
 * turns each move into an onMove call carrying the change in Y since the previous event and ends
 * the gesture with onUp. Without a listener the layout acts as a plain FrameLayout.
 */
package com.ixdelin.mobile.module.forum.customscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can take over a vertical drag from its children: on each move it asks its
 * listener whether to take the gesture, and once taken hands it the moves (dx, dy since the last
 * one) and the end of the touch.
 */
public class TouchInterceptionFrameLayout extends FrameLayout {

    public interface ScrollInterceptionListener {
        boolean shouldInterceptMove(MotionEvent e, boolean moving, float diffX, float diffY);

        void onDown(MotionEvent e);

        void onMove(MotionEvent e, float dx, float dy);

        void onUp(MotionEvent e);
    }

    private ScrollInterceptionListener listener;
    /**
     * Raw screen coordinates of the down, the origin of the diffs given to shouldInterceptMove;
     * raw values do not shift when this layout itself moves.
     */
    private float downX;
    private float downY;
    /**
     * Raw Y of the previous handled event, the base for each onMove dy.
     */
    private float lastY;
    private boolean intercepting;

    public TouchInterceptionFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollInterceptionListener(ScrollInterceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                // lastY stays at the down point until onTouchEvent takes over, so the first onMove
                // covers the whole distance from the down: a down at 500 and the next handled move
                // at 440 give dy -60.
                downY = lastY = ev.getRawY();
                intercepting = false;
                listener.onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // moving is always true here, and the diffs run from the down point: a down at y
                // 500 and a move at 470 give diffY -30.
                intercepting = listener.shouldInterceptMove(ev, true, ev.getRawX() - downX, ev.getRawY() - downY);
                break;
            default:
                break;
        }
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on a down keeps the rest of the gesture coming to this layout.
                lastY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // dx is always 0, so only vertical movement is passed on.
                listener.onMove(ev, 0, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture starts without interception, as the down also
                // ensures.
                intercepting = false;
                listener.onUp(ev);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
