package com.ixdelin.mobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost and its TabSpec run their own code under Robolectric, whose default shadows keep
 * the tabs without adding their indicator views to the TabWidget (robolectric.properties).
 */
public class RealTabHost {

    @Implements(TabHost.class)
    public static class Host extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
