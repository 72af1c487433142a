package com.ixdelin.mobile.module.feed.config;

/**
 * Settings of the short-video tools: the encoding bitrates (bits per second) offered, lowest
 * first.
 */
public class VideoConfig {

    public static final int[] ENCODING_BITRATES = {
            500 * 1000, 800 * 1000, 1000 * 1000, 1200 * 1000, 1600 * 1000, 2000 * 1000, 2500 * 1000, 4000 * 1000, 8000 * 1000
    };
}
