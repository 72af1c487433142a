/*
 * A Robolectric test of the price sort arrows in the product search results. It searches for tea
 * and taps the price sort twice. It then checks that a request sorts by -currentPrice and that the
 * down arrow is sized and tinted with the highlight color through an SRC_ATOP filter.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sort arrows (ArrowSortView) of the search results' sort row. */
@RunWith(RobolectricTestRunner.class)
public class SortArrowTest extends AppTest {

    @Test
    public void priceTappedTwiceShowsTheDownArrowChosen() throws Exception {
        Backend.put("GET", BusinessSearchTest.SEARCH, ProductListTest.PRODUCTS);
        Activity search = BusinessSearchTest.openSearch();
        BusinessSearchTest.search(search, "tea");
        search.findViewById(R.id.ll_search_order_price).performClick();
        search.findViewById(R.id.ll_search_order_price).performClick();
        // Laying the window out gives the arrows real sizes, which the height and width checks
        // need.
        ShopPagesTest.layOut(search);
        assertTrue(Backend.requests(), Backend.requests().contains("-currentPrice"));
        ImageView up = search.findViewById(R.id.asv_search_order_price).findViewById(R.id.iv_1);
        ImageView down = search.findViewById(R.id.asv_search_order_price).findViewById(R.id.iv_2);
        assertTrue(up.getHeight() + " " + down.getHeight(), up.getHeight() > 0 && down.getHeight() > 0 && down.getWidth() > 0);
        int chosen = search.getResources().getColor(R.color.text_color_high_light);
        // PorterDuffColorFilter equality compares color and mode, so the down arrow must be tinted
        // with exactly text_color_high_light using SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(chosen, PorterDuff.Mode.SRC_ATOP), down.getDrawable().getColorFilter());
    }
}
