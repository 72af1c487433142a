/*
 * Shows a second-level shop category in the same tree, built from MallCategory.MallCategory2 data
 * and the second_* views of its own layout. A category with children shows an arrow whose image
 * follows the expand state. A leaf shows a tick when its object id is already in the hosting
 * MerchantShopCategoryActivity's selected-categories collection, and clicking a leaf flips its
 * selected flag and adds or removes that entry through the same getter the other two levels use.
 */
package com.ixdelin.mobile.module.account.models;

import com.ixdelin.mobile.module.business.R;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.activities.MerchantShopCategoryActivity;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.widget.tree.holder.ViewHolder;
import com.ixdelin.mobile.module.common.widget.tree.factory.TreeNodeFactory;
import com.ixdelin.mobile.module.common.widget.tree.node.ExpandableTreeNode;
import com.ixdelin.mobile.module.common.widget.tree.node.TreeNode;

import java.util.List;

public class MallCategoryItem2 extends ExpandableTreeNode<MallCategory.MallCategory2> {

    @Override
    protected List<TreeNode> initChild(MallCategory.MallCategory2 data) {
        // Child rows come from this category's children, with this node as their parent.
        return TreeNodeFactory.createChildren(data.getChildren(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.maccount_item_shop_category2;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        // Resetting both indicators first keeps the view from showing an arrow or tick left over
        // from an earlier bind.
        viewHolder.getView(R.id.second_category_arrow).setVisibility(View.GONE);
        viewHolder.getView(R.id.second_category_yes).setVisibility(View.GONE);
        ((TextView) viewHolder.getView(R.id.second_category_name)).setText(data.getName());

        if (data.getChildrenCount() > 0) {
            viewHolder.getView(R.id.second_category_yes).setVisibility(View.GONE);
            viewHolder.getView(R.id.second_category_arrow).setVisibility(View.VISIBLE);
            AppInitializer.log("position-->" + viewHolder.getAdapterPosition() + "   data.getChildren().size()--》" + (data.getChildren() != null ? data.getChildren().size() : 0));
        } else {
            // The cast needs the row hosted in MerchantShopCategoryActivity; a recorded id marks
            // the leaf selected so its next click removes it.
            if (((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().containsKey(data.getObjectId())){
                data.setSelected(true);
                viewHolder.getView(R.id.second_category_yes).setVisibility(View.VISIBLE);
            }
        }

        if (isExpand()) {
            viewHolder.setImageResource(R.id.second_category_arrow, R.drawable.ic_stores_indicator_press);
        } else {
            viewHolder.setImageResource(R.id.second_category_arrow, R.drawable.ic_stores_indicator);
        }
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        super.onClick(viewHolder);

        AppInitializer.logClick();
        // Categories with children skip selection; only the base click handling runs for them.
        if (data.getChildrenCount() <= 0) {
            //切换末级类目的选中状态并记录选中的类目
            if (data.isSelected()){
                viewHolder.getView(R.id.second_category_yes).setVisibility(View.GONE);
                data.setSelected(false);
                ((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().remove(data.getObjectId());
            }else {
                // Selecting stores a new entry built from the leaf's name and object id, keyed by
                // that id.
                viewHolder.getView(R.id.second_category_yes).setVisibility(View.VISIBLE);
                data.setSelected(true);
                ((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().put(data.getObjectId(), new CategorySelectedEvent(data.getName(), data.getObjectId()));
            }

        }
    }

}
