/*
 * Builds a row of title views and an indicator from a CommonNavigatorAdapter, then keeps them in
 * step with a pager. init rebuilds all views from the adapter, both on attach and whenever the
 * adapter reports a change. Each layout pass measures the titles into positionDataList, which is
 * handed to the indicator so it can place itself. Page events then update the indicator, recolour
 * the leaving and entering titles, and, outside adjust mode, scroll the row so the current title
 * sits at scrollPivotX.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.widget.magicindicator.IPagerNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles (scrolling when they don't fit, or sharing the width in adjust mode) with an
 * indicator drawn under them, both made by a {@link CommonNavigatorAdapter}.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Null in adjust mode, which also turns off all scrolling in scrollToSelected.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private CommonNavigatorAdapter adapter;
    /**
     * Read only in init, so a change takes effect at the next rebuild, not at once.
     */
    private boolean adjustMode;
    /**
     * A fraction used both of a title's width and of the visible width; at 0.5 the current title's
     * centre is kept at the view's centre.
     */
    private float scrollPivotX = 0.5f;
    /**
     * The page treated as selected; init clamps it into range and onPageSelected replaces it.
     */
    private int selectedIndex;
    /**
     * The same list instance is given to the indicator and refilled in place on each layout, so
     * the indicator always reads the latest bounds.
     */
    private final List<PositionData> positionDataList = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilds everything when the adapter calls notifyDataSetChanged.
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) return;
        // The old adapter is unregistered so its later changes no longer rebuild this navigator.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // Views are rebuilt even when the new adapter is null; they then come out empty.
        init();
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public float getScrollPivotX() {
        return scrollPivotX;
    }

    /**
     * Returns null before the first init, and getChildAt also gives null for an index past the
     * last title.
     */
    public IPagerTitleView getPagerTitleView(int index) {
        if (titleContainer == null) return null;
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    public IPagerIndicator getPagerIndicator() {
        return indicator;
    }

    @Override
    public void notifyDataSetChanged() {
        init();
    }

    /**
     * Zero with no adapter, so init and the page handlers loop over nothing.
     */
    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void init() {
        removeAllViews();
        positionDataList.clear();
        // The indicator container is added before the title container, so the indicator is drawn
        // beneath the titles in both layouts.
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(getContext());
        if (adjustMode) {
            scrollView = null;
            content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // In adjust mode the row is exactly the view's width and cannot scroll.
            content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The title row wraps its content, so it can be wider than the view, and the scroll
            // view lets it slide.
            content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Fill viewport stretches the content to at least the view's width when the titles are
            // narrower.
            scrollView.setFillViewport(true);
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int count = count();
        // Keeps the selection inside the new count: a selection of 4 with 3 titles becomes 2, and
        // with no titles it becomes 0.
        if (selectedIndex >= count) selectedIndex = Math.max(0, count - 1);
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                // Adjust mode gives each title weight 1 and width 0, so the titles share the width
                // equally; otherwise each takes its text width.
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, lp);
            }
        }
        // The indicator is asked for after the titles, and only an indicator that is a View is
        // shown.
        indicator = adapter == null ? null : adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Sets every title's colour state for the current selection, since new titles start with
        // no selection applied.
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getPagerTitleView(i);
            if (title == null) continue;
            if (i == selectedIndex) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        // positionDataList stays empty until the layout this triggers fills it in onLayout.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds can only be read after super has placed the children.
        if (adapter == null || titleContainer == null) return;
        preparePositionData();
        if (indicator != null) {
            indicator.onPositionDataProvide(positionDataList);
            // Snaps the indicator and the scroll to the selected title with zero offset on every
            // layout pass.
            indicator.onPageScrolled(selectedIndex, 0f, 0);
        }
        scrollToSelected(selectedIndex, 0f);
    }

    private void preparePositionData() {
        positionDataList.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = v.getLeft();
            data.top = v.getTop();
            data.right = v.getRight();
            data.bottom = v.getBottom();
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                int textWidth = (int) tv.getPaint().measureText(tv.getText().toString());
                // For a TextView the content spans the measured text, centred in the title: left
                // 100 and width 200 give centre 200, and text 80 wide gives content 160 to 240.
                int center = data.left + data.width() / 2;
                data.contentLeft = center - textWidth / 2;
                data.contentRight = data.contentLeft + textWidth;
                data.contentTop = data.top;
                data.contentBottom = data.bottom;
            } else {
                // Other views use their full bounds as content.
                data.contentLeft = data.left;
                data.contentTop = data.top;
                data.contentRight = data.right;
                data.contentBottom = data.bottom;
            }
            positionDataList.add(data);
        }
    }

    /**
     * Moves the scroll so the point at scrollPivotX across the title slides from the current title
     * to the next in step with offset.
     */
    private void scrollToSelected(int position, float offset) {
        if (scrollView == null || positionDataList.isEmpty()) return;
        // On the last title, index and next are the same, so the target stops moving.
        int index = Math.min(positionDataList.size() - 1, position);
        int next = Math.min(positionDataList.size() - 1, position + 1);
        PositionData current = positionDataList.get(index);
        PositionData following = positionDataList.get(next);
        float x = current.left + current.width() * scrollPivotX;
        float nextX = following.left + following.width() * scrollPivotX;
        // With pivot 0.5, current left 300 width 100 gives x 350, next left 400 width 120 gives
        // 460; offset 0.5 gives 405, and a 360-wide view gives a target of 405 − 180 = 225.
        float target = x + (nextX - x) * offset - scrollView.getWidth() * scrollPivotX;
        // HorizontalScrollView keeps the scroll within its range, so targets before the start or
        // past the end stop at the edges.
        scrollView.scrollTo((int) target, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) return;
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int count = count();
        // The pager reports position as the page on the left and positionOffset from 0 to 1
        // towards the next, so position + 1 is the page coming in; past the last title it is null.
        IPagerTitleView leaving = getPagerTitleView(position);
        IPagerTitleView entering = getPagerTitleView(position + 1);
        if (leaving != null) leaving.onLeave(position, count, positionOffset, true);
        // At offset 0 only the leaving title is updated; the entering one is left as it was.
        if (entering != null && positionOffset > 0) entering.onEnter(position + 1, count, positionOffset, true);
        scrollToSelected(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter == null) return;
        // Stored before the indicator and titles are updated so that a later layout keeps the same
        // selection.
        selectedIndex = position;
        if (indicator != null) indicator.onPageSelected(position);
        int count = count();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getPagerTitleView(i);
            if (title == null) continue;
            if (i == position) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        // The indicator is only snapped once position data exists; before the first layout,
        // onLayout does it instead.
        if (indicator != null && !positionDataList.isEmpty()) indicator.onPageScrolled(position, 0f, 0);
        scrollToSelected(position, 0f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (adapter != null && indicator != null) indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Attaching builds the views with the current adapter and adjust mode.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
