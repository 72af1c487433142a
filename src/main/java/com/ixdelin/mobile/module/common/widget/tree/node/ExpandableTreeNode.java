package com.ixdelin.mobile.module.common.widget.tree.node;

import com.ixdelin.mobile.module.common.widget.tree.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree row with children. The children are made from the data the first time they are
 * needed; a tap opens or closes the node when it can expand.
 */
public abstract class ExpandableTreeNode<D> extends TreeNode<D> {
    private boolean expand;
    private List<TreeNode> children;

    protected abstract List<TreeNode> initChild(D data);

    public List<TreeNode> getChildren() {
        if (children == null) {
            children = data == null ? null : initChild(data);
            if (children == null) children = new ArrayList<>();
        }
        return children;
    }

    @Override
    public void setData(D data) {
        super.setData(data);
        children = null;
    }

    public boolean isCanExpand() {
        return true;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        if (isCanExpand()) {
            expand = !expand;
        }
    }
}
