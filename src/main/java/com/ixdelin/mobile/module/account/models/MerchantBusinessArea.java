package com.ixdelin.mobile.module.account.models;

/**
 * A business area a merchant may sell in; selected marks it as picked in the settle form.
 */
public class MerchantBusinessArea {

    private String objectId;
    private String name;
    private boolean selected;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
