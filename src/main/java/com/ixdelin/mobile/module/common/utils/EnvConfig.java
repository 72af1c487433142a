package com.ixdelin.mobile.module.common.utils;

/**
 * The build's environment and the server addresses. env 100 is the live environment, 300 UAT,
 * anything else development. Every address points at the app's REST server on this machine;
 * the port is the setting "xph.server.port" (a system property), 8080 when it is not set.
 */
public class EnvConfig {
    public static final int env = Integer.getInteger("xph.env", 100);
    public static final int ENV_TYPE = env;
    public static final boolean DEBUG = Boolean.getBoolean("xph.debug");

    public static final String baseUrl = "http://127.0.0.1:" + Integer.getInteger("xph.server.port", 8080) + "/";
    public static final String API_URL = baseUrl + "2.0/";
    public static final String SDK_URL = baseUrl + "2.0/";
    /** The web host of one app; formatted with the app id. */
    public static final String HOST_FORMAT = baseUrl + "h5/%s";
}
