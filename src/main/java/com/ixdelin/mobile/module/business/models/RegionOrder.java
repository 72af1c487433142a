package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * An order of a region agent with the agent's income.
 */
public class RegionOrder implements Serializable {
    private Order order;
    private Object regionAgentIncomeEntity;

    public Order getOrder() {
        return order;
    }

    public Object getRegionAgentIncomeEntity() {
        return regionAgentIncomeEntity;
    }
}
