/*
 * Shows a third-level shop category as a tree row with no children, so every click toggles its
 * selection: the tick, the selected flag and an entry keyed by object id in the hosting
 * MerchantShopCategoryActivity's selected-categories collection change together.
 */
package com.ixdelin.mobile.module.account.models;

import com.ixdelin.mobile.module.business.R;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.activities.MerchantShopCategoryActivity;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.widget.tree.holder.ViewHolder;
import com.ixdelin.mobile.module.common.widget.tree.node.TreeNode;

public class MallCategoryItem3 extends TreeNode<MallCategory.MallCategory2.MallCategory3> {

    @Override
    public int getLayoutId() {
        return R.layout.maccount_item_shop_category3;
    }

    @Override
    public void onBindViewHolder(ViewHolder view) {
        // The arrow is always hidden at this level; the tick returns only if the id is already
        // recorded.
        view.getView(R.id.third_category_arrow).setVisibility(View.GONE);
        view.getView(R.id.third_category_yes).setVisibility(View.GONE);
        ((TextView) view.getView(R.id.third_category_name)).setText(data.getName());

        if (((MerchantShopCategoryActivity) view.itemView.getContext()).getSelectedCategories().containsKey(data.getObjectId())){
            // Setting the flag here keeps a later click in step with the recorded entry, so that
            // click removes rather than adds.
            data.setSelected(true);
            view.getView(R.id.third_category_yes).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        super.onClick(viewHolder);

        AppInitializer.logClick();
        // Unlike the upper levels there is no children check, so each click toggles.
        if (data.isSelected()) {
            viewHolder.getView(R.id.third_category_yes).setVisibility(View.GONE);
            data.setSelected(false);
            ((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().remove(data.getObjectId());
        } else {
            viewHolder.getView(R.id.third_category_yes).setVisibility(View.VISIBLE);
            data.setSelected(true);
            ((MerchantShopCategoryActivity) viewHolder.itemView.getContext()).getSelectedCategories().put(data.getObjectId(), new CategorySelectedEvent(data.getName(),data.getObjectId()));
        }
    }

}
