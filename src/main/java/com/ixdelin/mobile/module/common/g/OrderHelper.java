package com.ixdelin.mobile.module.common.g;

public class OrderHelper {
}
