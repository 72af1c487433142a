package com.ixdelin.mobile.common;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest extends AppTest {

    /** The pictures of a profile field, as the account's user info opens them: a page counter. */
    @Test
    public void swipingThroughPicturesCountsThePages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSlideViewerActivity.class);
        intent.putExtra("pics", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")));
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class, intent).setup().get();
        TextView counter = viewer.findViewById(R.id.common_number);
        assertEquals("1/3", counter.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.product_detail_view_pager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }
}
