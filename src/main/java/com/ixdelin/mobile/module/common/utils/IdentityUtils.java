package com.ixdelin.mobile.module.common.utils;

/** The identity number check under its other name; see {@link IdCardUtils}. */
public class IdentityUtils {

    private IdentityUtils() {
    }

    public static boolean isValid(String id) {
        return IdCardUtils.isValidIdCard(id);
    }
}
