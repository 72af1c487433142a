/*
 * Holds two public link strings, url and apk_url, with no logic of its own.
 */
package com.ixdelin.mobile.module.common.models;

public class AppDownLoadUrl {

    public String url;
    public String apk_url;

}
