/*
 * Lets the user send a red packet of integral points to a single receiver. onCreate requires a
 * non-empty receiverId extra and otherwise finishes before any view is set up. setupViews wires
 * the amount watcher, which enables sending and mirrors the amount, and the send click, which
 * checks the amount against the balance. onResume reloads the balance each time the screen
 * returns. sendRedPacket posts a JSON body through ImRequester and, on success, returns the
 * RedPacket in the result intent and reloads the user through refreshUserSession.
 */
package com.ixdelin.mobile.module.im.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DialogUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.models.RedPacket;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketActivity extends ImBaseActivity {

    private EditText integralInput;
    private EditText messageInput;
    private TextView hintView;
    private Button sendButton;
    private TextView integralView;
    private TextView currentIntegralView;
    private String receiverId;
    /**
     * Defaults to "0" until onResume reads the stored balance; the send click compares it as an
     * integer.
     */
    private String currentIntegral = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_send_red_packet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mim_red_packet_send);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Returning here leaves the views unset; a finish() inside onCreate skips onResume, so
        // those views are never read.
        if (bundle == null || !bundle.containsKey("receiverId") || TextUtils.isEmpty(bundle.getString("receiverId"))) {
            finish();
            return;
        }
        receiverId = bundle.getString("receiverId");
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so a balance changed elsewhere shows up; setupViews has already
        // assigned the view by then.
        currentIntegral = UserManager.getInstance().getIntegral(SendRedPacketActivity.this);
        currentIntegralView.setText(currentIntegral);
    }

    private void setupViews() {
        currentIntegralView = (TextView) findViewById(R.id.tv_integral_current);
        integralView = (TextView) findViewById(R.id.tv_integral);
        hintView = (TextView) findViewById(R.id.tv_hint);
        integralInput = (EditText) findViewById(R.id.et_input_integral);
        messageInput = (EditText) findViewById(R.id.et_msg);
        sendButton = (Button) findViewById(R.id.btn_send);
        // Stays disabled until the watcher sees non-empty input.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String integral = integralInput.getText().toString();
                // With an input of "50" and a balance of "30", 50 > 30, so the shortage dialog is
                // shown and nothing is sent.
                if (Integer.valueOf(integral) > Integer.valueOf(currentIntegral)) {
                    DialogUtils.showMessage(SendRedPacketActivity.this, R.string.mim_red_packet_integral_less_hint, null);
                    return;
                }

                sendRedPacket(integral);
            }
        });

        integralInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty trimmed input disables the button, shows the hint, sets the amount view to
                // "0" and dims the button text.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(str)) {
                    sendButton.setEnabled(false);
                    integralView.setText("0");
                    hintView.setVisibility(View.VISIBLE);
                    sendButton.setTextColor(getResources().getColor(R.color.white_50));
                } else {
                    // Leading zeros are not allowed, so the input is cleared
                    if (str.startsWith("0")) {
                        // Clearing the field fires this watcher again with empty text, and that
                        // call runs the empty branch.
                        integralInput.setText("");
                        return;
                    }
                    sendButton.setEnabled(true);
                    hintView.setVisibility(View.GONE);
                    integralView.setText(str);
                    sendButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void sendRedPacket(String integral) {
        // Builds the request body; sendNumber and type are sent as strings, and senderId is the
        // stored user id.
        final JSONObject json = new JSONObject();
        try {
            json.put("receiverId", receiverId);
            json.put("sendIntegral", integral);
            json.put("sendNumber", "1");
            json.put("senderId", UserManager.getInstance().getUserId(SendRedPacketActivity.this));
            String messageTxt = messageInput.getText().toString();
            // An empty message falls back to the default comment string.
            if (TextUtils.isEmpty(messageTxt)) {
                messageTxt = getString(R.string.mim_red_packet_def_comment_hint);
            }
            json.put("title", messageTxt);
            json.put("type", "1");
        } catch (JSONException e) {
            // A JSONException is only printed, and the body is still sent with whatever fields
            // were already put.
            e.printStackTrace();
        }
        // The button is disabled and a non-cancelable progress dialog is shown, so a second send
        // cannot start before the callback.
        sendButton.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("处理中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString());
        ImRequester.getInstance().sendRedPacket(requestBody, new ResponseHandler.ResultCallback<RedPacket>() {
            @Override
            public void onError(Throwable e) {
                // On error the dialog is closed and sending is enabled again, without any message
                // to the user.
                progressDialog.dismiss();
                sendButton.setEnabled(true);
            }

            @Override
            public void onSuccess(RedPacket response) {
                progressDialog.dismiss();
                sendButton.setEnabled(true);
                refreshUserSession();
                ToastUtils2.show(SendRedPacketActivity.this, "红包发送成功");
                Intent intent = new Intent();
                // Returns the created packet under "redPacket" with RESULT_OK; this putExtra
                // compiles only because RedPacket is Parcelable or Serializable.
                intent.putExtra("redPacket", response);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // Reloads the user after sending so the stored integral is up to date, keeping the session token
    private void refreshUserSession() {
        String userId = UserManager.getInstance().getUserId(SendRedPacketActivity.this);
        // Does nothing when there is no stored user id.
        if (TextUtils.isEmpty(userId)) return;
        CommonRequests.getInstance().getUser(userId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    // Parses the response body as the user's JSON; an exception before saveUser is
                    // swallowed and leaves the stored user as it was.
                    JSONObject userJson = new JSONObject(new String(response.bytes()));
                    userJson.put("sessionToken", UserManager.getInstance().getSessionToken(SendRedPacketActivity.this));
                    UserManager.getInstance().saveUser(SendRedPacketActivity.this, userJson);
                } catch (Exception e) {
                }
            }
        });
    }
}
