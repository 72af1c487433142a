/*
 * Vertical panel that watches the window's visible frame to detect the soft keyboard and track its
 * height. A global layout listener compares the visible bottom with a baseline taken on the first
 * layout pass. It records the keyboard height, hides this panel when the keyboard appears, and
 * reports changes to an optional KeyboardListener. setVisibility(boolean) either shows the panel
 * at the last known keyboard height or collapses it to zero height, so the panel can take the
 * keyboard's place.
 */
package com.ixdelin.mobile.module.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class EmojiLayout extends LinearLayout {

    public interface KeyboardListener {
        void onKeyboardShown(int currentHeight);
        void onKeyboardHidden();
    }
    private Context context;
    /**
     * Starts from DensityUtils and is replaced by each newly measured keyboard height;
     * setVisibility(true) sizes the panel with it.
     */
    protected int keyboardHeight = 0;
    /**
     * -1 marks that no layout pass has been seen yet, so the first pass only records a value.
     */
    private int previousHeightDiff = -1;
    private int heightDiff = -1;
    protected int maxBottom = 0;
    protected boolean keyboardShown = false;


    private KeyboardListener keyboardListener;

    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        // get current soft keyboard height
        keyboardHeight = DensityUtils.getKeyboardHeight(this.context);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of the area of the window that is still visible.
                ((Activity) EmojiLayout.this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // The first visible bottom becomes the baseline for all later passes.
                if(maxBottom == 0) {
                    maxBottom = r.bottom;
                }
                // For example, a baseline of 1920 and a visible bottom of 1100 give a heightDiff
                // of 820, which is read as the keyboard's height.
                heightDiff = maxBottom - r.bottom;

                // Reacts only when the difference has changed since the previous pass, so repeated
                // layouts with the keyboard open do nothing.
                if (previousHeightDiff != -1 && heightDiff != previousHeightDiff) {
                    if (heightDiff > 0) {
                        keyboardShown = true;
                        if(heightDiff != keyboardHeight) {
                            keyboardHeight = heightDiff;
                            // Report the new keyboard height
                            if(keyboardListener != null && keyboardShown){
                                keyboardListener.onKeyboardShown(keyboardHeight);
                            }
                        }
                        // Hide the emoji panel once the soft keyboard is shown
                        if (getVisibility() == VISIBLE) {
                            setVisibility(false);
                        }

                    } else {
                        keyboardShown = false;
                        // Soft keyboard hidden while the emoji panel is gone
                        if (keyboardListener != null && getVisibility() == GONE) {
                            keyboardListener.onKeyboardHidden();
                        }
                    }
                }
                previousHeightDiff = heightDiff;
            }
        });

    }


    public boolean isKeyboardShown(){
        return keyboardShown;
    }

    public int getCurrentHeight(){
        return keyboardHeight;
    }

    public void setVisibility(boolean show){
        // Requires the parent's layout params to be LinearLayout.LayoutParams; the height set here
        // is applied through setLayoutParams at the end.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if(show){
            setVisibility(View.VISIBLE);
            params.height = keyboardHeight;
            if(keyboardListener != null && keyboardShown){
                keyboardListener.onKeyboardShown(params.height);
            }
        }
        else{
            setVisibility(View.GONE);
            params.height = 0;
            if(keyboardListener != null && !keyboardShown){
                keyboardListener.onKeyboardHidden();
            }
        }
        setLayoutParams(params);
    }

    public void setOnKeyBoardListener(KeyboardListener listener){
        this.keyboardListener = listener;
    }

}
