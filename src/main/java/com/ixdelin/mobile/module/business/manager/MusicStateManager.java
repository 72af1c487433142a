package com.ixdelin.mobile.module.business.manager;

public class MusicStateManager {
}
