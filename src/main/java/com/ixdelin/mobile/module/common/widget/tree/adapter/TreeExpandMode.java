package com.ixdelin.mobile.module.common.widget.tree.adapter;

/** How a TreeAdapter shows children: SHOW_EXPAND lists a node's children while it is expanded. */
public enum TreeExpandMode {
    SHOW_EXPAND
}
