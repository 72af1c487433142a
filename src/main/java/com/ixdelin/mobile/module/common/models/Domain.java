/*
 * Builds a full host prefix from a domain name and an optional protocol.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

/**
 * model 域名信息
 */

public class Domain {
    private String cName;
    private String protocol;

    public String getcName() {
        if (TextUtils.isEmpty(cName)) {
            return "";
        } else {
            return TextUtils.isEmpty(protocol) ? "http://" + cName : protocol + "://" + cName;
        }
    }
}
