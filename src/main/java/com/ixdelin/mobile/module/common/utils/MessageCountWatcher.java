package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The count of unread messages of the message centre ({"number": n} from the server), behind the
 * message icons' badges. A check asks once; a registered listener is told again whenever a push
 * arrives or is opened, or a message is read.
 */
public class MessageCountWatcher {

    /** Told once whether there are unread messages; implement one name of each. */
    public interface Callback {
        default void onHasMessage() {
            onHasUnread();
        }

        default void onHasUnread() {
        }

        default void onNoMessage() {
            onNoUnread();
        }

        default void onNoUnread() {
        }
    }

    /** Told on every change whether the unread badge shows; implement one name of each. */
    public interface Listener {
        default void onUnreadShown() {
            onShow();
        }

        default void onShow() {
        }

        default void onUnreadHidden() {
            onHide();
        }

        default void onHide() {
        }
    }

    private static final List<Listener> listeners = new ArrayList<>();

    private MessageCountWatcher() {
    }

    private interface CountHandler {
        void onCount(int count);
    }

    private static void fetchCount(final CountHandler handler) {
        CommonRequests.getInstance().getOfflineMessageCount(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                int count = 0;
                try {
                    count = new JSONObject(new String(result.bytes())).optInt("number");
                } catch (Exception e) {
                    ToastUtils2.log("message count unreadable: " + e.getMessage());
                }
                handler.onCount(count);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("message count failed: " + throwable.getMessage());
            }
        });
    }

    public static void check(final Callback callback) {
        fetchCount(new CountHandler() {
            @Override
            public void onCount(int count) {
                if (count > 0) {
                    callback.onHasMessage();
                } else {
                    callback.onNoMessage();
                }
            }
        });
    }

    public static void checkUnread(Callback callback) {
        check(callback);
    }

    public static void checkUnread(final Listener listener) {
        fetchCount(new CountHandler() {
            @Override
            public void onCount(int count) {
                tell(listener, count);
            }
        });
    }

    private static void tell(Listener listener, int count) {
        if (count > 0) {
            listener.onUnreadShown();
        } else {
            listener.onUnreadHidden();
        }
    }

    /**
     * Keeps the listener (once) and tells it the current state.
     */
    public static void register(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
        checkUnread(listener);
    }

    /**
     * Drops the listener, as its screen closes.
     */
    public static void unregister(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Asks the server again and tells every registered listener.
     */
    public static void refresh() {
        final List<Listener> copy;
        synchronized (listeners) {
            if (listeners.isEmpty()) return;
            copy = new ArrayList<>(listeners);
        }
        fetchCount(new CountHandler() {
            @Override
            public void onCount(int count) {
                for (Listener listener : copy) {
                    tell(listener, count);
                }
            }
        });
    }

    public static void onPushReceived() {
        refresh();
    }

    public static void onPushOpened() {
        refresh();
    }
}
