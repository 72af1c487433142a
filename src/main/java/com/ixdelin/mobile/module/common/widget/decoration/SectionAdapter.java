package com.ixdelin.mobile.module.common.widget.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells a {@link SectionDecoration} which section each list position belongs to and gives the
 * header view of a section.
 */
public interface SectionAdapter {

    /** The section of the item at position; items of one section share one header. */
    long getSectionId(int position);

    /** The header of the section of the item at position, bound to it. */
    View getSectionView(int position, RecyclerView parent);
}
