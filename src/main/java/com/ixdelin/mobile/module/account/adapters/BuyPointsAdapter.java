/*
 * Lists points packages in the shared simple row layout and starts payment for the tapped one.
 * Each row loads a 45x45 thumbnail and shows title, remark, price and points. A tap sends
 * PayActivity the package's objectId, a fresh bill number, the price as a long and the title. The
 * adapter holds an Activity rather than a plain Context because it both starts the pay screen for
 * a result and finishes that activity in onBuySuccess.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.List;
import java.util.UUID;

/**
 * Rows of the points packages for sale: icon, title, points and price. Tapping one opens the pay
 * screen for it with request code 18; the screen reports a paid result back through onBuySuccess.
 */
public class BuyPointsAdapter extends BaseAdapter {

    private Activity activity;
    private List<BuyPoint> buyPoints;

    public BuyPointsAdapter(Activity activity, List<BuyPoint> buyPoints) {
        this.activity = activity;
        this.buyPoints = buyPoints;
    }

    /**
     * The package was paid: tells the member and closes the list.
     */
    public void onBuySuccess() {
        ToastUtils2.showToast(activity, R.string.activity_my_points_buy_success);
        // RESULT_OK is set before finish so the screen that started this one for a result receives
        // it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public int getCount() {
        return buyPoints == null ? 0 : buyPoints.size();
    }

    @Override
    public BuyPoint getItem(int position) {
        return buyPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.maccount_item_simple_row, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView descView = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        final BuyPoint buyPoint = buyPoints.get(position);
        ImageLoader2.with(activity).load(ImageUrlUtils.getThumbnailUrl(activity, buyPoint.getIcon(), 45, 45)).into(iconView);
        nameView.setText(buyPoint.getTitle());
        descView.setText(buyPoint.getRemark());
        valueView.setText(activity.getString(R.string.favor_item_product_price, PriceFormatter.formatPrice(buyPoint.getPrice())));
        // The integral is turned into text so the unit string's placeholder receives it as a
        // string.
        timeView.setText(activity.getString(R.string.fragment_account_integral_unit, String.valueOf(buyPoint.getIntegral())));
        // The listener is set again on every bind, so a recycled row opens the package now at its
        // position, captured as the final buyPoint.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("objectId", buyPoint.getObjectId());
                // A new random UUID is made on every tap, so tapping the same package twice gives
                // two different bill numbers.
                intent.putExtra("bilNum", UUID.randomUUID().toString());
                // The value is cast to long so it is stored as a long extra; PayActivity has to
                // read "order_price" with getLongExtra to find it.
                intent.putExtra("order_price", (long) buyPoint.getPrice());
                intent.putExtra("order_subject", buyPoint.getTitle());
                // The result arrives in the hosting activity's onActivityResult under request code
                // 18.
                activity.startActivityForResult(intent, 18);
            }
        });
        return convertView;
    }
}
