/*
 * Button that keeps its own checked flag and exposes it as the android state_checked drawable
 * state, so selector backgrounds can show a checked look.
 */
package com.ixdelin.mobile.module.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

public class CheckableButton extends Button implements Checkable {



    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean checked = false;

    private final static int[] checkedStateSet = { android.R.attr.state_checked };



    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Re-runs onCreateDrawableState so the background switches immediately; toggle does the
        // same.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        checked = !checked;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates needs free to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }
}
