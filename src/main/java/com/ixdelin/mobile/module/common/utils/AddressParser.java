package com.ixdelin.mobile.module.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a Chinese address ("广东省深圳市南山区科技园路1号") into its city ("深圳市"; for a
 * municipality such as "北京市朝阳区..." the municipality) and the road part after the district
 * ("科技园路1号"). An address it cannot read gives an empty city and itself as the road.
 */
public class AddressParser {

    private static final Pattern ADDRESS = Pattern.compile(
            "^([^省]+省|[^区]+自治区|[^区]+特别行政区)?"
                    + "([^市]+?市|[^州]+自治州|[^区]+地区|[^盟]+盟)?"
                    + "([^区县旗]+?[区县旗]|[^市]+?市)?"
                    + "(.*)$");

    private static Matcher match(String address) {
        if (address == null) return null;
        Matcher m = ADDRESS.matcher(address.trim());
        return m.matches() ? m : null;
    }

    public static String getCity(String address) {
        Matcher m = match(address);
        if (m == null) return "";
        if (m.group(2) != null) return m.group(2);
        return m.group(1) != null ? m.group(1) : "";
    }

    public static String getRoad(String address) {
        if (address == null) return "";
        Matcher m = match(address);
        if (m == null || (m.group(2) == null && m.group(1) == null)) return address.trim();
        String road = m.group(4);
        return road == null ? "" : road.trim();
    }
}
