package com.ixdelin.mobile.module.common.util;

public class ToastUtil {
}
