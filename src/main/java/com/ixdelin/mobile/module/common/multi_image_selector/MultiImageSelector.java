package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;

/** The image picker under the name some callers use: the same as {@link ImageSelector}. */
public class MultiImageSelector extends ImageSelector {

    protected MultiImageSelector(Context context) {
        super(context);
    }
}
