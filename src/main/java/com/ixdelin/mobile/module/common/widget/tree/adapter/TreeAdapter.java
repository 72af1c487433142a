/*
 * Flattens a forest of TreeNode objects into the flat row list a RecyclerView needs. NodeManager
 * owns the top-level list and rebuilds the shared visible list by a depth-first walk, which the
 * adapter methods then index by position. A tap lets the node change its own state first and then
 * rebuilds everything, so an expand or collapse shows up at once.
 */
package com.ixdelin.mobile.module.common.widget.tree.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.widget.tree.holder.ViewHolder;
import com.ixdelin.mobile.module.common.widget.tree.node.ExpandableTreeNode;
import com.ixdelin.mobile.module.common.widget.tree.node.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a tree in a RecyclerView: the top nodes, and under each expanded node its children.
 * Each node gives its own layout; a tap goes to the node, then the list is shown again.
 */
public class TreeAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final TreeExpandMode expandMode;
    private final NodeManager nodeManager = new NodeManager();
    /**
     * Rows in display order, rebuilt only by NodeManager.refresh; position lookups, the item count
     * and tap handling all read from it.
     */
    private final List<TreeNode> visible = new ArrayList<>();

    public class NodeManager {
        private List<TreeNode> nodes = new ArrayList<>();

        public void setNodes(List<TreeNode> nodes) {
            // A null list becomes an empty one, so refresh yields zero rows instead of failing; a
            // non-null list is kept by reference, not copied.
            this.nodes = nodes == null ? new ArrayList<TreeNode>() : nodes;
            refresh();
        }

        public List<TreeNode> getNodes() {
            return nodes;
        }

        public void refresh() {
            visible.clear();
            for (TreeNode node : nodes) add(node);
            notifyDataSetChanged();
        }

        /**
         * Depth-first: for top nodes A (expanded, children B and C) and D, the rows come out A, B,
         * C, D, and B's children follow B only if B is expanded too.
         */
        private void add(TreeNode node) {
            visible.add(node);
            if (node instanceof ExpandableTreeNode && expandMode == TreeExpandMode.SHOW_EXPAND) {
                ExpandableTreeNode expandable = (ExpandableTreeNode) node;
                if (expandable.isExpand() && expandable.isCanExpand()) {
                    // getChildren builds the children on its first call; each child is cast to
                    // TreeNode, so a child of any other type fails here.
                    for (Object child : expandable.getChildren()) add((TreeNode) child);
                }
            }
        }
    }

    public TreeAdapter(TreeExpandMode expandMode) {
        this.expandMode = expandMode;
    }

    public NodeManager getNodeManager() {
        return nodeManager;
    }

    @Override
    public int getItemViewType(int position) {
        // The node's layout resource id doubles as the view type, which onCreateViewHolder
        // inflates directly.
        return visible.get(position).getLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A row that is being removed or not yet laid out has no adapter position, and the
                // tap is then ignored.
                if (position == RecyclerView.NO_POSITION) return;
                visible.get(position).onClick(holder);
                // Rebuilding after the node's own onClick is what makes an expand toggle visible.
                nodeManager.refresh();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        visible.get(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }
}
