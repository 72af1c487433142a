/*
 * Shows one of two income lists in the shared simple row layout. The distributors list takes
 * precedence: whenever it is non-null, getCount, getItem and getView all read it and ignore the
 * group list. Both branches fill the same slots: avatar thumbnail, name, the buyers' paid amount,
 * the income, and the creation time as yyyy-MM-dd HH:mm:ss. The setters only swap a reference, so
 * the list view changes only after notifyDataSetChanged.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.Distributor;
import com.ixdelin.mobile.module.account.models.GroupDistributor;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * Rows of the distribution income, from one of two lists: the distributors' incomes or the group
 * distribution incomes. The list that is set (the other one null) is the one shown.
 */
public class DistributorAdapter extends BaseAdapter {

    private Context context;
    private List<Distributor> distributors;
    private List<GroupDistributor> groupDistributors;

    public DistributorAdapter(Context context, List<Distributor> distributors, List<GroupDistributor> groupDistributors) {
        this.context = context;
        this.distributors = distributors;
        this.groupDistributors = groupDistributors;
    }

    /**
     * Passing null here makes the group list the one shown, provided it is set.
     */
    public void setDistributors(List<Distributor> distributors) {
        this.distributors = distributors;
    }

    /**
     * This list affects the rows only while distributors is null.
     */
    public void setGroupDistributors(List<GroupDistributor> groupDistributors) {
        this.groupDistributors = groupDistributors;
    }

    @Override
    public int getCount() {
        // Distributors win when both lists are set: with 3 distributors and 5 group rows, the
        // count is 3.
        if (distributors != null) {
            return distributors.size();
        }
        // When both lists are null, there are zero rows.
        return groupDistributors == null ? 0 : groupDistributors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns either a Distributor or a GroupDistributor, hence Object; a caller tells them
        // apart with the same null test on distributors.
        return distributors != null ? distributors.get(position) : groupDistributors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView descView = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        // This is the same test as getCount's, so every position below the count indexes the list
        // that was counted.
        if (distributors != null) {
            Distributor distributor = distributors.get(position);
            ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, distributor.getDistributorIcon(), 45, 45)).into(iconView);
            nameView.setText(distributor.getDistributorName());
            descView.setText(context.getString(R.string.account_row_buyers_paid, PriceFormatter.formatPrice(distributor.getBillMoney())));
            valueView.setText(context.getString(R.string.account_row_income, PriceFormatter.formatPrice(distributor.getIncome())));
            timeView.setText(DateFormatUtils.format(distributor.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            GroupDistributor distributor = groupDistributors.get(position);
            ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, distributor.getIcon(), 45, 45)).into(iconView);
            nameView.setText(distributor.getNickName());
            // Group rows fill the same labels with payMoney and distributionMoney, where
            // distributor rows use billMoney and income.
            descView.setText(context.getString(R.string.account_row_buyers_paid, PriceFormatter.formatPrice(distributor.getPayMoney())));
            valueView.setText(context.getString(R.string.account_row_income, PriceFormatter.formatPrice(distributor.getDistributionMoney())));
            timeView.setText(DateFormatUtils.format(distributor.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        }
        return convertView;
    }
}
