/*
 * Shows one MessageInfo passed as the serializable extra "msg", with its type name as the title,
 * its content and its creation time reformatted. If the message is not yet read, the server is
 * asked to mark it read. The "number" value in that reply decides whether finish reports RESULT_OK
 * to the caller.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.MessageInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.MessageCountWatcher;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MessageDetailActivity extends AccountBaseActivity {


    private MessageInfo message;
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_msg_detail);
        Bundle bundle = getIntent().getExtras();
        // Without the extra there is nothing to show, so the activity finishes and returns before
        // any view uses the null message.
        if (bundle != null && bundle.containsKey("msg")) {
            message = (MessageInfo) bundle.getSerializable("msg");
        } else {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(message.getTypeName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailActivity.this.finish();
            }
        });

        TextView tvMsg = findViewById(R.id.tv_msg);
        TextView tvTime = findViewById(R.id.tv_time);
        tvMsg.setText(message.getContent());
        // Reformats the stored pattern with a 'T' separator and milliseconds into a plain date and
        // time through DateFormatUtils.
        tvTime.setText(DateFormatUtils.convert(message.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss"));

        markAsRead();
    }

    private void markAsRead() {
        if (message.isRead()) {
            return;
        }

        AccountApiClient.getInstance().updateMessageStatus(message.getObjectId(), true, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                MessageCountWatcher.refresh();

                // Any read or JSON failure is ignored and leaves number at 0, so finish then sets
                // no result.
                try {
                    JSONObject obj = new JSONObject(new String(result.bytes()));
                    number = obj.getInt("number");
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when the server reported number 1; if the user leaves before the
        // reply arrives, number is still 0.
        if (number == 1) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
