/*
 * Lists districts under letter headers, one over the first of each run of names whose pinyin
 * starts with the same upper-case letter. A header shows when a row's letter differs from the row
 * above, so the list must already be ordered by that letter for each letter to appear once.
 * getPositionForSection lets a side index jump to the first row whose letter matches a character
 * code; the other SectionIndexer methods return fixed values.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.helpers.ViewHolderUtils;
import com.ixdelin.mobile.module.common.widget.wheel.model.District;

import java.util.List;

public class DistrictAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<District> districts;

    public DistrictAdapter(Context context, List<District> districs) {
        this.context = context;
        this.districts = districs;
    }

    @Override
    public int getCount() {
        return districts.size();
    }

    @Override
    public Object getItem(int position) {
        return districts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        District item = districts.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_district, null);
        }
        TextView catalog = ViewHolderUtils.get(convertView, R.id.district_catalog);
        TextView name = ViewHolderUtils.get(convertView, R.id.district_name);
        // The previous row's letter is computed again on each bind, so headers depend only on list
        // order and not on which rows were bound before.
        String catalogName = catalogName(item.name);
        // The first row always shows its header.
        if (position == 0) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(catalogName);
        } else {
            District lastItem = districts.get(position - 1);

            String lastName = catalogName(lastItem.name);

            if (catalogName.equals(lastName)) {
                catalog.setVisibility(View.GONE);
            } else {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText(catalogName);
            }
        }
        name.setText(item.name);
        return convertView;
    }

    /** Section letter: the upper-case first pinyin letter, "#" otherwise. */
    private static String catalogName(String name) {
        String catalogName = "#";
        if (!TextUtils.isEmpty(name)) {
            // Joins the pinyin with no separator and keeps only its first letter, upper-cased.
            catalogName = com.github.promeg.pinyinhelper.Pinyin.toPinyin(name, "")
                    .substring(0, 1).toUpperCase();
            char data = catalogName.charAt(0);
            // Anything outside A–Z, such as a digit, falls into the # section.
            if (data < 'A' || data > 'Z') {
                catalogName = "#";
            }
        }
        return catalogName;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first match; a section with no match returns 0, the top
        // of the list.
        for (int i = 0; i < districts.size(); i++) {
            District item = districts.get(i);

            String districtName = "#";
            if (!TextUtils.isEmpty(item.name)) {
                districtName = com.github.promeg.pinyinhelper.Pinyin.toPinyin(item.name, "")
                        .substring(0, 1);
            }

            // section is compared as a character code, so passing 'C' (67) finds the first name
            // whose pinyin starts with c or C. Non-letter first characters are not mapped to #
            // here, so # matches only empty names or names that start with #.
            char data = districtName.toUpperCase().charAt(0);
            if (data == section) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Also true for a null list.
        return districts == null || districts.size() == 0;
    }
}
