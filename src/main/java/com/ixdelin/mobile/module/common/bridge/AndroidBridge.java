package com.ixdelin.mobile.module.common.bridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The script bridge of the rich-text pages ("android_bridge") and the preparation of their HTML:
 * pictures get full addresses, fit the screen width and, when tapped, open in the picture viewer
 * with all the page's pictures.
 */
public class AndroidBridge {

    private static final String VIEWER = "com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity";
    private static final Pattern IMG = Pattern.compile("<img\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern SIZE = Pattern.compile("\\s(width|height)\\s*=\\s*([\"'])[^\"']*\\2", Pattern.CASE_INSENSITIVE);
    private static final String STYLE = "<style>img{max-width:100%;height:auto;}video{max-width:100%;}"
            + "table{max-width:100%;}body{word-wrap:break-word;}</style>";
    private static final String SCRIPT = "<script>(function(){var imgs=document.getElementsByTagName('img');"
            + "var srcs=[];for(var i=0;i<imgs.length;i++){srcs.push(imgs[i].src);}"
            + "for(var j=0;j<imgs.length;j++){(function(k){imgs[k].onclick=function(){"
            + "android_bridge.openImages(JSON.stringify(srcs),k);};})(j);}})();</script>";

    private final Context context;

    public AndroidBridge(Context context) {
        this.context = context;
    }

    /** Opens the picture viewer on the page's pictures (a JSON array), at the tapped one. */
    @JavascriptInterface
    public void openImages(String jsonUrls, int position) {
        ArrayList<String> pics = new ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(jsonUrls);
            for (int i = 0; i < array.length(); i++) {
                pics.add(array.getString(i));
            }
        } catch (org.json.JSONException e) {
            return;
        }
        if (pics.isEmpty()) return;
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), VIEWER);
        intent.putStringArrayListExtra("pics", pics);
        intent.putExtra("position", Math.max(0, Math.min(position, pics.size() - 1)));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Gives every picture a full address and drops fixed sizes, so it can fit the screen. */
    public static String preprocessHtml(String html) {
        if (TextUtils.isEmpty(html)) return "";
        Matcher m = IMG.matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String attrs = SIZE.matcher(m.group(1)).replaceAll("");
            Matcher src = SRC.matcher(attrs);
            if (src.find()) {
                String full = ImageUrlUtils.normalize(src.group(2));
                attrs = attrs.substring(0, src.start()) + "src=\"" + full + "\"" + attrs.substring(src.end());
            }
            m.appendReplacement(out, Matcher.quoteReplacement("<img" + attrs + ">"));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Adds the fit-to-width style and the tap-to-view script. */
    public static String postprocessHtml(String html) {
        if (html == null) html = "";
        return STYLE + html + SCRIPT;
    }

    public static String prepareHtml(String html) {
        return preprocessHtml(html);
    }

    public static String adaptHtml(String html) {
        return postprocessHtml(html);
    }

    /** Both steps, for HTML put into the page template. */
    public static String formatContent(String html) {
        return postprocessHtml(preprocessHtml(html));
    }

    public static String encodeContent(String html) {
        return formatContent(html);
    }

    public static String escape(String html) {
        return formatContent(html);
    }
}
