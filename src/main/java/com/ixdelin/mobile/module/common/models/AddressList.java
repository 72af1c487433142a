package com.ixdelin.mobile.module.common.models;

public class AddressList {
}
