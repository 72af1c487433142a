package com.ixdelin.mobile.module.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Region names into one address line, and the server's region data into the local region
 * database.
 */
public class AddressFormatUtil {

    /**
     * Chinese addresses run from the province down without separators, a city that repeats its
     * province name (Beijing, Shanghai, ...) given once; other languages go from the district up,
     * separated by ", ".
     */
    public static String formatAddress(Context context, String province, String city, String district) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(province)) parts.add(province);
        if (!TextUtils.isEmpty(city) && !city.equals(province)) parts.add(city);
        if (!TextUtils.isEmpty(district)) parts.add(district);
        if (LocaleUtils.getLanguageType(context) == 0) {
            return TextUtils.join("", parts);
        }
        StringBuilder line = new StringBuilder();
        for (int i = parts.size() - 1; i >= 0; i--) {
            if (line.length() > 0) line.append(", ");
            line.append(parts.get(i));
        }
        return line.toString();
    }

    /**
     * Stores the server's region tree, replacing what the database held. The tree is
     * {"districts": [province, ...]}, each region {"code" (or "adcode"), "name", "districts":
     * [the regions in it]}; a single top region of level "country" is stepped over. Provinces,
     * their cities and the cities' counties are kept.
     */
    public static void saveAddresses(Context context, JSONObject data) {
        JSONArray top = data.optJSONArray("districts");
        if (top == null) return;
        if (top.length() == 1 && "country".equals(top.optJSONObject(0).optString("level"))) {
            top = top.optJSONObject(0).optJSONArray("districts");
            if (top == null) return;
        }
        List<ContentValues> regions = new ArrayList<>();
        collect(top, "0", AddressDbHelper.LEVEL_PROVINCE, regions);
        AddressDbHelper.getInstance(context).replaceAll(regions);
    }

    private static void collect(JSONArray nodes, String parentCode, int level, List<ContentValues> out) {
        if (nodes == null || level > AddressDbHelper.LEVEL_AREA) return;
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node == null) continue;
            String code = node.has("code") ? node.optString("code") : node.optString("adcode");
            if (TextUtils.isEmpty(code)) continue;
            out.add(AddressDbHelper.region(code, node.optString("name"), parentCode, level));
            collect(node.optJSONArray("districts"), code, level + 1, out);
        }
    }
}
