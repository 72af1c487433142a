package com.ixdelin.mobile.module.common.listener;

public class OnItemActionListener {
}
