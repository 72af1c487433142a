/*
 * Compares districts by name with a Chinese-locale Collator. A null district or null name counts
 * as the empty string.
 */
package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.widget.wheel.model.District;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders cities by name as a Chinese reader expects (by pinyin). */
public class DistrictComparator implements Comparator<District> {

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(District a, District b) {
        // Nulls become "" so compare never throws on a missing district or name.
        String na = a == null || a.name == null ? "" : a.name;
        String nb = b == null || b.name == null ? "" : b.name;
        return collator.compare(na, nb);
    }
}
