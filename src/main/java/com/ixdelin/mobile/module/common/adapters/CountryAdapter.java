/*
 * Shows the given CountryArea list in its own order and takes each row's section letter from the
 * pinyin of its name through initial; that one helper drives both the header rows and the
 * SectionIndexer methods, where a section is the letter's char code. A header appears only where
 * the letter differs from the row above, so each letter heads a single block only if the list is
 * already sorted by initial. The adapter never sorts or changes the list.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.pinyin.PinyinUtils;

import java.util.List;

/**
 * Countries and areas with their dialling codes, headed by the initial letter where it changes,
 * and indexed by initial for the side bar.
 */
public class CountryAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private final List<CountryArea> countries;

    public CountryAdapter(Context context, List<CountryArea> countries) {
        this.context = context;
        this.countries = countries;
    }

    /** Upper-case initial of the (pinyin of the) name, "#" when it is not a letter. */
    private static String initial(CountryArea area) {
        String name = area.getCountry();
        // An empty or null name gives "#" without calling the pinyin converter at all.
        if (TextUtils.isEmpty(name)) return "#";
        String pinyin = PinyinUtils.toPinyin(name);
        char c = TextUtils.isEmpty(pinyin) ? '#' : Character.toUpperCase(pinyin.charAt(0));
        // A pinyin that starts with 'b' gives "B"; a first character outside A to Z, such as a
        // digit, gives "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public CountryArea getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_area_collect, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_country_select_title);
        TextView text = (TextView) convertView.findViewById(R.id.textView);
        ImageView check = (ImageView) convertView.findViewById(R.id.imageViewCheckMark);
        CountryArea area = countries.get(position);
        String letter = initial(area);
        // A header shows on the first row and wherever the initial changes, so rows with initials
        // A, A, B show headers at positions 0 and 2 only; the row above is converted again on
        // every bind.
        if (position == 0 || !letter.equals(initial(countries.get(position - 1)))) {
            title.setVisibility(View.VISIBLE);
            title.setText(letter);
        } else {
            title.setVisibility(View.GONE);
        }
        // The code follows two spaces and a plus sign, so code "86" shows as the name then "
        // +86"; a null or empty code shows the name alone.
        text.setText(area.getCountry() + (TextUtils.isEmpty(area.getCode()) ? "" : "  +" + area.getCode()));
        // The check is hidden on every bind, so a recycled row never keeps a visible mark.
        check.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** The first position whose initial is section, or -1. */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top and compares the initial's char code with section, so a side bar
        // passing 'B' (66) gets the first B row; -1 comes back when no row has that letter.
        for (int i = 0; i < getCount(); i++) {
            if (initial(countries.get(i)).charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the initial's char code, the same number getPositionForSection takes, so 'Z'
        // gives 90.
        return initial(countries.get(position)).charAt(0);
    }
}
