/*
 * Describes one entry in a set of app modules. It holds a module key, the full class names of a
 * fragment and an activity as plain strings, a tag, a title, a drawable resource id, an order
 * value and display flags. Most members only store and return values. getNavTitle is the one
 * member that derives output, by combining hiddenNavTitle, navTitle and title.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import java.io.Serializable;

public class Module implements Serializable{
    private String module;
    private String fragmentClassFullName;
    private String activityClassFullName;
    private String tag;
    private String title;
    /**
     * Stored as a plain int with no check that it names a resource. It is 0 when unset.
     */
    private int drawableResID;
    /**
     * A plain int with no bounds check. Nothing in this class sorts by it.
     */
    private int order;
    private String content;
    private boolean isHideBar;
    private String navTitle;
    private boolean hiddenNavTitle;
    private boolean hiddenTitle;

    /**
     * Leaves every field at its default: strings null, ints 0, flags false. getNavTitle then
     * returns null, because navTitle is empty and title is null.
     */
    public Module() {
    }

    /**
     * The argument order differs from the field order: order comes second, before the class names.
     * content, isHideBar, navTitle and hiddenNavTitle are not parameters, so getNavTitle falls
     * back to title until setNavTitle is called.
     */
    public Module(String module, int order, String fragmentClassFullName,String activityClassFullName, String tag, String title, int drawableResID , boolean hiddenTitle) {
        this.module = module;
        this.fragmentClassFullName = fragmentClassFullName;
        this.activityClassFullName = activityClassFullName;
        this.tag = tag;
        this.title = title;
        this.drawableResID = drawableResID;
        this.order = order;
        this.hiddenTitle = hiddenTitle;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getFragmentClassFullName() {
        return fragmentClassFullName;
    }

    public void setFragmentClassFullName(String fragmentClassFullName) {
        this.fragmentClassFullName = fragmentClassFullName;
    }

    public String getActivityClassFullName() {
        return activityClassFullName;
    }

    public void setActivityClassFullName(String activityClassFullName) {
        this.activityClassFullName = activityClassFullName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHideBar() {
        return isHideBar;
    }

    public void setHideBar(boolean hideBar) {
        isHideBar = hideBar;
    }

    public boolean isHiddenTitle() {
        return hiddenTitle;
    }

    public void setHiddenTitle(boolean hiddenTitle) {
        this.hiddenTitle = hiddenTitle;
    }

    /**
     * There are three cases. If hiddenNavTitle is true, it returns an empty string regardless of
     * the other fields. Otherwise a null or empty navTitle falls back to title, so navTitle ""
     * with title "Home" gives "Home". Otherwise navTitle is returned.
     */
    public String getNavTitle() {
        if (hiddenNavTitle) {
            return "";
        }
        return TextUtils.isEmpty(navTitle) ? title : navTitle;
    }

    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    public boolean isHiddenNavTitle() {
        return hiddenNavTitle;
    }

    public void setHiddenNavTitle(boolean hiddenNavTitle) {
        this.hiddenNavTitle = hiddenNavTitle;
    }

    /**
     * Prints the raw navTitle field, not the fallback that getNavTitle computes, so a null
     * navTitle shows as null here.
     */
    @Override
    public String toString() {
        return "Module{" +
                "activityClassFullName='" + activityClassFullName + '\'' +
                ", module='" + module + '\'' +
                ", fragmentClassFullName='" + fragmentClassFullName + '\'' +
                ", tag='" + tag + '\'' +
                ", title='" + title + '\'' +
                ", drawableResID=" + drawableResID +
                ", order=" + order +
                ", content='" + content + '\'' +
                ", isHideBar=" + isHideBar + '\'' +
                ", navTitle='" + navTitle + '\'' +
                ", hiddenNavTitle=" + hiddenNavTitle + '\'' +
                ", hiddenTitle=" + hiddenTitle +
                '}';
    }
}
