/*
 * Holds a card's id with a select flag and a use status; select can be read and set, while
 * useStatus can only be set.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * A gift (shopping) card of the user.
 */
public class ShoppingCard {

    private long id;
    private boolean select;
    private int useStatus;

    public long getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }
}
