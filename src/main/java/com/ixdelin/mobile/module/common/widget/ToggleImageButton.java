/*
 * An image button that works as a checkable toggle and keeps its checked state in the view's
 * selected state, so selector drawables can show it. The initial state is read from the
 * android:checked attribute, and each click flips the state before normal click handling runs.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.ixdelin.mobile.module.common.R;

public class ToggleImageButton extends AppCompatImageButton implements Checkable {
    private OnCheckedChangeListener listener;
    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(attrs);
    }

    private void setChecked(AttributeSet attrs) {
        // Reads android:checked and defaults to unchecked; no listener can be set yet during
        // construction, so none is called.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);
        boolean checked = array.getBoolean(R.styleable.ToggleImageButton_android_checked, false);
        setChecked(checked);
        array.recycle();
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    /**
     * The listener is called on every call, even when the state does not change.
     */
    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
        if (listener!=null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public boolean performClick() {
        // Because the toggle happens before super.performClick(), click listeners already see the
        // new state.
        toggle();
        return super.performClick();
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton button, boolean checked);
    }
}
