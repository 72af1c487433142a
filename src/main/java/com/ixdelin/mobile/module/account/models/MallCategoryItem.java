/*
 * Shows a top-level shop category as an expandable tree row and lets the user tick leaf
 * categories. Binding hides both indicators, then shows the arrow when the category has children,
 * or the tick when a leaf's object id is already in the hosting MerchantShopCategoryActivity's
 * selected-categories collection. Clicking a leaf flips its selected flag and adds or removes that
 * entry, and the next bind reads the collection back. The context cast requires this row to be
 * hosted in that activity, or it throws ClassCastException.
 */
package com.ixdelin.mobile.module.account.models;

import com.ixdelin.mobile.module.business.R;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.activities.MerchantShopCategoryActivity;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.tree.holder.ViewHolder;
import com.ixdelin.mobile.module.common.widget.tree.factory.TreeNodeFactory;
import com.ixdelin.mobile.module.common.widget.tree.node.ExpandableTreeNode;
import com.ixdelin.mobile.module.common.widget.tree.node.TreeNode;

import java.util.List;

public class MallCategoryItem extends ExpandableTreeNode<MallCategory> {

    @Override
    public boolean isCanExpand() {
        // Zero children means the node cannot expand; 3 children means it can.
        return data.getChildrenCount() != 0;
    }

    @Override
    protected List<TreeNode> initChild(MallCategory data) {
        // Builds the child rows from this category's children, passing this node as their parent.
        return TreeNodeFactory.createChildren(data.getChildren(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.maccount_item_shop_category;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        // Both indicators start hidden so that neither carries over from whatever the view showed
        // before this bind.
        viewHolder.getView(R.id.first_category_arrow).setVisibility(View.GONE);
        viewHolder.getView(R.id.first_category_yes).setVisibility(View.GONE);
        ((TextView) viewHolder.getView(R.id.first_category_name)).setText(data.getName());

        if (data.getChildrenCount() > 0) {
            viewHolder.getView(R.id.first_category_yes).setVisibility(View.GONE);
            viewHolder.getView(R.id.first_category_arrow).setVisibility(View.VISIBLE);
            AppInitializer.log("position-->" + viewHolder.getAdapterPosition() + "   data.getChildren().size()--》" + (data.getChildren() != null ? data.getChildren().size() : 0));
        } else {
            // A recorded id also sets the selected flag, so the first click on this leaf deselects
            // it rather than adding it again.
            if (((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().containsKey(data.getObjectId())){
                AppInitializer.log("data.getObjID-->"+data.getObjectId());
                data.setSelected(true);
                viewHolder.getView(R.id.first_category_yes).setVisibility(View.VISIBLE);
            }
        }

        if (isExpand()) {
            viewHolder.setImageResource(R.id.first_category_arrow, R.drawable.ic_stores_indicator_press);
        } else {
            viewHolder.setImageResource(R.id.first_category_arrow, R.drawable.ic_stores_indicator);
        }
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        super.onClick(viewHolder);
        AppInitializer.logClick();
        // A click on a category with children does nothing beyond the base handling.
        if (data.getChildrenCount() <= 0) {
            //切换末级类目的选中状态并记录选中的类目
            if (data.isSelected()) {
                viewHolder.getView(R.id.first_category_yes).setVisibility(View.GONE);
                data.setSelected(false);
                ((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().remove(data.getObjectId());
            } else {
                // Example: unselected leaf id 12 is clicked, shows its tick and is stored under 12
                // with its name; the next click hides the tick and removes 12.
                viewHolder.getView(R.id.first_category_yes).setVisibility(View.VISIBLE);
                data.setSelected(true);
                ((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().put(data.getObjectId(), new CategorySelectedEvent(data.getName(), data.getObjectId()));
            }
        }
    }

}
