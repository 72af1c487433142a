package com.ixdelin.mobile.module.business.models.chainstores;

public class OnStoreItemClickEvent {
}
