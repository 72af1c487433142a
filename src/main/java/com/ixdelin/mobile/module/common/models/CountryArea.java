/*
 * Holds one selectable country or area entry, read through Gson from the short JSON keys "cn",
 * "in" and "ic". It is Serializable so it can be passed between screens. getCountry chooses the
 * display name from the current language type, and getCN always gives the Chinese name.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;

import java.io.Serializable;

/**
 * 国家-地区选择
 */

public class CountryArea implements Serializable{

    @SerializedName("cn")
    private String country;//国家名字中文
    @SerializedName("in")
    private String in;//国家名字英文
    @SerializedName("ic")
    private String code;

    public String getCountry() {
        // The English name is used only when the language type is 1 and in is not empty. Any other
        // case, including a missing English name, falls back to the Chinese name.
        if (LocaleUtils.getLanguageType() == 1 && !TextUtils.isEmpty(in)) {
            return in;
        } else {
            return country;
        }
    }

    /**
     * Ignores the locale, so it is the way to reach the Chinese name even when getCountry would
     * show English.
     */
    public String getCN() {
        return country;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }
}
