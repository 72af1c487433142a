/*
 * Extends Module with a needIdentify flag and its own storage for the hide-bar flag.
 */
package com.ixdelin.mobile.module.common.models;

public class CustomModule extends Module {
    private boolean isHideBar;
    private boolean needIdentify;

    /**
     * Both overrides read and write this class's own field rather than going through Module.
     */
    @Override
    public boolean isHideBar() {
        return isHideBar;
    }

    @Override
    public void setHideBar(boolean hideBar) {
        isHideBar = hideBar;
    }

    public boolean isNeedIdentify() {
        return needIdentify;
    }

    public void setNeedIdentify(boolean needIdentify) {
        this.needIdentify = needIdentify;
    }
}
