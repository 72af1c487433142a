/*
 * Image view that lets the normal measure pass run, then forces its height to equal its measured
 * width, so it always lays out square.
 */
package com.ixdelin.mobile.module.common.multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Squared ImageView
 */

class SquaredImageView extends ImageView {

  public SquaredImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The height spec passed in is ignored here.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
