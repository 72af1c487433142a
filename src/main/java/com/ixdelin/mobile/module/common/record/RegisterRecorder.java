package com.ixdelin.mobile.module.common.record;

public class RegisterRecorder {
}
