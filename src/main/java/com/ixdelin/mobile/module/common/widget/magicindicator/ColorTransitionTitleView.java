/*
 * Blends a tab title's text colour between its normal and selected colours in step with how far
 * its page has been scrolled out or in.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.animation.ArgbEvaluator;
import android.content.Context;

import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/** A title whose colour blends from normal to selected as its page scrolls in, and back. */
public class ColorTransitionTitleView extends SimplePagerTitleView {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ColorTransitionTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // leavePercent 0 keeps the selected colour and 1 reaches the normal one; at 0.25 the text
        // is three quarters selected colour.
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // The mirror of onLeave: enterPercent 0 gives the normal colour and 1 the selected one.
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
