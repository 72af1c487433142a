/*
 * Finds a visible TextView whose text equals the given text, searching depth first, then taps it
 * the way a finger would. The tap goes through its list's item click, or else to the nearest
 * clickable view that holds it.
 */
package com.ixdelin.mobile.cms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** Finds a shown text and taps it as a finger would: its list row, or the nearest clickable view holding it. */
public class Taps {

    public static TextView find(View root, String text) {
        // A hidden view hides its whole subtree, so text under an invisible or gone parent is
        // never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no shown text " + text);
        // Climbs until a view is clickable. If the top of the tree is reached without one, that
        // topmost view is clicked.
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
