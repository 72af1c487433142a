/*
 * Describes a category tree for Gson mapping and list binding. MallCategory holds MallCategory2
 * children, which hold MallCategory3 children, whose children are MallCategory again, so nesting
 * can go past three levels. Each level carries the same fields, read through getters: hide and
 * enable flags, level, name, parent, icon, object id, sort, remark, description, and child and
 * mall counts. The selection flag is the only writable state at any level. ItemBinding ties each
 * level to its own item class, and on the top level it also names a type key.
 */
package com.ixdelin.mobile.module.account.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.widget.adapter.binding.ItemBinding;

import java.io.Serializable;
import java.util.List;

/**
 * typeKey "type" appears only here; the two nested levels name an item class alone.
 */
@ItemBinding(item = MallCategoryItem.class, typeKey = "type")
public class MallCategory implements Serializable {

    private boolean hide;
    private boolean enable;
    private int level;
    private String name;
    private String parent;
    private String icon;
    private String objectId;
    private int sort;
    private String remark;
    private String description;
    /**
     * A separate stored number, not computed from children.size(), so the two can differ.
     */
    private int childrenCount;
    private int mallCount;
    private List<MallCategory2> children;
    /**
     * Gson keeps a field absent from the JSON at its constructed value, so a node starts
     * unselected unless the JSON says otherwise.
     */
    private boolean isSelected=false;

    public String getRemark() {
        return remark;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getIcon() {
        return icon;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getSort() {
        return sort;
    }

    public String getDescription() {
        return description;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public List<MallCategory2> getChildren() {
        return children;
    }

    public int getMallCount() {
        return mallCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection is stored on each node separately; selecting a parent leaves its children as they
     * were.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Second level, with the same fields as the top level and children typed as MallCategory3.
     */
    @ItemBinding(item = MallCategoryItem2.class)
    public static class MallCategory2 implements Serializable {

        private boolean hide;
        private boolean enable;
        private int level;
        private String name;
        private String parent;
        private String icon;
        private String objectId;
        private int sort;
        private String remark;
        private String description;
        private int childrenCount;
        private int mallCount;
        /**
         * The annotation names the same key as the field, so the mapping holds even if the Gson
         * instance uses another naming policy.
         */
        @SerializedName("children")
        private List<MallCategory3> children;
        /**
         * Starts false by Java's default, with no explicit initializer as on the top level.
         */
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getRemark() {
            return remark;
        }

        public boolean isHide() {
            return hide;
        }

        public boolean isEnable() {
            return enable;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getParent() {
            return parent;
        }

        public String getIcon() {
            return icon;
        }

        public String getObjectId() {
            return objectId;
        }

        public int getSort() {
            return sort;
        }

        public String getDescription() {
            return description;
        }

        public int getChildrenCount() {
            return childrenCount;
        }

        /**
         * Returns the stored list itself, which is null when the JSON had no children key.
         */
        public List<MallCategory3> getChildren() {
            return children;
        }

        public int getMallCount() {
            return mallCount;
        }

        /**
         * Third level. It is Serializable like its parents, so Java serialization of a
         * MallCategory2 whose children list holds items succeeds.
         */
        @ItemBinding(item = MallCategoryItem3.class)
        public static class MallCategory3 implements Serializable {

            /**
             * Same field set as the two outer levels; no field here is computed from another.
             */
            private boolean hide;
            private boolean enable;
            private int level;
            private String name;
            private String parent;
            private String icon;
            private String objectId;
            private int sort;
            private String remark;
            private String description;
            private int childrenCount;
            private int mallCount;
            /**
             * Points back to the top-level type, so the tree recurses. Deeper input means deeper
             * recursion for both Gson and Java serialization.
             */
            @SerializedName("children")
            private List<MallCategory> children;
            private boolean isSelected;

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            public String getRemark() {
                return remark;
            }

            public boolean isHide() {
                return hide;
            }

            public boolean isEnable() {
                return enable;
            }

            public int getLevel() {
                return level;
            }

            public String getName() {
                return name;
            }

            public String getParent() {
                return parent;
            }

            public String getIcon() {
                return icon;
            }

            public String getObjectId() {
                return objectId;
            }

            public int getSort() {
                return sort;
            }

            public String getDescription() {
                return description;
            }

            public int getChildrenCount() {
                return childrenCount;
            }

            public List<MallCategory> getChildren() {
                return children;
            }

            public int getMallCount() {
                return mallCount;
            }
        }
    }
}
