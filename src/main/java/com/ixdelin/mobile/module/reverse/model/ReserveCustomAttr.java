package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.List;

/**
 * A self-defined field of a reservation. type: 1 single choice, 2 multiple choice, 3 text input,
 * 4 single file, 5 multiple pictures. value holds the chosen labels, texts or file urls.
 */
public class ReserveCustomAttr implements Serializable {
    private String name;
    private int type;
    private boolean required;
    private boolean userModifiable;
    private List<Item> options;
    private List<String> value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isUserModifiable() {
        return userModifiable;
    }

    public void setUserModifiable(boolean userModifiable) {
        this.userModifiable = userModifiable;
    }

    public List<Item> getOptions() {
        return options;
    }

    public void setOptions(List<Item> options) {
        this.options = options;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    /**
     * One option of a choice field, with its second-level options.
     */
    public static class Item implements Serializable {
        private String label;
        private List<Item> children;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public List<Item> getChildren() {
            return children;
        }

        public void setChildren(List<Item> children) {
            this.children = children;
        }
    }
}
