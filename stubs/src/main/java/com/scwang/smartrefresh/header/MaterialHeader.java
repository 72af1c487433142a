package com.scwang.smartrefresh.header;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/* Stand-in for SmartRefreshLayout 1.0.x (not on Maven Central): a small working replacement written from its callers. */
public class MaterialHeader extends View implements RefreshHeader {
    private int[] colorScheme = new int[0];
    private int backgroundColor;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colors are only stored for getColorScheme; nothing is drawn here, while the library's
     * header spins a progress circle in them.
     */
    public MaterialHeader setColorSchemeResources(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        colorScheme = colors;
        return this;
    }

    public int[] getColorScheme() {
        return colorScheme;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            backgroundColor = colors[0];
            setBackgroundColor(backgroundColor);
        }
    }
}
