package com.ixdelin.mobile.module.common.utils.player;

import com.ixdelin.mobile.module.common.services.ExoPlayerService;

/**
 * Holds the audio player service once the application has bound it.
 */
public class PlayerManager {

    private static final PlayerManager instance = new PlayerManager();

    private ExoPlayerService service;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public void setService(ExoPlayerService service) {
        this.service = service;
    }
}
