package com.ixdelin.mobile.module.common.listener;

import android.content.Intent;

/**
 * Hooks a helper into its host activity (BaseActivity.setCallback): the activity hands on new
 * intents and activity results, and calls release when it is destroyed.
 */
public interface ActivityListener {

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
