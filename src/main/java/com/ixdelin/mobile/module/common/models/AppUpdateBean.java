/*
 * Public-field record for a version update: platform and ids, version strings, force and release
 * flags, three long fields, and nested AppDownLoadUrl links.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * 版本更新数据模型
 */
public class AppUpdateBean  {
    public   int     platform;
    public   int      id;
    public   int      userId;
    public   String   version;
    public   boolean  force;
    public   String   versionCode;
    public   String   trace;
    public   long     expiredAt;
    public   long     createdAt;
    public   long     updatedAt;
    public   int status;
    public   boolean release;
    public   AppDownLoadUrl downloads;
    public   String localApkPath;

}
