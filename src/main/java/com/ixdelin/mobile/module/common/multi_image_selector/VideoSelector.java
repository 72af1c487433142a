package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;

/** The picker over the device's videos; results come back as for {@link ImageSelector}. */
public class VideoSelector extends ImageSelector {

    protected VideoSelector(Context context) {
        super(context);
        video = true;
    }

    public static VideoSelector create(Context context) {
        return new VideoSelector(context);
    }
}
