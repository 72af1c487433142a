/*
 * Adds bold type for the selected tab on top of the colour blending of its parent, switching the
 * typeface only on selection and deselection, not while scrolling.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.content.Context;
import android.graphics.Typeface;

/** A colour-blending title whose text is bold while its page is selected. */
public class ColorTransitionTitleView2 extends ColorTransitionTitleView {

    public ColorTransitionTitleView2(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The super call sets the selected colour first; the typeface is then changed on top of
        // it.
        super.onSelected(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
