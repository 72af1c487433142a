package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.CmsModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Questions about the app's modules: whether articles (cms) are on, whether anything can be a
 * favourite besides products and reservations, and the settings of an article module.
 */
public class ModuleUtil {

    private ModuleUtil() {
    }

    public static boolean isCmsEnabled(Context context) {
        return context.getResources().getInteger(R.integer.cms) < 1001;
    }

    /**
     * Articles and feed posts can be favourites when their modules are on.
     */
    public static boolean isFavorAvailable(Context context) {
        return isCmsEnabled(context) || context.getResources().getInteger(R.integer.feed) < 1001;
    }

    /**
     * The article module whose key (module or tag) is the given one, with its settings as the data
     * file gives them; null when there is none.
     */
    public static CmsModule getCmsModule(Context context, String key) {
        if (key == null) return null;
        String json = StreamUtils.readString(context.getResources().openRawResource(R.raw.modules));
        if (json == null) return null;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (key.equals(item.optString("module")) || key.equals(item.optString("tag"))) {
                    return new Gson().fromJson(item.toString(), CmsModule.class);
                }
            }
        } catch (Exception e) {
            ToastUtils2.logError("modules unreadable: " + e.getMessage());
        }
        return null;
    }
}
