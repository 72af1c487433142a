package com.ixdelin.mobile.module.forum.customscrollview;

/**
 * Which way a scroll last went when the finger left the list: UP (content moved up, the header
 * collapses), DOWN (content moved down, the header expands) or STOP.
 */
public enum ScrollDirection {
    STOP,
    UP,
    DOWN
}
