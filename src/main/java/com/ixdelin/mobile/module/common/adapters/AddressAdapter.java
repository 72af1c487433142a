/*
 * Fills a ListView row per address with name, phone and street, marks the default address, and can
 * also mark the selected one. The default address id is read from UserManager when the adapter is
 * built and again on every notifyDataSetChanged, so a default changed elsewhere shows after the
 * next refresh. The edit icon opens AddAddressActivity for result with request code 11 from the
 * context, which must therefore be an Activity. Only the first list supplies rows; the second list
 * only affects isEmpty.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.utils.HighlightSpan;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private Context context;
    private List<Address> addresses;
    private List<Address> otherAddresses;
    /**
     * When false the check icon is removed from layout; when true it shows only on the row whose
     * id equals selectedAddressId.
     */
    private boolean showSelected;
    private String selectedAddressId;
    private String defaultAddressId;
    /**
     * Forwarded to the edit screen as INTENT_KEY_SHOW_SAVE_AND_USE; it is false unless
     * setShowSaveAndUse is called.
     */
    private boolean showSaveAndUse;

    public AddressAdapter(Context context, List<Address> addresses, List<Address> otherAddresses, boolean showSelected, String selectedAddressId) {
        this.context = context;
        this.addresses = addresses;
        this.otherAddresses = otherAddresses;
        this.defaultAddressId = UserManager.getInstance().getDefaultAddressId(context);
        this.showSelected = showSelected;
        this.selectedAddressId = selectedAddressId;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-read before redrawing so the default label follows changes made while the list was on
        // screen.
        this.defaultAddressId = UserManager.getInstance().getDefaultAddressId(context);
        super.notifyDataSetChanged();
    }

    public void setShowSaveAndUse(boolean showSaveAndUse) {
        this.showSaveAndUse = showSaveAndUse;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, and recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_address, parent, false);
            holder = new AddressViewHolder();
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.nameView = (TextView) convertView.findViewById(R.id.address_name);
            holder.telView = (TextView) convertView.findViewById(R.id.address_tel);
            holder.streetView = (TextView) convertView.findViewById(R.id.address_street);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.address_edit);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        final Address address = addresses.get(position);

        holder.nameView.setText(address.getName());
        holder.telView.setText(address.getTel());
        // The street text is set first because the default label below is built from the view's
        // current text.
        holder.streetView.setText(address.getDetailAddress());
        if (address.getId().equals(defaultAddressId)) {
            // The bool resource current_location_address turns the default label off entirely.
            if (!context.getResources().getBoolean(R.bool.current_location_address)) {
                // Prefixes the street with a highlighted "default" label
                String showStr = " ".concat(context.getString(R.string.activity_address_default)).concat("   ").concat(holder.streetView.getText().toString());
                SpannableString spanString = new SpannableString(showStr);
                // end is one past the first space after the leading one, so the spans cover the
                // leading space, the label and one following space; for a label ABCD the string
                // starts " ABCD   " and end is 6. A label that contains a space ends the spans
                // early.
                int end = showStr.indexOf(" ", 1) + 1;
                spanString.setSpan(new HighlightSpan(context, R.color.text_color_high_light), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The size 10 is in dip because the second argument is true.
                spanString.setSpan(new AbsoluteSizeSpan(10, true), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.streetView.setText(spanString);
            }
        }
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddAddressActivity.class);

                // Reads the row's address from the list at tap time; the result arrives in the
                // Activity's onActivityResult with request code 11.
                intent.putExtra("intent_address_key", addresses.get(position));
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", showSaveAndUse);
                ((Activity) context).startActivityForResult(intent, 11);
            }
        });
        if (showSelected) {
            // INVISIBLE keeps the icon's space so rows stay aligned; an empty selected id marks no
            // row.
            if (TextUtils.isEmpty(selectedAddressId) || !selectedAddressId.equals(address.getId())) {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Counts otherAddresses too, so the ListView's empty view stays hidden while only other
        // addresses exist, even though getCount is then 0.
        return addresses.isEmpty() && otherAddresses.isEmpty();
    }

    static class AddressViewHolder {
        ImageView selectedIcon;
        TextView nameView;
        TextView telView;
        TextView streetView;
        ImageView editIcon;
    }
}
