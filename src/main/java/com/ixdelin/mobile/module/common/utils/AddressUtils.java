package com.ixdelin.mobile.module.common.utils;

/** The display form of an address under its other name; see {@link AddressFormatter}. */
public class AddressUtils {

    public static String formatAddress(String address) {
        return AddressFormatter.format(address);
    }
}
