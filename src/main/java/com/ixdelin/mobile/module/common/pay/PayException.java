/*
 * MLException subtype for payment failures, optionally carrying a numeric code such as a server
 * error code.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.exception.MLException;

public class PayException extends MLException {

    public PayException(String message) {
        super(message);
    }

    public PayException(int code, String message) {
        super(code, message);
    }
}
