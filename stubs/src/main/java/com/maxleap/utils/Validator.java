package com.maxleap.utils;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public final class Validator {
    private Validator() {
    }

    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null.");
        }
    }

    public static void assertIsPositiveNumberOrZero(Number value, String name) {
        if (value == null || value.doubleValue() < 0) {
            throw new IllegalArgumentException(name + " must be a positive number or zero.");
        }
    }
}
