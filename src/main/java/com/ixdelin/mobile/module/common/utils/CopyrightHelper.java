package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Copyright;

/**
 * The app's copyright notice: each call answers with the copy kept from the last fetch (null
 * before the first) and fetches it again from the server for the next call.
 */
public class CopyrightHelper {

    private static final String FILE = "copyright";
    private static final String KEY = "copyright";

    private CopyrightHelper() {
    }

    public static Copyright getCopyright(Context context) {
        final Context app = context.getApplicationContext();
        CommonRequests.getInstance().getCopyright(new ResponseHandler.ResultCallback<Copyright>() {
            @Override
            public void onSuccess(Copyright result) {
                app.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                        .putString(KEY, new Gson().toJson(result)).apply();
            }

            @Override
            public void onError(Throwable throwable) {
                AppInitializer.logError("copyright: " + throwable.getMessage());
            }
        });
        String json = app.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, Copyright.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
