package com.ixdelin.mobile.module.common.helpers;

public class ViewHolderUtils {
}
