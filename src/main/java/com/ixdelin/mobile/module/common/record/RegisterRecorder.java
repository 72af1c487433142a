package com.ixdelin.mobile.module.common.record;

import android.content.Context;
import android.text.TextUtils;

/**
 * Remembers the phone number last registered (or signed in with) on this device.
 */
public class RegisterRecorder {

    private static final String FILE = "register_record";
    private static final String KEY_PHONE = "phone";

    private RegisterRecorder() {
    }

    public static void record(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) return;
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY_PHONE, phone).apply();
    }
}
