/*
 * Describes one order field: its key and label, a numeric type, three flags on who must or may
 * fill it, the choices to pick from and the chosen values.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A custom field of an order (filled in by the buyer or by the shop's console), with its options and values.
 */
public class ProductOrderCustomAttr {

    private String key;
    private String text;
    private int type;
    private boolean required;
    private boolean allowUserEdit;
    private boolean onlyConsoleFillInSwitch;
    private List<Item> options;
    /**
     * The only field with a setter, so it is the one callers change after parsing; it is a list of
     * strings whatever the type.
     */
    private List<String> value;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isAllowUserEdit() {
        return allowUserEdit;
    }

    public boolean isOnlyConsoleFillInSwitch() {
        return onlyConsoleFillInSwitch;
    }

    public List<Item> getOptions() {
        return options;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }


    /**
     * An option node whose children are further Item objects, so options can form a tree of any
     * depth.
     */
    public static class Item {
        private String label;
        private List<Item> children;

        public String getLabel() {
            return label;
        }

        public List<Item> getChildren() {
            return children;
        }
    }
}
