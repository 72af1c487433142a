/*
 * Shows a pair of arrow icons that mark a sort direction; they are inflated from a layout into
 * this LinearLayoutCompat. Each public method rebuilds and tints both arrow drawables, so the last
 * call decides the state: both arrows in the major color, or one in the highlight color and the
 * other in the major color. The two image views are looked up once at construction and reused by
 * every call.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.R;

public class ArrowSortView extends LinearLayoutCompat {

    private ImageView downArrow;
    private ImageView upArrow;
    private LinearLayout arrowLayout;

    public ArrowSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        // Inflated with a null root and then added explicitly, so the layout's own root
        // LinearLayout becomes the single child of this view.
        arrowLayout =(LinearLayout) inflate(context, R.layout.mcommon_view_arrow_sort,null);
        addView(arrowLayout);
        upArrow=(ImageView)arrowLayout.findViewById(R.id.iv_1);
        downArrow =(ImageView)arrowLayout.findViewById(R.id.iv_2);
        applyDefaultColors();
    }

    public void applyDefaultColors(){
        // mutate() gives this view its own drawable state, so the color filter does not tint other
        // users of the same drawable resource.
        Drawable upDrawable=getResources().getDrawable(R.drawable.ic_list_top).mutate();
        // SRC_ATOP paints the color only over the icon's drawn pixels, which keeps its shape and
        // transparent areas.
        upDrawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        Drawable downDrawable=getResources().getDrawable(R.drawable.ic_list_down).mutate();
        downDrawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        upArrow.setImageDrawable(upDrawable);
        downArrow.setImageDrawable(downDrawable);
    }

    public void highlightUpArrow(){
        Drawable upDrawable=getResources().getDrawable(R.drawable.ic_list_top).mutate();
        upDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        Drawable  downDrawable=getResources().getDrawable(R.drawable.ic_list_down).mutate();
        downDrawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        upArrow.setImageDrawable(upDrawable);
        downArrow.setImageDrawable(downDrawable);
    }

    public void highlightDownArrow(){
        Drawable upDrawable=getResources().getDrawable(R.drawable.ic_list_top).mutate();
        upDrawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        Drawable  downDrawable=getResources().getDrawable(R.drawable.ic_list_down).mutate();
        downDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        upArrow.setImageDrawable(upDrawable);
        downArrow.setImageDrawable(downDrawable);
    }

}
