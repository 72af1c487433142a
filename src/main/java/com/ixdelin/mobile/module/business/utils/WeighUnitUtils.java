package com.ixdelin.mobile.module.business.utils;

/**
 * Units of goods sold by weight at the cashier. Weights are kept in grams; unit 1 is the
 * kilogram, 2 the gram and 3 the jin (500 g).
 */
public class WeighUnitUtils {

    private static int grams(int unit) {
        switch (unit) {
            case 1:
                return 1000;
            case 3:
                return 500;
            default:
                return 1;
        }
    }

    public static String getUnitName(int unit) {
        switch (unit) {
            case 1:
                return "kg";
            case 3:
                return "jin";
            default:
                return "g";
        }
    }

    public static double convertByUnit(int unit, double grams) {
        return grams / grams(unit);
    }

    public static String formatWeigh(long weigh, int unit) {
        double value = convertByUnit(unit, weigh);
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
