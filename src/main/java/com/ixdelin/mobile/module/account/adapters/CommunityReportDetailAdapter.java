/*
 * Binds community order report rows: convert casts each item to CommunityOrderReport, and
 * bindReport sets the nickname, income, order amount and a round avatar, then labels the creation
 * time relative to referenceTime. A row created on the reference day shows the today label plus
 * HH:mm, and a row from the day before shows the yesterday label plus HH:mm. Older rows, and rows
 * dated after the reference day, show the full date and time. referenceTime is taken when the
 * adapter is built, and setReferenceTime can replace it.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.text.format.DateUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommunityReportDetailAdapter extends BaseQuickAdapter {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * This is captured once at construction, so a list left open past midnight keeps comparing
     * against the old day until setReferenceTime is called.
     */
    private long referenceTime = System.currentTimeMillis();
    private SimpleDateFormat todayTimeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat yesterdayTimeFormat = new SimpleDateFormat("HH:mm");

    public CommunityReportDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindReport(holder, (CommunityOrderReport) item);
    }

    /**
     * This only stores the value and does not notify the adapter, so rows already bound keep their
     * old labels until they are bound again.
     */
    public void setReferenceTime(long time) {
        referenceTime = time;
    }

    private static long localDay(long time) {
        // Adds the default zone's offset at that instant before the integer division, so days
        // break at local midnight. With an offset of 28,800,000 ms, a time of 57,600,000 ms
        // becomes 86,400,000 and falls on day 1, not day 0.
        return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }

    protected void bindReport(BaseViewHolder holder, CommunityOrderReport report) {
        holder.setText(R.id.name, report.getNickName());
        holder.setText(R.id.get, PriceFormatter.formatPriceText(mContext,
                String.format(mContext.getString(R.string.favor_item_product_price),
                        PriceFormatter.formatPrice(report.getIncome()))));
        // The order-price label string comes first, followed by the formatted bill amount.
        holder.setText(R.id.price, mContext.getString(R.string.activity_community_report_item_order_price)
                .concat(PriceFormatter.formatPriceText(mContext, String.format(mContext.getString(R.string.favor_item_product_price),
                        PriceFormatter.formatPrice(report.getBillMoney())))));
        ImageLoader2.with(mContext).load(ImageUrlUtils.getResizedUrl(mContext, report.getIcon(), 32, 32))
                .centerCrop().placeholder(R.drawable.ic_user).circle(true).error(R.drawable.ic_user).into((ImageView) holder.getView(R.id.icon));
        // Both times become whole-day numbers in the device time zone, counted from the epoch. For
        // example, 172,800,000 ms is day 2.
        if (localDay(report.getCreatedAt()) == localDay(referenceTime)) {   // 今天
            holder.setText(R.id.time, mContext.getString(R.string.activity_distribute_time_today).concat(" ").concat(
                    todayTimeFormat.format(new Date(report.getCreatedAt()))));
        } else if (localDay(report.getCreatedAt()) == localDay(referenceTime) - 1) {   // 昨天
            holder.setText(R.id.time, mContext.getString(R.string.activity_distribute_time_yesterday).concat(" ").concat(
                    yesterdayTimeFormat.format(new Date(report.getCreatedAt()))));
        } else {
            // The full pattern includes the year, so rows from earlier years stay distinct.
            holder.setText(R.id.time, dateFormat.format(new Date(report.getCreatedAt())));
        }
    }
}
