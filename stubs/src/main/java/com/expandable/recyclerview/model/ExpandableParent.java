package com.expandable.recyclerview.model;

import java.util.List;

/*
 * Stand-in for the expandable RecyclerView library's parent model (not on Maven Central): a list
 * parent that holds child items.
 */
public interface ExpandableParent<C> {
    List<C> getChildList();

    boolean isInitiallyExpanded();
}
