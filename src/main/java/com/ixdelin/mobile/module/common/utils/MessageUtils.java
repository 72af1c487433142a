package com.ixdelin.mobile.module.common.utils;

public class MessageUtils {
}
