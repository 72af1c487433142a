package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's web host and sharing. The host is the app's own domain when the server names one
 * ({@link #init} fetches and keeps it), else the app's page on the REST server (EnvConfig's
 * HOST_FORMAT with the app id). Sharing hands title, text and link to the system share sheet;
 * mini-program paths name the page a share opens in the mini program.
 */
public class HostUtil {

    private static final String FILE = "host";
    private static final String KEY_DOMAIN = "domain";

    private HostUtil() {
    }

    /** Fetches the app's domain and keeps it for {@link #getHost}. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        CommonRequests.getInstance().getDomain(new ResponseHandler.ResultCallback<Domain>() {
            @Override
            public void onSuccess(Domain result) {
                app.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                        .putString(KEY_DOMAIN, result.getcName()).apply();
            }

            @Override
            public void onError(Throwable throwable) {
                AppInitializer.logError("domain: " + throwable.getMessage());
            }
        });
    }

    /** The host pages are shared under, without a trailing "/". */
    public static String getHost(Context context) {
        String domain = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_DOMAIN, "");
        String host = TextUtils.isEmpty(domain)
                ? String.format(EnvConfig.HOST_FORMAT, context.getString(R.string.app_id)) : domain;
        while (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        return host;
    }

    public static String getBaseUrl(Context context) {
        return getHost(context);
    }

    public static String getHostUrl(Context context) {
        return getHost(context);
    }

    public static String getShareHost(Context context) {
        return getHost(context);
    }

    // ---- mini-program paths ----

    /** A page of the mini program opened at a path of the web app: page + "?path=" + path. */
    public static String getMiniProgramPath(Context context, String page, String path) {
        return page + "?path=" + encode(path);
    }

    public static String buildMiniProgramPath(Context context, String page, String path) {
        return getMiniProgramPath(context, page, path);
    }

    /**
     * The newer form: the mini program's entry page told which page to show (its key) and with
     * which parameters, e.g. "/pages/index/index?page=product_bbc_detail_index&id=42".
     */
    public static String getMiniProgramPath(Context context, String pageKey, Map<String, String> params) {
        StringBuilder path = new StringBuilder("/pages/index/index?page=").append(encode(pageKey));
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                path.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return path.toString();
    }

    public static String buildMiniProgramPath(Context context, String pageKey, Map<String, String> params) {
        return getMiniProgramPath(context, pageKey, params);
    }

    public static String buildMiniProgramPathWithParams(Context context, String pageKey, Map<String, String> params) {
        return getMiniProgramPath(context, pageKey, params);
    }

    public static String getMiniProgramPathByKey(Context context, String pageKey, Map<String, String> params) {
        return getMiniProgramPath(context, pageKey, params);
    }

    public static String getMiniProgramPathWithParams(Context context, String pageKey, Map<String, String> params) {
        return getMiniProgramPath(context, pageKey, params);
    }

    public static String getMiniProgramPagePath(Context context, String pageKey, Map<String, String> params) {
        return getMiniProgramPath(context, pageKey, params);
    }

    private static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ---- sharing ----

    /** Shares title, text and link through the system share sheet. */
    public static void share(Context context, ShareContent content) {
        share(context, content, content.isCopyToShare());
    }

    /** The same; with copyLink the link is also put on the clipboard. */
    public static void share(Context context, ShareContent content, boolean copyLink) {
        String link = content.getShareUrl();
        if (copyLink && !TextUtils.isEmpty(link)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(content.getTitle(), link));
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.getTitle())) text.append(content.getTitle());
        if (!TextUtils.isEmpty(content.getDesc())) {
            if (text.length() > 0) text.append('\n');
            text.append(content.getDesc());
        }
        if (!TextUtils.isEmpty(link)) {
            if (text.length() > 0) text.append('\n');
            text.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(content.getTitle())) send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, content.getTitle());
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareContent(Context context, ShareContent content, boolean copyLink) {
        share(context, content, copyLink);
    }
}
