package com.ixdelin.mobile.module.common.html;

import com.ixdelin.mobile.module.common.bridge.AndroidBridge;

/**
 * Prepares a body fragment of a rich-text page: pictures get full addresses, fit the width and
 * open in the picture viewer when tapped (see {@link AndroidBridge}).
 */
public class HtmlProcessor {

    private HtmlProcessor() {
    }

    public static String process(String html) {
        return AndroidBridge.formatContent(html);
    }
}
