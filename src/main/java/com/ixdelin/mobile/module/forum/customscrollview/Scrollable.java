package com.ixdelin.mobile.module.forum.customscrollview;

/**
 * A page whose list can tell whether it is scrolled to its very top.
 */
public interface Scrollable {

    boolean isScrollAtTop();
}
