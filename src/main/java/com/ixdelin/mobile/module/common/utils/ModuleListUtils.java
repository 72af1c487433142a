/*
 * Filters the modules held by ModuleSetup down to those named formset, copying them into a new
 * list on each call.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.Module;

import java.util.ArrayList;

public class ModuleListUtils {

    private static final String FORMSET = "formset";

    private ModuleListUtils() {
    }

    /**
     * The app's form (formset) modules; empty when it has none.
     */
    public static ArrayList<Module> getModules(Context context) {
        ArrayList<Module> result = new ArrayList<>();
        // ModuleSetup loads the modules here on first use if the main screen has not yet done so.
        for (Module module : ModuleSetup.getModules(context)) {
            if (FORMSET.equals(module.getModule())) result.add(module);
        }
        return result;
    }
}
