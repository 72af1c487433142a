/*
 * Read-only holder for one custom attribute. Which fields are filled depends on what it describes,
 * a member profile field or a product attribute; the rest stay null, 0 or false.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom attribute: of a member profile (name, type, options, whether required or modifiable) or of a product (text and values).
 */
public class CustomAttr implements java.io.Serializable {

    private String id;
    private String name;
    private String text;
    private int type;
    private boolean required;
    private boolean modifiable;
    /**
     * These lists are declared as ArrayList, which is Serializable, so they serialize along with
     * the object. val is declared only as List, so it serializes only if its runtime list type and
     * ProductAttrValue do.
     */
    private ArrayList<String> options;
    private ArrayList<ArrayList<String>> childOptions;
    private List<ProductAttrValue> val;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public boolean isModifiable() {
        return modifiable;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<ArrayList<String>> getChildOptions() {
        return childOptions;
    }

    public List<ProductAttrValue> getVal() {
        return val;
    }
}
