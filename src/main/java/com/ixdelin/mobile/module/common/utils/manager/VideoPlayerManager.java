package com.ixdelin.mobile.module.common.utils.manager;

public class VideoPlayerManager {
}
