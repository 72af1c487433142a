/*
 * Shows label and amount pairs for a community report: convert casts each item to the nested
 * ReportItem, and bindReportItem writes the label and then uses the label text to decide whether
 * the value is a count in black or a price in the highlight color.
 */
package com.ixdelin.mobile.module.account.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

/**
 * 小区服务人报表适配器
 */
public class CommunityReportAdapter extends BaseQuickAdapter {
    public CommunityReportAdapter(int layoutResId, List datas) {
        super(layoutResId, datas);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindReportItem(holder, (ReportItem) item);
    }

    protected void bindReportItem(BaseViewHolder holder, ReportItem reportItem) {
        holder.setText(R.id.tv_item_community_label, reportItem.label);
        // Only these two exact label texts count as plain numbers, so a fee of 12 prints as "12";
        // every other label is formatted as money. The label must be non-null here, and the no-arg
        // constructor leaves it null.
        if (reportItem.label.equals("本月订单数") || reportItem.label.equals("上月订单数")) {
            holder.setTextColor(R.id.tv_item_community_fee, mContext.getResources().getColor(R.color.text_color_black));
            holder.setText(R.id.tv_item_community_fee, String.valueOf(reportItem.getFee()));
        } else {
            holder.setTextColor(R.id.tv_item_community_fee, mContext.getResources().getColor(R.color.text_color_high_light));
            holder.setText(R.id.tv_item_community_fee, PriceFormatter.formatPriceText(mContext,
                    String.format(mContext.getString(R.string.favor_item_product_price),
                            PriceFormatter.formatPrice(reportItem.getFee()))));
        }
    }

    /**
     * Holds the raw fee as a long together with its label; the outer adapter reads label directly
     * because it has no getter.
     */
    public static class ReportItem {
        private long fee;
        private String label;

        public ReportItem(long fee, String label) {
            this.fee = fee;
            this.label = label;
        }

        public ReportItem() {
        }

        public long getFee() {
            return fee;
        }

        public void setFee(long fee) {
            this.fee = fee;
        }
    }
}
