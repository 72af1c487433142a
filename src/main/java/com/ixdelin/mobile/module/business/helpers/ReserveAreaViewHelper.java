package com.ixdelin.mobile.module.business.helpers;

public class ReserveAreaViewHelper {
}
