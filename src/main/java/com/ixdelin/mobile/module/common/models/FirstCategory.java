package com.ixdelin.mobile.module.common.models;

/**
 * A first-level product category.
 */
public class FirstCategory {

}
