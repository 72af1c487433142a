/*
 * Receives the navigator's page events and the list of title bounds it places itself against.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs;

import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** The mark under the selected title of a CommonNavigator. */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * CommonNavigator passes its own list on each layout and later refills that same list.
     */
    void onPositionDataProvide(List<PositionData> dataList);
}
