package com.ixdelin.mobile.module.business.fragments;

public class ShopListFragment {
}
