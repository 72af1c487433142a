/*
 * Holds one saved bank card as plain fields with a getter and a setter for each, so a screen can
 * fill or edit the card before passing it on; being Serializable, it can travel inside an Intent
 * extra.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * A bank card the member saved: holder name, card number, bank and branch. Passed between screens
 * as a Serializable extra ("intent_key_card_info").
 */
public class BankCardInfo implements Serializable {

    private String objectId;
    private String name;
    /**
     * The card number itself, kept as a string.
     */
    private String bankcard;
    private String bankName;
    private String bankBranch;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }
}
