package com.ixdelin.mobile.module.business.listeners;

public interface OrderActionListener {
}
