/*
 * Frame layout that measures its children normally, then overrides its own height with its
 * measured width so it always lays out as a square.
 */
package com.ixdelin.mobile.module.common.multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

  public SquareFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Width wins even when the parent offered a different height.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
