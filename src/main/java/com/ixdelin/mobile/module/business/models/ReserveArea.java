/*
 * Data holder for one reservation area: a few identifying strings, a display type and a nested
 * Result that bundles the lists the area can carry (banners, quick menu entries, articles,
 * categories, shops and reserve items). Lombok generates getters and setters for every field of
 * both classes. Each class supplies its own toString for logging.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReserveArea {

    private String alias;
    private String name;
    private String defaultName;
    /**
     * Stays 1 unless a setter call replaces it.
     */
    private int showType = 1;
    private Result result;



    /**
     * The text covers alias, name, defaultName and result; showType is not included.
     */
    @Override
    public String toString() {
        return "ReserveArea{" +
                "alias='" + alias + '\'' +
                ", name='" + name + '\'' +
                ", defaultName='" + defaultName + '\'' +
                ", result=" + result +
                '}';
    }

    /**
     * Groups the area's content lists; any list that is never set stays null.
     */
    @Getter
    @Setter
    public static class Result {
        private List<NewBanner> adsAreaResults;
        private int count;
        private List<NewBanner> topBannerResults;
        private List<Quick> quickMenuResults;
        private List<Cms> articleResults;
        private List<ReserveCategory> boutiqueResults;
        private List<BusinessShop> mallAreaResults;
        private List<ReserveItem> popularAreaResults;
        private List<ReserveItem> newAreaResults;
        private List<ReserveItem> homePageBottomResults;
        private List<ReserveItem> searchPageBottomResults;
        private List<NewBanner> slidingAdsAreaResults;
        private List<ReserveItem> reserveItems;

        /**
         * Prints count and every list except reserveItems, using each list's own toString, so a
         * null list shows as "null".
         */
        @Override
        public String toString() {
            return "Result{" +
                    "adsAreaResults=" + adsAreaResults +
                    ", count=" + count +
                    ", topBannerResults=" + topBannerResults +
                    ", quickMenuResults=" + quickMenuResults +
                    ", articleResults=" + articleResults +
                    ", boutiqueResults=" + boutiqueResults +
                    ", mallAreaResults=" + mallAreaResults +
                    ", popularAreaResults=" + popularAreaResults +
                    ", newAreaResults=" + newAreaResults +
                    ", homePageBottomResults=" + homePageBottomResults +
                    ", searchPageBottomResults=" + searchPageBottomResults +
                    ", slidingAdsAreaResults=" + slidingAdsAreaResults +
                    '}';
        }
    }
}
