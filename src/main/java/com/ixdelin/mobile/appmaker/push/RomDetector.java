/*
 * Identifies the device's vendor ROM as "miui", "emui", "colorOS", "flyme" or "other" by looking
 * for vendor-specific system properties, and caches the answer in a static field. Above N_MR1 it
 * reads the properties by reflection on android.os.SystemProperties. On older versions it parses
 * build.prop under the system root directory. Flyme is then detected from the display build id in
 * both cases and overrides the earlier result.
 */
package com.ixdelin.mobile.appmaker.push;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomDetector {

    /**
     * Holds the cached result, which stays null until the first call completes.
     */
    private static String romName;

    public static String getRomName() {
        // Once computed, the result is returned as it stands and the properties are never read
        // again.
        if (romName != null) return romName;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

            // The order of the checks matters: MIUI keys come first, then EMUI, then ColorOS, and
            // the first non-empty value wins. For example, a device with both
            // ro.miui.ui.version.name and ro.build.version.emui is reported as "miui".
            String systemUi = getSystemProperty("ro.miui.ui.version.code", "");
            if (!TextUtils.isEmpty(systemUi)) {
                romName = "miui";
            } else {
                systemUi = getSystemProperty("ro.miui.ui.version.name", "");
                if (!TextUtils.isEmpty(systemUi)) {
                    romName = "miui";
                } else {
                    systemUi = getSystemProperty("ro.miui.internal.storage", "");
                    if (!TextUtils.isEmpty(systemUi)) {
                        romName = "miui";
                    } else {
                        systemUi = getSystemProperty("ro.build.hw_emui_api_level", "");
                        if (!TextUtils.isEmpty(systemUi)) {
                            romName = "emui";
                        } else {
                            systemUi = getSystemProperty("ro.build.version.emui", "");
                            if (!TextUtils.isEmpty(systemUi)) {
                                romName = "emui";
                            } else {
                                systemUi = getSystemProperty("ro.confg.hw_systemversion", "");
                                if (!TextUtils.isEmpty(systemUi)) {
                                    romName = "emui";
                                } else {
                                    systemUi = getSystemProperty("ro.build.version.opporom", "");
                                    if (!TextUtils.isEmpty(systemUi)) {
                                        romName = "colorOS";
                                    }
                                }

                            }

                        }

                    }

                }

            }

        } else {
            //1、设置配置文件及其输入输出流
            Properties prop = new Properties();
            try {
                // try-with-resources closes the file stream even if load throws.
                try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                    prop.load(in);
                }
                //2、获取文件中的属性值
                String systemUi = prop.getProperty("ro.miui.ui.version.code", null);
                // In this branch a property counts when it is present, even with an empty value.
                // The reflective branch requires a non-empty value.
                if (systemUi != null) {
                    romName = "miui";
                } else {
                    systemUi = prop.getProperty("ro.miui.ui.version.name", null);
                    if (systemUi != null) {
                        romName = "miui";
                    } else {
                        systemUi = prop.getProperty("ro.miui.internal.storage", null);
                        if (systemUi != null) {
                            romName = "miui";
                        } else {
                            systemUi = prop.getProperty("ro.build.hw_emui_api_level", null);
                            if (systemUi != null) {
                                romName = "emui";
                            } else {
                                systemUi = prop.getProperty("ro.build.version.emui", null);
                                if (systemUi != null) {
                                    romName = "emui";
                                } else {
                                    systemUi = prop.getProperty("ro.confg.hw_systemversion", null);
                                    if (systemUi != null) {
                                        romName = "emui";
                                    } else {
                                        systemUi = prop.getProperty("ro.build.version.opporom", null);
                                        if (systemUi != null) {
                                            romName = "colorOS";
                                        }
                                    }

                                }

                            }

                        }

                    }

                }
            } catch (IOException e) {
                // If the file cannot be read, romName stays null, so the result depends only on
                // the Flyme check and otherwise becomes "other".
                e.printStackTrace();
            }
        }

        // The Flyme check runs after either branch and overrides any earlier match. For example, a
        // display id "Flyme OS" lowercases to "flyme os" and gives "flyme".
        String version = getDisplayVersion().toLowerCase();
        if (version.contains("flyme")) {
            romName = "flyme";
        }
        // Null or empty becomes "other", so the method never returns null or an empty string.
        if (TextUtils.isEmpty(romName)) {
            romName = "other";
        }
        return romName;
    }

    private static String getDisplayVersion() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * 获取属性值
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        String value;
        try {
            // SystemProperties is reached by reflection. Any failure to find or call get, such as
            // a missing class or method, yields defaultValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, propName, defaultValue);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
}
