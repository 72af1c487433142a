package com.ixdelin.mobile.module.common.models;

/**
 * A banner of the shop's home and category pages.
 */
public class NewBanner {

}
