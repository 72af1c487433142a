package com.ixdelin.mobile.module.common.utils.player;

public class PlayerManager {
}
