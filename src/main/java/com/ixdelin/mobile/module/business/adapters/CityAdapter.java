/*
 * Lists cities in a ListView and shows a letter header above a city only when its first letter
 * differs from the previous city's. Each letter therefore gets a single header only when the list
 * arrives grouped by letter.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.GeoArea;

import java.util.List;

/**
 * The cities sorted by first letter; the letter heads the first city of each letter.
 */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final List<GeoArea> cities;

    public CityAdapter(Context context, List<GeoArea> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_city, parent, false);
        }
        GeoArea city = cities.get(position);
        // A null first letter shows as an empty header.
        String letter = city.getFirstLetter() == null ? "" : city.getFirstLetter().toUpperCase();
        // Compared ignoring case with the previous city's raw letter. For example, "b" after "B"
        // gets no header. Any letter after a city with a null letter gets one, since
        // equalsIgnoreCase(null) is false.
        boolean first = position == 0 || !letter.equalsIgnoreCase(cities.get(position - 1).getFirstLetter());
        TextView letterView = (TextView) convertView.findViewById(R.id.city_letter);
        letterView.setText(letter);
        // Set on every call because a recycled row may come from a header row.
        letterView.setVisibility(first ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.city_name)).setText(city.getName());
        return convertView;
    }
}
