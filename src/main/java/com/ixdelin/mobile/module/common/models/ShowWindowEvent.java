/*
 * Declares an empty class with no fields or behaviour of its own.
 */
package com.ixdelin.mobile.module.common.models;

public class ShowWindowEvent {
}
