package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.Module;

import java.util.ArrayList;

/**
 * Keeps the main screen's modules, loaded once when the main screen starts, for the screens that
 * ask which modules the app has.
 */
public class ModuleSetup {

    private static ArrayList<Module> modules;

    private ModuleSetup() {
    }

    public static synchronized void setup(Context context) {
        modules = UrlRouter.loadModules(context);
    }

    static synchronized ArrayList<Module> getModules(Context context) {
        if (modules == null) setup(context);
        return modules;
    }
}
