/*
 * Shows one page of gifts. The constructor copies only the slice for the requested page, and every
 * later call works on that copy. Each row shows the gift's bitmap, fetched from LiveHelper by
 * object id, together with its name and its price followed by the integral suffix string. Unless
 * the gift's display flag is 1, the row also shows the original price, struck through.
 */
package com.ixdelin.mobile.module.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.Gift;
import com.ph.xph.R;
import com.ixdelin.mobile.module.live.util.LiveHelper;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Gift> gifts;

    /**
     * Items per page. The constructor overwrites this default with its argument.
     */
    private int pageSize = 8;

    public GiftAdapter(Context context, ArrayList<Gift> gifts, int currentPage, int pageSize) {
        this.context = context;
        // A new list, so later changes to the caller's list do not reach this adapter.
        this.gifts = new ArrayList<>();
        this.pageSize = pageSize;
        // Copies indices from pageSize*currentPage up to, but not including, that value plus
        // pageSize, and stops early at the source's end. With pageSize 8 and page 2 over 20 gifts,
        // indices 16 to 19 give 4 items; a page past the end gives none.
        for (int i = pageSize * currentPage, j = i + this.pageSize; i < j && i < gifts.size(); i++) {
            this.gifts.add(gifts.get(i));
        }
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return position == pageSize ? null : gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position within the page doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mlive_item_gift, parent, false);
            holder = new GiftViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.gift_image);
            holder.name = (TextView) convertView.findViewById(R.id.gift_name);
            holder.price = (TextView) convertView.findViewById(R.id.gift_price);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.gift_original_price);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        Gift gift = gifts.get(position);
        // The bitmap is looked up on each bind rather than kept in the holder.
        Bitmap bitmap = LiveHelper.init(context).getBitmap(gift.getObjectId());
        holder.image.setImageBitmap(bitmap);
        holder.name.setText(gift.getName());
        holder.price.setText(gift.getPrice() + context.getString(R.string.mlive_send_gift_integral));
        // When the flag is 1 the original price is hidden. Otherwise it is shown struck through,
        // and strike-through is added to the paint's existing flags.
        if (gift.getIsDispalyOrgInteger() == 1) {
            holder.originalPrice.setVisibility(View.GONE);
        } else {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(gift.getOriginalPrice() + context.getString(R.string.mlive_send_gift_integral));
            holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }

        return convertView;
    }


    static class GiftViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView originalPrice;
    }
}
