package com.ixdelin.mobile.module.live.models;

/**
 * The answer to a follow or unfollow: the host's fan count after it.
 */
public class Attention {
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
