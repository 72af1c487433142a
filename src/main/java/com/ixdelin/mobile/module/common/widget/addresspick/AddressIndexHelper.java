package com.ixdelin.mobile.module.common.widget.addresspick;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.pinyin.PinyinUtils;
import com.ixdelin.mobile.module.common.widget.wheel.model.District;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelDistrict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides which regions list their cities and counties by pinyin initial, with a letter side
 * bar, and sorts those lists by initial. Other regions keep the database's order.
 */
class AddressIndexHelper {
    private static final AddressIndexHelper INSTANCE = new AddressIndexHelper();

    /** Codes of the regions whose lists are letter-indexed. */
    private final Set<String> letterIndexCodes = new HashSet<>();

    static AddressIndexHelper getInstance() {
        return INSTANCE;
    }

    boolean usesLetterIndex(String code) {
        return !TextUtils.isEmpty(code) && letterIndexCodes.contains(code);
    }

    List<District> sortCities(String code, List<District> cities) {
        if (cities == null || !usesLetterIndex(code)) return cities;
        List<District> sorted = new ArrayList<>(cities);
        Collections.sort(sorted, new Comparator<District>() {
            @Override
            public int compare(District a, District b) {
                return initial(a.name).compareTo(initial(b.name));
            }
        });
        return sorted;
    }

    List<WheelDistrict> sortCounties(String code, List<WheelDistrict> counties) {
        if (counties == null || !usesLetterIndex(code)) return counties;
        List<WheelDistrict> sorted = new ArrayList<>(counties);
        Collections.sort(sorted, new Comparator<WheelDistrict>() {
            @Override
            public int compare(WheelDistrict a, WheelDistrict b) {
                return initial(a.name).compareTo(initial(b.name));
            }
        });
        return sorted;
    }

    /** Index of the first city whose upper-case pinyin initial is section ("#" for none), 0 if none. */
    int getCityPositionForSection(List<District> cities, int section) {
        if (cities == null) return 0;
        for (int i = 0; i < cities.size(); i++) {
            if (initial(cities.get(i).name).charAt(0) == section) return i;
        }
        return 0;
    }

    int getCountyPositionForSection(List<WheelDistrict> counties, int section) {
        if (counties == null) return 0;
        for (int i = 0; i < counties.size(); i++) {
            if (initial(counties.get(i).name).charAt(0) == section) return i;
        }
        return 0;
    }

    /** A name's section letter: its upper-case pinyin initial, "#" for an empty name or one outside A to Z. */
    static String sectionLetter(String name) {
        return initial(name).substring(0, 1);
    }

    /** Upper-case pinyin of a name, "#" first for names without one. */
    private static String initial(String name) {
        if (TextUtils.isEmpty(name)) return "#";
        String pinyin = PinyinUtils.toPinyin(name).toUpperCase();
        return pinyin.isEmpty() || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z' ? "#" + pinyin : pinyin;
    }
}
