/*
 * Every show variant ends in showToast(Context, String), which drops a null context or empty text
 * and re-posts itself to the main looper when called from another thread. A resource id is
 * resolved to text first, and a throwable goes through getErrorMessage, which prefers the server's
 * parsed errorMessage over the throwable's raw message. The log aliases all write at debug level,
 * except logInfo (info) and logError (error). show(String) needs no context: it uses the
 * CommonApplication instance.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;

import org.json.JSONObject;

/**
 * Toasts and debug logs. The log methods write to logcat under one tag; the show methods put a
 * short toast on screen. An error from the REST server carries its JSON body as the message
 * ({"errorCode": n, "errorMessage": "..."}): the toast shows its errorMessage.
 */
public class ToastUtils2 {

    /**
     * One shared tag, so a single logcat filter catches every message this class writes.
     */
    private static final String TAG = "AppMaker";

    private ToastUtils2() {
    }

    // ---- logs

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so logcat never receives null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        log(message);
    }

    public static void debugLog(String message) {
        log(message);
    }

    public static void logDebug(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logTrace(String message) {
        log(message);
    }

    public static void trace(String message) {
        log(message);
    }

    public static void print(String message) {
        log(message);
    }

    public static void showDebug(String message) {
        log(message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * A toast on the application, shown from the main thread.
     */
    public static void show(final String message) {
        // Logging comes before the application check, so the message reaches logcat even when no
        // application instance exists.
        log(message);
        final CommonApplication application = CommonApplication.getInstance();
        if (application == null) return;
        // Posted even when already on the main thread, so the toast appears on a later pass of the
        // main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(application, message);
            }
        });
    }

    // ---- toasts: called off the main thread, the toast is posted to the main looper

    public static void showToast(final Context context, final String message) {
        // Checked before the thread test, so nothing is posted for a null context or empty text.
        if (context == null || TextUtils.isEmpty(message)) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this method on the main thread, where the looper test passes and
            // Toast.makeText runs on a thread with a looper, as it requires.
            new Handler(Looper.getMainLooper()).post(() -> showToast(context, message));
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // The context is needed to resolve the id, so a null one is dropped here; an unknown id
        // makes getString throw.
        if (context == null) return;
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, Throwable throwable) {
        // A null throwable gives a null message, which the guard in showToast drops without a
        // toast.
        showToast(context, getErrorMessage(throwable));
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, Throwable throwable) {
        showToast(context, throwable);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showText(Context context, String message) {
        showToast(context, message);
    }

    public static void showTextRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showTextToast(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastText(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showSuccess(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showSuccessRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showSuccessToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showSuccessText(Context context, String message) {
        showToast(context, message);
    }

    public static void showFailure(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showAddedToCart(Context context) {
        showToast(context, R.string.toast_add_to_cart_success);
    }

    public static void showError(Context context, String message) {
        showToast(context, message);
    }

    public static void showError(Context context, Throwable throwable) {
        showToast(context, throwable);
    }

    /**
     * Shows the server's errorMessage, or defaultMessage when the error carries none.
     */
    public static void showError(Context context, Throwable throwable, String defaultMessage) {
        // Only the server's errorMessage is used here: for a message of "timeout" this shows
        // defaultMessage, whereas showError(Context, Throwable) would show "timeout".
        String message = getServerMessage(throwable);
        showToast(context, TextUtils.isEmpty(message) ? defaultMessage : message);
    }

    public static void showErrorOrDefault(Context context, Throwable throwable, String defaultMessage) {
        showError(context, throwable, defaultMessage);
    }

    public static void showErrorToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showErrorToast(Context context, Throwable throwable) {
        showToast(context, throwable);
    }

    public static void showErrorToast(Context context, Throwable throwable, String defaultMessage) {
        showError(context, throwable, defaultMessage);
    }

    /**
     * The errorMessage of a server error body, else the throwable's own message.
     */
    public static String getErrorMessage(Throwable throwable) {
        if (throwable == null) return null;
        String message = getServerMessage(throwable);
        // Example: a message of {"errorCode":1,"errorMessage":"Out of stock"} gives "Out of
        // stock"; a plain "Connection reset" is returned as it is.
        return TextUtils.isEmpty(message) ? throwable.getMessage() : message;
    }

    private static String getServerMessage(Throwable throwable) {
        if (throwable == null || throwable.getMessage() == null) return null;
        String body = throwable.getMessage().trim();
        // Leading whitespace is trimmed first, and only text that then starts with a brace is
        // parsed, so plain messages skip the JSON parser.
        if (!body.startsWith("{")) return null;
        try {
            // A body without an errorMessage key yields null, which sends callers to their
            // fallback.
            return new JSONObject(body).optString("errorMessage", null);
        } catch (Exception e) {
            return null;
        }
    }
}
