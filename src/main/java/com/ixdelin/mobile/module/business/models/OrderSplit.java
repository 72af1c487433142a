package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

public class OrderSplit implements Serializable {
}
