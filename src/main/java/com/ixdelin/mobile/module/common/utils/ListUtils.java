/*
 * Null-tolerant list checks: a null list counts as empty, so isNotEmpty is true only for a
 * non-null list with at least one element.
 */
package com.ixdelin.mobile.module.common.utils;

import java.util.List;

/** Null-safe list checks. */
public class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
