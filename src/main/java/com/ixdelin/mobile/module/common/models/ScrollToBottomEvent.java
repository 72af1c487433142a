/*
 * Carries one int that is fixed at construction and has no setter. It is read back through
 * getmCurrentFragment.
 */
package com.ixdelin.mobile.module.common.models;

public class ScrollToBottomEvent {
    private int mCurrentFragment;

    public ScrollToBottomEvent(int currentFragment) {
        this.mCurrentFragment = currentFragment;
    }

    public int getmCurrentFragment() {
        return mCurrentFragment;
    }
}
