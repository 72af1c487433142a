/*
 * Adds two boolean flags, registerShow and openShow, to CustomAttr. Only getters exist, so both
 * read false unless the fields are filled directly.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

public class AccountCustomAttr extends CustomAttr implements Serializable{
    private boolean registerShow;
    private boolean openShow;

    public boolean isRegisterShow() {
        return registerShow;
    }

    public boolean isOpenShow() {
        return openShow;
    }
}
