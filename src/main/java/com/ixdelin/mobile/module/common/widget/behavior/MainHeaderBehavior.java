/*
 * Slides a header by translationY while nested content scrolls beneath it, and on finger lift
 * animates it to the nearer resting point. The resting points are 0 and the dimension from
 * getMinTranslation. The header's response depends on the scroll target: a NestedScrollLayout
 * always drives it at half speed, a RecyclerView drives it only while item 0 is fully visible, and
 * a NestedScrollBase drives it at full speed down to minus its height. layoutChild stores the
 * parent and header as weak references and creates the OverScroller when no context was given. A
 * layout pass must run before any settle animation. When an animation ends, state records whether
 * the header rests at the minimum translation.
 */
package com.ixdelin.mobile.module.common.widget.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.widget.NestedScrollBase;
import com.ixdelin.mobile.module.common.widget.behavior.source.ViewOffsetBehavior;

import java.lang.ref.WeakReference;

/**
 * Header behavior that moves the header by its translation while nested content scrolls.
 */
public class MainHeaderBehavior extends ViewOffsetBehavior<View> {

    public interface HeaderStateListener {
        void onExpanded();

        void onCollapsed();
    }

    private Context context;

    private WeakReference<CoordinatorLayout> parentRef;

    private WeakReference<View> headerRef;

    private OverScroller scroller;

    private SettleRunnable settleRunnable;

    private HeaderStateListener listener;

    /**
     * 1 when the last settle ended with the header exactly at getMinTranslation, 0 otherwise; it
     * changes only through updateState.
     */
    private int state = 0;

    /**
     * First completely visible RecyclerView position seen at the previous pre-scroll; -1 means no
     * earlier value, so the next comparison cannot flag reachedTop.
     */
    private int lastFirstVisible = -1;

    /**
     * reachedLimit is set when a drag gets clamped at the limit; reachedTop is set when the list
     * comes back to item 0 from a later item. ACTION_DOWN clears both.
     */
    private boolean reachedLimit, reachedTop;

    /**
     * When true, new nested scrolls are refused while the header is open.
     */
    private boolean collapseEnabled = false;

    /**
     * Default constructor for instantiating MainHeaderBehavior.
     */
    public MainHeaderBehavior() {
        initScroller();
    }

    /**
     * Default constructor for inflating MainHeaderBehavior from layout.
     *
     * @param context The {@link Context}.
     * @param attrs   The {@link AttributeSet}.
     */
    public MainHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScroller();
    }

    /**
     * The no-argument constructor has no context yet, so in that case the scroller is created
     * later in layoutChild.
     */
    private void initScroller() {
        if (context != null) {
            scroller = new OverScroller(context);
        }
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        super.layoutChild(parent, child, layoutDirection);
        if (context == null) {
            context = parent.getContext();
            initScroller();
        }
        parentRef = new WeakReference<>(parent);
        headerRef = new WeakReference<>(child);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        if (collapseEnabled) {
            // The bitwise test also accepts flags that combine vertical with horizontal.
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && !isOpen();
        } else {
            return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        // The fling is consumed, so the content does not fling, unless the header is open.
        lastFirstVisible = -1;
        return !isOpen();
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reachedTop = reachedLimit = false;
                break;
            case MotionEvent.ACTION_UP:
                settle(child);
                break;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // For NestedScrollLayout and RecyclerView the header moves half the finger distance. For
        // example, dy 40 moves it 20 px, yet all 40 are reported as consumed.
        float factor = 2.f;
        if (target instanceof NestedScrollLayout) {
            float newY = child.getTranslationY() - dy / factor;
            // Keeps the translation between getMinTranslation() and 0.
            if (newY < getMinTranslation()) {
                newY = getMinTranslation();
            } else if (newY > 0) {
                newY = 0;
            }
            child.setTranslationY(newY);
            consumed[1] = dy;
        } else if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The cast assumes the RecyclerView uses a LinearLayoutManager or a subclass.
            int currentFirstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentFirstVisible == 0 && currentFirstVisible < lastFirstVisible) {
                reachedTop = true;
            }
            // The header moves only while item 0 is fully shown, so the list scrolls normally when
            // scrolled away from its start.
            if (currentFirstVisible == 0 && isDragAllowed(child, dy / factor)) {
                float newY = child.getTranslationY() - dy / factor;
                if (newY < getMinTranslation()) {
                    newY = getMinTranslation();
                    reachedLimit = true;
                } else if (newY > 0) {
                    newY = 0;
                }
                child.setTranslationY(newY);
                consumed[1] = dy;
            }
            lastFirstVisible = currentFirstVisible;
        } else if (target instanceof NestedScrollBase) {
            // This target uses the full dy with no factor, and it clamps at minus the header
            // height rather than at getMinTranslation.
            if (isDragAllowed(child, dy)) {
                float newY = child.getTranslationY() - dy;
                if (newY < -child.getHeight()) {
                    newY = -child.getHeight();
                    reachedLimit = true;
                } else if (newY > 0) {
                    newY = 0;
                }
                child.setTranslationY(newY);
                consumed[1] = dy;
            }
        }
    }

    /**
     * Allows a drag in three cases: content moves up while the header is above its minimum; the
     * header sits at the minimum after being clamped in this gesture; or content moves down before
     * the list has returned to its top in this gesture.
     */
    private boolean isDragAllowed(View child, float dy) {
        return (dy > 0 && child.getTranslationY() > getMinTranslation())
                || (child.getTranslationY() == getMinTranslation() && reachedLimit)
                || (dy < 0 && !reachedTop);
    }

    /**
     * The dimension is read on every call and needs a context, which is set by the constructor or
     * by layoutChild.
     */
    private int getMinTranslation() {
        Resources resources = context.getResources();
        return resources.getDimensionPixelOffset(R.dimen.header_offset_level_offset);
    }

    private void settle(View child) {
        if (settleRunnable != null) {
            child.removeCallbacks(settleRunnable);
            settleRunnable = null;
        }
        // The cut is halfway to the minimum. With a minimum of -200, a translation of -150 (below
        // -100) animates to the offset, while -50 animates to 0.
        if (child.getTranslationY() < getMinTranslation() / 2.f) {
            animateToOffset(300);
        } else {
            animateToTop(300);
        }
    }

    private void updateState(View child) {
        setState(isAtOffset(child) ? 1 : 0);
    }

    private boolean isAtOffset(View child) {
        // Exact float equality works because the animation writes integer getCurrY values, ending
        // on the integer target.
        return child.getTranslationY() == getMinTranslation();
    }

    public boolean isOpen() {
        return state == 1;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener == null) {
                return;
            }
            if (state == 0) {
                listener.onCollapsed();
            } else {
                listener.onExpanded();
            }
        }
    }

    /**
     * The start is truncated to an int, and the delta runs from there to the minimum over the
     * given milliseconds.
     */
    private void animateToOffset(int duration) {
        View header = headerRef.get();
        int initialOffset = (int) header.getTranslationY();
        int offsetDelta = getMinTranslation() - initialOffset;
        scroller.startScroll(0, initialOffset, 0, offsetDelta, duration);
        continueScroll();
    }

    private void animateToTop(int duration) {
        View header = headerRef.get();
        float initialOffset = header.getTranslationY();
        scroller.startScroll(0, (int) initialOffset, 0, (int) -initialOffset, duration);
        continueScroll();
    }

    /**
     * The first computeScrollOffset call tells whether the animation still has frames. If it does,
     * a frame runnable is posted; if not, the state is updated at once.
     */
    private void continueScroll() {
        if (scroller.computeScrollOffset()) {
            settleRunnable = new SettleRunnable(parentRef.get(), headerRef.get());
            ViewCompat.postOnAnimation(headerRef.get(), settleRunnable);
        } else {
            updateState(headerRef.get());
        }
    }

    /**
     * A {@link Runnable} to animate sliding.
     */
    private class SettleRunnable implements Runnable {

        private final CoordinatorLayout parent;

        private final View target;

        SettleRunnable(CoordinatorLayout parent, View target) {
            this.parent = parent;
            this.target = target;
        }

        @Override
        public void run() {
            // Each frame copies the scroller's current Y into the translation and reposts itself;
            // once the scroller finishes, it records the final state.
            if (target != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    target.setTranslationY(scroller.getCurrY());
                    ViewCompat.postOnAnimation(target, this);
                } else {
                    updateState(target);
                }
            }
        }
    }
}
