/*
 * NumberPicker restyled through reflection on the framework's private fields. The constructor
 * replaces the selection divider with a flat color drawable of a given thickness, and recolors the
 * private wheel paint and the input text. Every addView overload also sets any EditText child to
 * 16 sp text, so the input field gets that size whichever overload adds it.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ixdelin.mobile.module.common.R;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultStyle();
    }

    private void applyDefaultStyle(){
        setDividerStyle(getResources().getColor(R.color.r_color_divider_module), 1);
        setWheelColor(getResources().getColor(R.color.black));
    }

    /**
     * Scans NumberPicker's declared fields by name. The loop returns as soon as the divider height
     * field is handled, so the divider drawable is replaced only if its field comes earlier in the
     * array.
     */
    private void setDividerStyle(int color, int thicknessPx) {

        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Failures are printed and skipped, which leaves the framework's default
                    // divider in place.
                    pf.set(this, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, thicknessPx);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Returns true after recoloring both the private wheel paint and the first EditText child.
     * Returns false when there is no EditText child or every reflective attempt throws.
     */
    public boolean setWheelColor(int color){
        int count = getChildCount();

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);

            if (child instanceof EditText) {

                try {
                    java.lang.reflect.Field selectorWheelPaintField = NumberPicker.class
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);

                    ((Paint) selectorWheelPaintField.get(this)).setColor(color);

                    ((EditText) child).setTextColor(color);


                    invalidate();

                    return true;
                }

                catch (Exception e) {

                }
            }
        }

        return false;
    }

    /**
     * Each overload lets the superclass add the child first and then applies the text size, so the
     * child is already attached when it is restyled.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        applyEditTextSize(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        applyEditTextSize(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyEditTextSize(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        applyEditTextSize(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyEditTextSize(child);
    }

    public void applyEditTextSize(View view){
        // setTextSize(float) uses scaled pixels, so 16 follows the user's font scale.
        if(view instanceof EditText){
            ((EditText)view).setTextSize(16);
        }
    }
}
