/*
 * Creates and fills row holders for reservation items, for use by a RecyclerView adapter that
 * hands its create and bind calls to this class. The compact flag picks between two sets of
 * layouts, and viewType 11 picks the holder variant that also shows tags. Binding sets the closed
 * marker, a click handler that opens the detail screen with the whole item serialized to JSON by
 * Gson, a scaled image, the formatted deposit, the reserved count, voucher visibility and
 * distance. The tag holder reuses the base binding and then rebuilds its tag chips.
 */
package com.ixdelin.mobile.module.reverse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ReserveRouter;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

public class ReserveAdapter {

    private Activity activity;
    /**
     * When true, the layouts ending in 2 are inflated instead of the regular ones.
     */
    private boolean compact;

    public ReserveAdapter(Activity activity, boolean compact) {
        this.activity = activity;
        this.compact = compact;
    }

    /**
     * There are four layouts in all: compact or regular, each with or without tags. Any viewType
     * other than 11 gets the plain holder.
     */
    public ReserveViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // view type 11 is an item that shows tags
        if (compact) {
            if (viewType == 11) {
                return new TagReserveViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve_tag2, parent, false));
            } else {
                return new ReserveViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve2, parent, false));

            }
        } else {
            if (viewType == 11) {
                return new TagReserveViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve_tag, parent, false));
            } else {
                return new ReserveViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve, parent, false));

            }
        }
    }

    public void bindViewHolder(ReserveViewHolder holder, ReserveItem item) {
        holder.bind(item, activity);
    }


    /**
     * Looks up each child view once at creation so that repeated binds reuse the same references.
     */
    public static class ReserveViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView moneyView;
        private TextView voucherView;
        private TextView reservedNoView;
        private TextView distanceView;
        private View closeTagView;

        public ReserveViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            voucherView = (TextView) itemView.findViewById(R.id.tv_voucher);
            reservedNoView = (TextView) itemView.findViewById(R.id.reserved_no);
            distanceView =  (TextView) itemView.findViewById(R.id.reserved_distance);
            closeTagView = itemView.findViewById(R.id.rl_reserve_shop_close_tag);
        }

        public void bind(final ReserveItem item, final Activity activity) {
            // An openUp value of exactly 1 shows the close tag, and any other value hides it. Both
            // branches are needed because recycled holders keep the visibility from the previous
            // item.
            if (item.getOpenUp() == 1) {
                closeTagView.setVisibility(View.VISIBLE);
            } else {
                closeTagView.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so that it captures the item now shown rather
            // than a previously bound one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReserveRouter.openReserveDetail( activity, item.getId(), item.getMallId(), new Gson().toJson(item));
                }
            });
            // Asks for an 86x86 scaled image URL and uses def_item both while loading and on
            // error.
            ImageLoader.with(activity).load(ImageUrlUtils.getScaledImageUrl(activity, item.getPic(), 86, 86)).placeholder(R.mipmap.def_item).error(R.mipmap.def_item).centerCrop(true).into(iconView);
            titleView.setText(item.getName());
            subtitleView.setText(item.getSubTitle());
            // The deposit is divided by 100.0 as a double before formatting. For example, 1999
            // becomes 19.99, which goes into the money format string, and PriceFormatter then
            // rewrites the text and styles the view.
            String money = String.format(activity.getString(R.string.re_fragment_reserve_money_unit), item.getDeposit() / 100.0);

            money = PriceFormatter.formatPrice(activity, money);
            moneyView.setText(money);
            PriceFormatter.applyPriceStyle(moneyView);

            reservedNoView.setText(String.format(activity.getString(R.string.activity_reserve_reserved_no), item.getTotalReserveNum()));

            if (item.isExistsUsableVoucher()) {
                voucherView.setVisibility(View.VISIBLE);
            } else {
                voucherView.setVisibility(View.GONE);
            }

            // Distance appears only when it is positive; zero or a negative value hides the view.
            if(item.getDistance() > 0){
                distanceView.setVisibility(View.VISIBLE);
                String distance = String.format(activity.getResources().getString(R.string.bbc_shop_list_distance), item.getDistance());
                distanceView.setText(distance);
            }else {
                distanceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A holder for viewType 11 that adds a row of tag labels under the base fields.
     */
    public static class TagReserveViewHolder extends ReserveViewHolder {

        private AutoNextLineLayout tagLayout;

        public TagReserveViewHolder(View itemView) {
            super(itemView);

            tagLayout = (AutoNextLineLayout) itemView.findViewById(R.id.reserve_tag);
        }

        @Override
        public void bind(ReserveItem item, Activity activity) {
            super.bind(item, activity);
            // Old chips are removed first, because a recycled holder still holds the previous
            // item's tags and they would pile up otherwise.
            tagLayout.removeAllViews();
            // getTags must not be null here, since the loop dereferences it. An empty list leaves
            // the tag layout with no children.
            for (String tag : item.getTags()) {
                TextView textView = new TextView(activity);
                textView.setText(tag);
                textView.setTextSize(10);
                textView.setBackgroundResource(R.drawable.bg_reserve_tag);
                textView.setTextColor(activity.getResources().getColor(R.color.text_color_high_light));
                tagLayout.addView(textView);
            }
        }
    }
}
