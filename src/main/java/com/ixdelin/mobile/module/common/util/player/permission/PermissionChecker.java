package com.ixdelin.mobile.module.common.util.player.permission;

public class PermissionChecker {
}
