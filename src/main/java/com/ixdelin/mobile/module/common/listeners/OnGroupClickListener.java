package com.ixdelin.mobile.module.common.listeners;

public class OnGroupClickListener {
}
