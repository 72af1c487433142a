package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * The result of one choice of a vote post: its number and how many voted for it.
 */
public class VoteInfo implements Serializable {

    private int number;
    private int count;

    public int getNumber() {
        return number;
    }

    public int getCount() {
        return count;
    }
}
