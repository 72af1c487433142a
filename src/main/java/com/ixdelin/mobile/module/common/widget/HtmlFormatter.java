/*
 * Turns a JSON array of content blocks into one complete HTML page string. Each element's integer
 * "type" picks a template: 1 gives an image tag with a fixed query appended to the resolved URL, 2
 * an escaped paragraph that keeps whitespace and breaks long words, and 3 a video tag whose poster
 * comes from "cover". Other types are skipped. The joined fragments pass through
 * HtmlProcessor.process and are then wrapped in a page with viewport and style rules. An empty
 * array or any exception, such as a non-object element, yields null.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.html.HtmlProcessor;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import org.json.JSONArray;

public class HtmlFormatter {
    private static HtmlFormatter instance = null;
    private static String imageTemplate = "<img src=\"%1$s\"/>";
    private static String paragraphTemplate = "<p style=\"white-space:pre-wrap;white-space:-moz-pre-wrap;" + "white-space:-pre-wrap;white-space:-o-pre-wrap;word-wrap:break-word;\">%1$s</p>";
    /**
     * These templates go through String.format, so a literal percent sign is written as %% and
     * comes out as a single %.
     */
    private static String htmlTemplate = "<html lange=\"en\"><head><meta name=\"viewport\"" +
            "content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>" +
            "<style>img{max-width:100%%;height:auto;}p{color:#444444;font-size:14px;}</style></head><body>%1$s</body></html>";
    private static String videoTemplate = "<video width=\"100%%\" height=\"auto\" autoplay=\"autoplay\" poster=\"%1$s\" controls> " +
            "<source src=\"%2$s\" type=\"video/mp4\" /> </video>";

    /**
     * The context is never used; the single instance is created on the first call and reused after
     * that.
     */
    public static HtmlFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new HtmlFormatter();
        }
        return instance;
    }

    public String toHtml(String jsonArray) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            if (array.length() == 0) {
                return null;
            }

            String htmlString = "";

            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i).optInt("type") == 1) {
                    String url = array.optJSONObject(i).optString("content");
                    url = ImageUrlUtils.getImageUrl(url);
                    url = url.concat("?imageView2/0/q/50");
                    htmlString = htmlString.concat(String.format(imageTemplate, TextUtils.htmlEncode(url)));
                } else if (array.optJSONObject(i).optInt("type") == 2) {
                    htmlString = htmlString.concat(String.format(paragraphTemplate, TextUtils.htmlEncode(array.optJSONObject(i).optString("content"))));
                } else if (array.optJSONObject(i).optInt("type") == 3) {
                    String url = array.optJSONObject(i).optString("content");
                    String cover = array.optJSONObject(i).optString("cover");
                    if (url != null && !url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    if (cover != null && !cover.startsWith("http")) {
                        cover = "http://" + cover;
                    }
                    htmlString = htmlString.concat(String.format(videoTemplate, TextUtils.htmlEncode(cover), TextUtils.htmlEncode(url)));
                }
            }

            // Processing runs on the bare fragments before the page wrapper is added, so the head
            // and style never pass through it.
            htmlString = HtmlProcessor.process(htmlString);
            htmlString = String.format(htmlTemplate, htmlString);
            return htmlString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
