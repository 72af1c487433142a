package com.maxleap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLInstallation {
    private static final String PREFS = "com.maxleap.installation";
    private static MLInstallation current;

    private final String installationId;

    private MLInstallation(String installationId) {
        this.installationId = installationId;
    }

    /** This install's id: made once and kept in the app's preferences (in memory before initialize). */
    public static synchronized MLInstallation getCurrentInstallation() {
        if (current == null) {
            Context context = MaxLeap.getApplicationContext();
            String id;
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                id = prefs.getString("installationId", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("installationId", id).apply();
                }
            } else {
                id = UUID.randomUUID().toString();
            }
            current = new MLInstallation(id);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
