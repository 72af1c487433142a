package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

public class Brand implements Serializable {
}
