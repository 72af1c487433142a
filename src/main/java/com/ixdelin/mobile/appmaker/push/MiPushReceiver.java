/*
 * Handles Xiaomi push callbacks. Pass-through messages become local notifications through
 * NotificationHelper, and a click on a notification starts MainActivity in a new task. Command and
 * registration results update this instance's fields for registration id, alias, topic and accept
 * time. A successful registration result also calls AppMakerApplication.onPushRegistered.
 */
package com.ixdelin.mobile.appmaker.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelin.mobile.appmaker.AppMakerApplication;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送消息接收器
 */
public class MiPushReceiver extends PushMessageReceiver {
    /**
     * These fields hold the last values that callbacks reported to this receiver instance. Each
     * one is set only when a callback delivers it, and stays null until then.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;

    private String mMessage;

    private String mReason;

    private long mResultCode = -1;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty one of topic, alias and user account is recorded. For example,
        // a message that has both a topic and an alias updates mTopic only.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        // Any exception from building or posting the notification is swallowed, so the callback
        // always returns normally.
        try {
            NotificationHelper.showNotification(context, 0, message.getTitle(), message.getContent());
        }catch (Exception e){}
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        message.getTitle();
        message.getDescription();
        // FLAG_ACTIVITY_NEW_TASK is required because this context is not an Activity.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Records the same fields as the pass-through handler but posts no notification, since the
        // push service has already shown this one.
        mMessage = message.getContent();
        message.getTitle();
        message.getDescription();

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short. Missing positions become null; for example, a
        // one-element list leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; any other code leaves every field unchanged, and
            // commands not listed here are ignored.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                System.out.println("mAlias设置成功:"+mAlias);
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // For accept-time, the first two arguments are stored as the start and end of the
                // window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                ToastUtils2.log(mRegId);
                AppMakerApplication application = (AppMakerApplication) context.getApplicationContext();
                // Only a successful register result reaches the application, and it is passed null
                // rather than the registration id.
                application.onPushRegistered(null);
            }
        }
    }
}
