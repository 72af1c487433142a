package com.ixdelin.mobile.module.common.widget.tree.node;

import com.ixdelin.mobile.module.common.widget.tree.holder.ViewHolder;

/** One row of a tree list: its data, its layout and how it binds and reacts to a tap. */
public abstract class TreeNode<D> {
    protected D data;
    protected ExpandableTreeNode parent;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public ExpandableTreeNode getParent() {
        return parent;
    }

    public void setParent(ExpandableTreeNode parent) {
        this.parent = parent;
    }

    /** Depth in the tree, 0 at the top. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(ViewHolder viewHolder);

    public void onClick(ViewHolder viewHolder) {
    }
}
