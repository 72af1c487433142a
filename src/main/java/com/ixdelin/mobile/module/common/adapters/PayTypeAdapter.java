/*
 * Holds a cashier screen's payment choices and which row is chosen. setPayTypes clears the list,
 * refills it with the built-in types the order allows and resets the choice to the first row.
 * setThirdPayList then appends the server's channels, so it must follow setPayTypes or they are
 * wiped. getView marks the chosen row, and getSelectedItem and getSelectedType read it back.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to pay offered on the cashier screen, one of them chosen (the first at the start).
 * Types: 2 Alipay, 3 WeChat, 5 UnionPay, 6 PayPal, 7 a third-party channel from the server.
 */
public class PayTypeAdapter extends BaseAdapter {
    public static final int TYPE_ALIPAY = 2;
    public static final int TYPE_WECHAT = 3;
    public static final int TYPE_UNION = 5;
    public static final int TYPE_PAYPAL = 6;
    public static final int TYPE_THIRD = 7;
    /**
     * Sets the order of the built-in rows; a type missing here is never offered, even if the order
     * lists it.
     */
    private static final int[] BUILT_IN = {TYPE_ALIPAY, TYPE_WECHAT, TYPE_UNION, TYPE_PAYPAL};

    /** One way to pay; third-party channels come from the server with name, channel and page url. */
    public static class PayTypeItem {
        /**
         * Items built without setting a type count as third-party channels.
         */
        public int type = TYPE_THIRD;
        public String name;
        public String channel;
        public String url;
        public String icon;
    }

    private final Context context;
    private final List<PayTypeItem> items = new ArrayList<>();
    private int selected;

    public PayTypeAdapter(Context context) {
        this.context = context;
    }

    /** The built-in types the order allows ("2", "3", ...); null allows all of them. */
    public void setPayTypes(List<String> payTypes) {
        items.clear();
        for (int type : BUILT_IN) {
            // Types are compared as strings: for payTypes ["2","5"] only the Alipay and UnionPay
            // rows are added, in BUILT_IN order.
            if (payTypes == null || payTypes.contains(String.valueOf(type))) {
                PayTypeItem item = new PayTypeItem();
                item.type = type;
                item.name = context.getString(nameOf(type));
                items.add(item);
            }
        }
        // An earlier choice could point past the rebuilt list, so it restarts at row 0.
        selected = 0;
        notifyDataSetChanged();
    }

    /** Adds the server's third-party channels after the built-in types. */
    public void setThirdPayList(List<PayTypeItem> thirdPays) {
        // Appends without clearing, so calling it twice lists each channel twice; the current
        // choice is kept.
        for (PayTypeItem item : thirdPays) {
            item.type = TYPE_THIRD;
            items.add(item);
        }
        notifyDataSetChanged();
    }

    private static int nameOf(int type) {
        switch (type) {
            case TYPE_ALIPAY:
                return R.string.mcommon_pay_type_alipay;
            case TYPE_WECHAT:
                return R.string.mcommon_pay_type_wechat;
            case TYPE_UNION:
                return R.string.mcommon_pay_type_union;
            // Only BUILT_IN types reach this method, so the default case gives PayPal its name.
            default:
                return R.string.mcommon_pay_type_paypal;
        }
    }

    public void setSelected(int position) {
        // Out-of-range positions are ignored and the current choice stays.
        if (position < 0 || position >= items.size()) return;
        selected = position;
        notifyDataSetChanged();
    }

    public PayTypeItem getSelectedItem() {
        // setPayTypes resets selected and setSelected checks its range, so it stays in bounds; an
        // empty list gives null.
        return items.isEmpty() ? null : items.get(selected);
    }

    /** The chosen type, or 0 when there is none. */
    public int getSelectedType() {
        PayTypeItem item = getSelectedItem();
        return item == null ? 0 : item.type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PayTypeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_pay_type, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.pay_type_name);
        ImageView check = (ImageView) convertView.findViewById(R.id.pay_type_check);
        name.setText(items.get(position).name);
        // notifyDataSetChanged in setSelected redraws every row, so the old row loses its mark.
        check.setImageResource(position == selected ? R.drawable.mis_btn_selected : R.drawable.mis_btn_unselected);
        return convertView;
    }
}
