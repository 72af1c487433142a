package com.ixdelin.mobile.module.common.widget.addresspick;

import java.util.List;

/** List checks for the address picker. */
class ListUtils {

    static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
