/*
 * Shows one red packet: its sender, message and status text, and once received, who got how much.
 * onCreate needs a non-empty "redPacketId" extra and closes at once without one. With an id it
 * binds the views first and then fetches the packet from ImRequester. The response is kept in
 * packetInfo, and bindDetails fills the views from it, so initViews must already have run.
 */
package com.ixdelin.mobile.module.im.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.adapters.RedPacketReceiveAdapter;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.models.RedPacket;
import com.ixdelin.mobile.module.im.models.RedPacketInfoResponse;
import com.ixdelin.mobile.module.im.models.RedPacketReceive;
import com.ixdelin.mobile.module.im.widget.RedPacketHeadView;

import java.util.ArrayList;
import java.util.List;

public class RedPacketDetailActivity extends ImBaseActivity {
    private RedPacketHeadView headView;
    private TextView senderNameView;
    private TextView messageView;
    private TextView infoView;
    private LinearLayout myIntegralLayout;
    private ImageView senderAvatar;
    private RedPacketReceiveAdapter receiveAdapter;
    /**
     * Receive records shown by receiveAdapter; filled only for status 2 or 3.
     */
    private List <RedPacketReceive>receives = new ArrayList<>();
    private TextView integralView;
    private ListView receiverList;
    private String redPacketId;
    private RedPacketInfoResponse packetInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.min_activity_red_packet_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mim_red_packet);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();

            }
        });
        // The id must be present and non-empty; a missing bundle, a missing key or an empty string
        // all close the screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("redPacketId") && !TextUtils.isEmpty(bundle.getString("redPacketId"))) {
            redPacketId = bundle.getString("redPacketId");
            // initViews must come before fetchPacketInfo, because the callback writes into the
            // views it looks up.
            initViews();
            fetchPacketInfo();
        }else{
            finish();
        }
    }

    private void fetchPacketInfo() {
        // A non-cancelable dialog blocks the screen until the request ends; both callbacks dismiss
        // it before doing anything else.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.mim_red_packet_dialog_get_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ImRequester.getInstance().getRedPacketInfo(redPacketId, new ResponseHandler.ResultCallback<RedPacketInfoResponse>() {
            @Override
            public void onSuccess(RedPacketInfoResponse response) {
                progressDialog.dismiss();
                packetInfo = response;
                bindDetails();
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // On failure a toast is shown and the screen closes.
                ToastUtils2.show(RedPacketDetailActivity.this,getString(R.string.mim_red_packet_dialog_get_fail));
                finish();
            }
        });
    }
    private void bindDetails() {
        // A successful call that yields no info is handled the same way as a failure.
        if(packetInfo==null){
            ToastUtils2.show(this,getString(R.string.mim_red_packet_dialog_get_fail));
            finish();
            return;
        }
        String userId = UserManager.getInstance().getUserId(this);
        RedPacket redPacket = packetInfo.getRedPacketInfo();
        // Avatar choice: the sender's icon when set; otherwise the current user's own icon, and
        // only if they are the sender; in any other case the head view keeps the image it already
        // has.
        if (!TextUtils.isEmpty(redPacket.getSenderIcon())) {
            ImageLoader2.with(this).load(ImageUrlUtils.getScaledUrl(this, redPacket.getSenderIcon(), 70, 70)).circle().placeholder(R.drawable.ic_user_red_packet).error(R.drawable.ic_user_red_packet).into(senderAvatar);
        } else {
            String myIcon = UserManager.getInstance().getUserIcon(this);
            // The sender id goes through String.valueOf so it can be compared with the stored user
            // id string.
            if(userId.equals(String.valueOf(redPacket.getSenderId()))){
                ImageLoader2.with(this).load(ImageUrlUtils.getScaledUrl(this, myIcon, 70, 70)).circle().placeholder(R.drawable.ic_user_red_packet).error(R.drawable.ic_user_red_packet).into(senderAvatar);
            }
        }
        senderNameView.setText(redPacket.getSenderName());
        messageView.setText(redPacket.getTitle());
        // Status 1 shows the not-yet-received text with the sent integral, 2 and 3 share the
        // received branch, 4 shows the timeout text, and any other value leaves the info text
        // unchanged.
        switch (redPacket.getStatus()){
            case 1:
                infoView.setText(String.format(getString(R.string.mim_red_packet_status_unrecive),redPacket.getSendIntegral()));
                break;
            case 2:
            case 3:
                List<RedPacketReceive>receiveList = packetInfo.getReceiveRedPacketInfo();
                // Appends to the list the adapter already holds and notifies it, rather than
                // building a new adapter.
                receives.addAll(receiveList);
                receiveAdapter.notifyDataSetChanged();
                infoView.setText(String.format(getString(R.string.mim_red_packet_status_recive),redPacket.getSendIntegral()));
                // The viewer's own share is shown only when they are not the sender. The first
                // receive record with their id fills the integral row; if none matches, that row
                // stays as laid out.
                if(!userId.equals(String.valueOf(redPacket.getSenderId()))){
                    for(RedPacketReceive receive:receives){
                        if(userId.equals(String.valueOf(receive.getReceiverId()))){
                            myIntegralLayout.setVisibility(android.view.View.VISIBLE);
                            integralView.setText(String.valueOf(receive.getReceiveIntegral()));
                            break;
                        }
                    }
                }
                break;
            case 4:
                infoView.setText(getString(R.string.mim_red_packet_status_timeout));
                break;
            default:
                break;
        }
    }


    private void initViews() {
        headView = (RedPacketHeadView) findViewById(R.id.red_packet_head);
        senderNameView = (TextView) findViewById(R.id.tv_sender);
        myIntegralLayout = (LinearLayout) findViewById(R.id.ll_integral_my);
        integralView = (TextView) findViewById(R.id.tv_integral);
        messageView = (TextView) findViewById(R.id.tv_sender_msg);
        infoView = (TextView) findViewById(R.id.tv_red_packet_info);
        // The avatar ImageView belongs to the custom head view, not to the activity layout.
        senderAvatar = headView.getUserImageView();
        receiverList = (ListView) findViewById(R.id.lv_reciver);
        receiveAdapter = new RedPacketReceiveAdapter(this,receives);
        receiverList.setAdapter(receiveAdapter);


    }
}
