package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Where links go, and the modules of the main screen.
 * <p>
 * A web link (http or https) opens in the app's web page screen; a link whose scheme is the app's
 * app_id (&lt;app_id&gt;://module.&lt;part&gt;.&lt;page&gt;) opens that screen of the app, as an
 * ixdelin.action.goto intent that its manifest filter matches; any other link (tel:, mailto:,
 * another app's scheme) goes to the app that handles it. Inside a web view, web links stay in the
 * view.
 * <p>
 * The modules ship with the app in res/raw/modules.json (module key, tab tag, fragment class,
 * icon); an article module (cms) is a CmsModule with its settings. Each module's place comes from its integer resource of the same name: below 1000 it is
 * shown in that order, from 1000 it is kept out of sight, from 1001 it is off and not loaded. The
 * tab title is the string activity_main_tab_&lt;module&gt;, the page title
 * activity_main_nav_&lt;module&gt; unless hidden_nav_title_&lt;module&gt; is set, and
 * tab_mode_hidden_title_&lt;module&gt; hides the title under the tab icon.
 */
public class UrlRouter {

    private static final String WEB_ACTIVITY = "com.ixdelin.mobile.module.common.activities.WebViewActivity";

    private UrlRouter() {
    }

    private static boolean isWebLink(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Opens the link: a web link in the web page screen under the title, anything else in the app
     * that handles it. False when there is nothing to open.
     */
    public static boolean open(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) return false;
        Intent intent;
        if (isWebLink(url)) {
            intent = new Intent();
            intent.setClassName(context, WEB_ACTIVITY);
            intent.putExtra("intent_key_url", url);
            intent.putExtra("intent_key_title", title);
        } else if (url.startsWith(context.getString(R.string.app_id) + "://")) {
            intent = new Intent("ixdelin.action.goto", Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtils2.log("no app for " + url);
            return false;
        }
    }

    /**
     * Opens {url, title}.
     */
    public static boolean open(Context context, String[] urlAndTitle) {
        if (urlAndTitle == null || urlAndTitle.length == 0) return false;
        return open(context, urlAndTitle[0], urlAndTitle.length > 1 ? urlAndTitle[1] : null);
    }

    public static boolean openUrl(Context context, String url, String title) {
        return open(context, url, title);
    }

    public static boolean openUrl(Context context, String[] urlAndTitle) {
        return open(context, urlAndTitle);
    }

    public static boolean openLink(Context context, String url, String title) {
        return open(context, url, title);
    }

    public static boolean route(Context context, String url, String title) {
        return open(context, url, title);
    }

    public static boolean route(Context context, String url) {
        return open(context, url, null);
    }

    /**
     * For a web view's shouldOverrideUrlLoading: web links stay in the view (false); other links
     * go to their app (true).
     */
    public static boolean handleUrl(Context context, String url) {
        if (isWebLink(url)) return false;
        open(context, url, null);
        return true;
    }

    /**
     * As {@link #handleUrl(Context, String)}; with loginRequired set, a user who is not signed in
     * is first sent to log in.
     */
    public static boolean handleUrl(Context context, String url, boolean loginRequired) {
        if (loginRequired && UserManager.getInstance().isNotLoggedIn(context)) {
            LoginNavigator.startLogin(context);
            return true;
        }
        return handleUrl(context, url);
    }

    /**
     * The modules that are on (integer resource below 1001), in the order of the data file.
     */
    public static ArrayList<Module> loadModules(Context context) {
        ArrayList<Module> modules = new ArrayList<>();
        String json = StreamUtils.readString(context.getResources().openRawResource(R.raw.modules));
        if (json == null) return modules;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String key = item.getString("module");
                int order = integerResource(context, key, 1001);
                if (order >= 1001) continue;
                String tag = item.optString("tag", key);
                String title = stringResource(context, "activity_main_tab_" + key, key);
                int icon = context.getResources().getIdentifier(item.optString("icon"), "mipmap", context.getPackageName());
                Module module = "cms".equals(key) ? ModuleUtil.getCmsModule(context, key) : new Module();
                module.setModule(key);
                module.setOrder(order);
                module.setFragmentClassFullName(item.getString("fragment"));
                module.setActivityClassFullName(item.optString("activity", null));
                module.setTag(tag);
                module.setTitle(title);
                module.setDrawableResID(icon);
                module.setHiddenTitle(boolResource(context, "tab_mode_hidden_title_" + key));
                module.setNavTitle(stringResource(context, "activity_main_nav_" + key, null));
                module.setHiddenNavTitle(boolResource(context, "hidden_nav_title_" + key));
                modules.add(module);
            }
        } catch (Exception e) {
            ToastUtils2.logError("modules unreadable: " + e.getMessage());
        }
        return modules;
    }

    private static int integerResource(Context context, String name, int missing) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return id == 0 ? missing : context.getResources().getInteger(id);
    }

    private static boolean boolResource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    private static String stringResource(Context context, String name, String missing) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? missing : context.getString(id);
    }
}
