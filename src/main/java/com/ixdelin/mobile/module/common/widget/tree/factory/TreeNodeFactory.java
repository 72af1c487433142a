/*
 * Turns plain data objects into tree nodes by reading the @ItemBinding annotation on each object's
 * class and creating the node class it names through its no-argument constructor. Each node gets
 * its data and the given parent, and that parent decides its getLevel depth.
 */
package com.ixdelin.mobile.module.common.widget.tree.factory;

import com.ixdelin.mobile.module.common.widget.adapter.binding.ItemBinding;
import com.ixdelin.mobile.module.common.widget.tree.node.ExpandableTreeNode;
import com.ixdelin.mobile.module.common.widget.tree.node.TreeNode;

import java.util.ArrayList;
import java.util.List;

/** Makes tree nodes from data objects, each by the node class its {@link ItemBinding} names. */
public class TreeNodeFactory {

    public static List<TreeNode> createNodes(List<?> dataList) {
        return createChildren(dataList, null);
    }

    @SuppressWarnings("unchecked")
    public static List<TreeNode> createChildren(List<?> dataList, ExpandableTreeNode parent) {
        List<TreeNode> nodes = new ArrayList<>();
        if (dataList == null) return nodes;
        for (Object data : dataList) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (data == null) continue;
            ItemBinding binding = data.getClass().getAnnotation(ItemBinding.class);
            if (binding == null) {
                throw new IllegalArgumentException(data.getClass().getName() + " has no @ItemBinding");
            }
            try {
                // The named class needs an accessible no-argument constructor and must extend
                // TreeNode; otherwise this throws.
                TreeNode node = (TreeNode) binding.item().newInstance();
                node.setData(data);
                node.setParent(parent);
                nodes.add(node);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot make " + binding.item().getName(), e);
            }
        }
        return nodes;
    }
}
