package com.ixdelin.mobile.module.common.models;

import android.view.View;
import java.util.List;

/**
 * An entry of the member centre's menu: its page key, names, type, the member levels it is hidden from, and the click that opens it.
 */
public class MemberMenuItem {

    private String page;
    private String name;
    private String oname;
    private int type;
    private boolean visible;
    private List<Integer> levelBlackName;
    private transient View.OnClickListener listener;
    private boolean showRed;

    public String getPage() {
        return page;
    }

    public String getName() {
        return name;
    }

    public String getOname() {
        return oname;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<Integer> getLevelBlackName() {
        return levelBlackName;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowRed() {
        return showRed;
    }

    public void setShowRed(boolean showRed) {
        this.showRed = showRed;
    }
}
