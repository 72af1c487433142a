/*
 * Serializable staff record holding a numeric id, the user name and an account image value.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A member of staff who can serve a reservation.
 */
public class Waiter implements Serializable {
    /**
     * Primitive int, so an unset id reads as 0; unlike the String ids of ReserveStore and
     * ReserveCategory, it can never be null.
     */
    private int id;
    private String username;
    private String accountImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccountImage() {
        return accountImage;
    }

    public void setAccountImage(String accountImage) {
        this.accountImage = accountImage;
    }
}
