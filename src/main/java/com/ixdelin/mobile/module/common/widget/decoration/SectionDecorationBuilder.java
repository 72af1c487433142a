/*
 * Collects the list adapter and section adapter and makes a SectionDecoration from them;
 * setHeaderAdapter is another name for setSectionAdapter.
 */
package com.ixdelin.mobile.module.common.widget.decoration;

import android.support.v7.widget.RecyclerView;

/** Builds a {@link SectionDecoration} for a list's adapter and its section adapter. */
public class SectionDecorationBuilder {
    /**
     * The adapter is only used to clear cached headers when its data changes.
     */
    private RecyclerView.Adapter<?> adapter;
    private RecyclerView recyclerView;
    private SectionAdapter sectionAdapter;

    public SectionDecorationBuilder setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public SectionDecorationBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public SectionDecorationBuilder setSectionAdapter(SectionAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
        return this;
    }

    public SectionDecorationBuilder setHeaderAdapter(SectionAdapter sectionAdapter) {
        return setSectionAdapter(sectionAdapter);
    }

    public SectionDecoration build() {
        // The section adapter is required. The list adapter may be left unset, and then headers
        // stay cached across data changes.
        if (sectionAdapter == null) throw new IllegalStateException("no section adapter");
        return new SectionDecoration(adapter, sectionAdapter);
    }
}
