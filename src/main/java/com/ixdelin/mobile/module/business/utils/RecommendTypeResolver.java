package com.ixdelin.mobile.module.business.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the recommendArea name of a home area into the type code that HomeAreaRepository parses
 * it by. Unknown names give 0, which no area type uses.
 */
public class RecommendTypeResolver {
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        TYPES.put("productResults", 2);
        TYPES.put("articleResults", 3);
        TYPES.put("topBannerResults", 4);
        TYPES.put("quickMenuResults", 5);
        TYPES.put("advResults", 6);
        TYPES.put("advFixedResults", 7);
        TYPES.put("articleItemResults", 8);
        TYPES.put("channelResults", 9);
        TYPES.put("mallResults", 10);
        TYPES.put("labelsResults", 11);
        TYPES.put("groupResults", 12);
        TYPES.put("panicPeriodResults", 13);
        TYPES.put("panicResults", 14);
        TYPES.put("presellResults", 15);
        TYPES.put("reserveResults", 16);
        TYPES.put("reserveLabelResults", 17);
    }

    public static int resolve(String recommendArea) {
        Integer type = TYPES.get(recommendArea);
        return type == null ? 0 : type;
    }
}
