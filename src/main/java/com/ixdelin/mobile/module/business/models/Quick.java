package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

public class Quick implements Serializable {
}
