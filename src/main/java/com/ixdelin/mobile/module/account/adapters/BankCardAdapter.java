/*
 * Feeds a ListView from BankCardInfo items using the shared maccount_item_simple_row layout. The
 * icon is hidden, and the four text slots show bank name, holder name, masked number and branch. A
 * null list counts as empty, and each row's position is its id.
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
import com.ixdelin.mobile.module.account.models.BankCardInfo;

import java.util.List;

/**
 * Rows of the member's bank cards: bank, holder and the card number with all but the last four digits hidden.
 */
public class BankCardAdapter extends BaseAdapter {

    private Context context;
    private List<BankCardInfo> items;

    public BankCardAdapter(Context context, List<BankCardInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for an item from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public BankCardInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every slot is set below, so no text from an earlier
        // card stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView descView = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        final BankCardInfo item = items.get(position);
        iconView.setVisibility(View.GONE);
        nameView.setText(item.getBankName());
        descView.setText(item.getName());
        // A null card number becomes empty. A number longer than four characters keeps only its
        // last four, so "6222020012345678" shows "**** 5678". A number of four characters or
        // fewer, say "1234", is shown unmasked.
        String number = item.getBankcard() == null ? "" : item.getBankcard();
        valueView.setText(number.length() > 4 ? "**** " + number.substring(number.length() - 4) : number);
        timeView.setText(item.getBankBranch());
        return convertView;
    }
}
