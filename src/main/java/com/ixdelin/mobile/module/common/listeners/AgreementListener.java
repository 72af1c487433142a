package com.ixdelin.mobile.module.common.listeners;

/**
 * What the user does in the agreement dialog shown at the first start.
 */
public interface AgreementListener {
    void onAgree();

    void onDisagree();

    void onPrivacyClick();

    void onRegisterClick();
}
