/*
 * Stateless marker event: an instance carries no data beyond its type.
 */
package com.ixdelin.mobile.module.business.models;

/*
重新拉取订单列表
 */
public class ReFetchOrderDataEvent {
    public ReFetchOrderDataEvent() {
    }
}
