/*
 * Starts a file chooser for a web page's file input and holds the page's callback until the host
 * forwards the activity result. The constructor used sets one host. The chooser starts from the
 * support fragment if set, else the platform fragment, else the activity, so that host gets the
 * result and must pass it to onActivityResult.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a web page's file input pick files: the chooser is started from the hosting activity or
 * fragment, which hands its activity results back through {@link #onActivityResult}.
 */
public class FragmentWebChromeClient extends WebChromeClient {

    public static final int REQUEST_FILE_CHOOSER = 0x5746;

    private Activity activity;
    private android.support.v4.app.Fragment supportFragment;
    private android.app.Fragment fragment;
    private ValueCallback<Uri[]> filePathCallback;

    public FragmentWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public FragmentWebChromeClient(android.support.v4.app.Fragment fragment) {
        this.supportFragment = fragment;
    }

    public FragmentWebChromeClient(android.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still waiting is answered with no files before the new callback replaces it,
        // so every callback gets one answer.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent;
        try {
            intent = params.createIntent();
        } catch (Exception e) {
            // If the page's parameters cannot build an intent, the chooser asks for any openable
            // file of any type.
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        try {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } else {
                activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            }
        } catch (ActivityNotFoundException e) {
            // No app can pick files. The callback is dropped and false tells WebView that no
            // chooser was opened.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /** Hands the picked files (none when cancelled) to the waiting page; other results pass. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) return;
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Clearing the callback stops a later result from answering the same callback twice.
        filePathCallback = null;
    }
}
