/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.ixdelin.mobile.module.common.models;

public class RequestLayoutEvent {
}
