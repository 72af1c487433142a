/*
 * Renders one balance-history row per BalanceDetail: convert casts the item, and bindDetail maps
 * its string use-type code to a title, a sign and a text color, then fills the title, a formatted
 * creation time and the signed amount. Credit codes use "+" with the highlight color, and debit
 * codes use "-" with the normal font color. A code with no branch gets no sign and a generic
 * unknown-type title. Amounts arrive as whole hundredths and are shown with two decimals.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.BalanceDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 佣金明细adapter
 */

public class WithdrawalAdapter extends BaseQuickAdapter{

    public WithdrawalAdapter(int layoutResId) {
        super(layoutResId);
    }
    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Every item must be a BalanceDetail; any other type throws ClassCastException here.
        bindDetail(holder, (BalanceDetail) item);
    }
    protected void bindDetail(BaseViewHolder holder, BalanceDetail detail) {
        // The use-type chain below sets sign, title and the event color together; every branch,
        // including the final else, assigns both sign and title, so neither is unset when used.
        String sign;
        String title;

        // The three views are looked up once per bind, and only event has its color changed by the
        // chain.
        TextView event = holder.getView(R.id.item_point_detail_event);
        TextView mtime = holder.getView(R.id.item_point_detail_time);
        TextView mtitle = holder.getView(R.id.item_point_detail_title);

        // Codes are compared as exact strings, so "1" does not match "01", and a null use type
        // throws NullPointerException on this first comparison. At most one branch runs for any
        // code, so the order of the chain does not change the result.
        if (detail.getUseType().equals("01")) {
            sign = "+";
            // Colors and titles in this first group come from the account module's R, named in
            // full.
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_balance_in);
        } else if (detail.getUseType().equals("02")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_balance_out);
        } else if (detail.getUseType().equals("03")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_integral_in);
        } else if (detail.getUseType().equals("04") || detail.getUseType().equals("11")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_purchase_out);
        } else if (detail.getUseType().equals("05")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_refund);//退款
        } else if (detail.getUseType().equals("07") || detail.getUseType().equals("12")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_goods_return);//退货退款
        } else if (detail.getUseType().equals("08")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_change_return);//兑换返回
        } else if (detail.getUseType().equals("09")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_repair_return);//维修返回
        } else if (detail.getUseType().equals("10") || detail.getUseType().equals("14")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_group_failed_return);//拼团失败获取
        } else if (detail.getUseType().equals("13")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_user_cancel_order);
        } else if (detail.getUseType().equals("15")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_balance_detail_group_discount_return);//成团优惠返回
        } else if (detail.getUseType().equals("16") || detail.getUseType().equals("17")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(com.ixdelin.mobile.module.account.R.string.activity_points_detail_reserve_cancel_get);
        } else if (detail.getUseType().equals("18")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_distribute_get);
        } else if (detail.getUseType().equals("19")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.maccount_distribute_get_cancel);
        } else if (detail.getUseType().equals("20")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_admin_add);
        } else if (detail.getUseType().equals("21")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.maccount_admin_minus);
        } else if (detail.getUseType().equals("22")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_group_distribute_get);
        } else if (detail.getUseType().equals("23")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.maccount_poundage_out);
        } else if (detail.getUseType().equals("24")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_poundage_out_cancel);
        } else if (detail.getUseType().equals("25")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_share_get);
        } else if (detail.getUseType().equals("26")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.maccount_share_get_cancel);
        } else if (detail.getUseType().equals("27")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_system_excel_import_plus);
        } else if (detail.getUseType().equals("28")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.maccount_system_excel_import_minus);
        } else if (detail.getUseType().equals("29")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_float_return);
        }
        else if (detail.getUseType().equals("31")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.maccount_distribute_new_group_distribute_remove);
        }
        else if (detail.getUseType().equals("32")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_distribute_community_profit);
        }else if (detail.getUseType().equals("30")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.in_out_detail_balance_group_award);
        }else if (detail.getUseType().equals("33")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.in_out_detail_balance_train_award);
        }else if (detail.getUseType().equals("34")) {
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.in_out_detail_balance_train_minus);
        }else if (detail.getUseType().equals("41")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.in_out_detail_integral_group_award);
        }else if (detail.getUseType().equals("42")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.in_out_detail_integral_train_award);
        }else if (detail.getUseType().equals("35")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.text_merchant_recommend_money);
        }else if (detail.getUseType().equals("36")) {
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.region_agent_balance_income);
        } else if (detail.getUseType().equals("37")) {// 导购收益
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.shopping_guide_income);
        } else if (detail.getUseType().equals("38")) {// 导购退款
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.normal_font_color));
            title = mContext.getString(R.string.shopping_guide_refund);
        } else if(detail.getUseType().equals("46")) {// 小区服务人荐购模式
            sign = "+";
            event.setTextColor(mContext.getResources().getColor(com.ixdelin.mobile.module.account.R.color.text_color_high_light));
            title = mContext.getString(R.string.community_recommend_purchase_income);
        } else if (detail.getUseType().equals("47")) {// 小区服务人自购模式退款
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
            title = mContext.getResources().getString(R.string.community_purchase_refund);
        } else if (detail.getUseType().equals("48")) {// 小区服务人荐购模式退款
            sign = "-";
            event.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
            title = mContext.getResources().getString(R.string.community_recommend_purchase_refund);
        } else {
            sign = "";
            event.setTextColor(mContext.getResources().getColor(R.color.text_color_high_light));
            title = mContext.getString(R.string.maccount_unknown_type);
        }
        mtitle.setText(title);
        // A new formatter is built on every bind and uses the device's default time zone, so the
        // same createdAt can show a different clock time on devices in other zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date(detail.getCreatedAt()));
        mtime.setText(time);
        // useBalance is in hundredths and is shown with exactly two decimals after rounding: 12345
        // with sign "+" prints +123.45, and 5 with sign "-" prints -0.05. String.format uses the
        // default locale here, so the decimal separator follows the device settings.
        event.setText(sign + String.format("%1$.2f", detail.getUseBalance() / 100.0));
    }

}
