package com.ixdelin.mobile.module.common.tracking;

public class TrackingHelper {
}
