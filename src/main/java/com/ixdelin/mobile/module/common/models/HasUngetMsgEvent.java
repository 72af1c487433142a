/*
 * HasUngetMsgEvent has no fields or methods, so an instance carries no data and only its type can
 * convey meaning.
 */
package com.ixdelin.mobile.module.common.models;

public class HasUngetMsgEvent {
}
