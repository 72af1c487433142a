package com.ixdelin.mobile.module.common.analytics;

public class PageTracker {
}
