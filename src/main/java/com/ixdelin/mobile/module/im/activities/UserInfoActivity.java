/*
 * Shows another user's profile and lets the viewer add, message, delete, rename (remark), shield
 * or report that user. initData reads the member from the launching intent, initViews fills the
 * views and chooses which actions are visible, and loadLevelName fetches a level label in the
 * background. The shield switch has two modes chosen by formType: when it is 2, the state is read
 * from and written to the server through ImRequester; otherwise it is kept locally through
 * ShieldUtils. The requestPending flag is shared by the server shield path and the report path, so
 * only one of those requests runs at a time. The shieldListenerSet flag makes sure the switch
 * listener is attached once.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.maxleap.im.MLParrot;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.UserInfo;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.g.ShieldUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends ImBaseActivity implements View.OnClickListener
{

    /**
     * The profile being shown, set once in initData; after a successful remark change its remark
     * name is updated in place, and it is passed on to ChatActivity.
     */
    private Member member;

    private Context context;

    private TextView remarkNameView;

    private SwitchCompat shieldSwitch;
    /**
     * Read from the "formType" extra and defaults to 0; only the value 2 is tested, and it
     * switches shielding to the server and the feedback row to a report dialog.
     */
    private int formType ;
    /*开关是否加过事件*/
    private boolean shieldListenerSet;
    /*拉黑/取消黑名单或举报时需要等待网络请求返回,不能同时多次点击*/
    private boolean requestPending;
    private RelativeLayout remarkLayout;
    /**
     * Holds the text confirmed in the remark dialog so the success callback can apply the same
     * value; empty input is stored as "".
     */
    private String newRemarkName;
    /**
     * Made visible only when loadLevelName receives a non-empty string name.
     */
    private TextView levelView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_user_info);
        initData();
    }

    /**
     * Must run after setContentView, because initToolbar and initViews look up views. A null
     * member finishes the screen and returns before any view work, so the later methods can
     * dereference member.
     */
    private void initData()
    {
        context = this;

        // A non-empty JSON extra wins; the serializable "member" extra is read only when
        // "member_gson" is missing or empty. For example, if both extras are present, the JSON one
        // is used.
        String memberGson = getIntent().getStringExtra("member_gson");
        if (TextUtils.isEmpty(memberGson))
        {
            member = (Member) getIntent().getSerializableExtra("member");
        }
        else
        {
            member = new Gson().fromJson(memberGson, Member.class);
        }
        formType =  getIntent().getIntExtra("formType",0);
        if (member == null)
        {
            finish();
            return;
        }

        initToolbar();
        initViews();
        // The level request is sent for every member, including the viewer's own profile.
        loadLevelName(member.getId());
    }
    /**
     * Fills the profile views and then sets up the action buttons and the shield switch. When the
     * IM client is not ready, the friend-dependent buttons keep their layout visibility.
     */
    private void initViews()
    {
        levelView = (TextView) findViewById(R.id.user_level);
        ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView userNickname = (TextView) findViewById(R.id.user_nickname);
        shieldSwitch = (SwitchCompat) findViewById(R.id.switch_view);

        // Asks for a 56x56 version of the icon URL and falls back to the default head drawable
        // while loading or on error.
        ImageLoader2.with(context).load(ImageUrlUtils.getImageUrl(context, member.getIcon(), 56, 56))
                .config()
                .placeholder(R.drawable.ic_timeline_head)
                .error(R.drawable.ic_timeline_head)
                .into(userAvatar);
        assert userAvatar != null;
        userAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The avatar opens the full-size viewer only when an icon is set, and passes it as
                // a one-item list under "pics".
                if (!TextUtils.isEmpty(member.getIcon()))
                {
                    Intent intent = new Intent(UserInfoActivity.this, ImageSlideViewerActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(member.getIcon());
                    intent.putExtra("pics", images);
                    startActivity(intent);
                }
            }
        });

        userName.setText(member.getTrueNickName());
        userNickname.setText(member.getSignature());
        final Button addButton = (Button) findViewById(R.id.user_add);
        final Button sendButton = (Button) findViewById(R.id.user_send);
        final Button deleteButton = (Button) findViewById(R.id.user_delete);
        remarkLayout = (RelativeLayout)findViewById(R.id.remark_layout);
        RelativeLayout feedbackLayout = (RelativeLayout)findViewById(R.id.feedback_layout);
        remarkLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        addButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        remarkNameView = (TextView) findViewById(R.id.remark_name);
        assert remarkNameView != null;
        // The layout's own text stays when no remark name is set.
        if(!TextUtils.isEmpty(member.getRemarkName())){
            remarkNameView.setText(member.getRemarkName());
        }

        final String userId = UserManager.getInstance().getUserId(context);
        // A member without an id closes the screen instead of showing actions.
        if (member != null && !TextUtils.isEmpty(member.getId()))
        {
            // On the viewer's own profile, every action button, the remark row and the shield row
            // are hidden. The shield setup below still runs, so in formType 2 the blacklist lookup
            // is still sent.
            if (member.getId().equals(userId))
            {
                addButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                findViewById(R.id.remark_layout).setVisibility(View.GONE);

                findViewById(R.id.shield_layout).setVisibility(View.GONE);
            }
            else
            {
                // If the IM client is not ready, this only starts the login and skips the friend
                // lookup. The shield setup below still runs.
                if (!MLParrot.getInstance().isInited())
                {
                    CommonApplication.getInstance().loginIm();
                }
                else
                {
                // Fetches the viewer's own IM user info; whether the shown member is in its
                // friends list decides the buttons. A friend gets remark, send and delete; anyone
                // else gets only add.
                MLParrot.getInstance().getUserInfo(MLParrot.getInstance().getClientId(), new SimpleDataHandler()
                {
                    @Override
                    public void onSuccess(Object object)
                    {
                        handleUserInfo((UserInfo) object);
                    }

                    public void handleUserInfo(UserInfo user_info)
                    {
                        if (user_info.getFriends().contains(member.getId()))
                        {
                            remarkLayout.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            addButton.setVisibility(View.VISIBLE);
                            remarkLayout.setVisibility(View.GONE);
                            sendButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                        }
                    }
                });
                }


            }
            // In server mode the switch stays disabled until loadShieldState gets a reply, so it
            // cannot be toggled before the real state is known.
            if (formType == 2)
            {
                shieldSwitch.setEnabled(false);
                loadShieldState(member.getId());
            } else{
                // In local mode the switch is checked if the member id is in the stored shield
                // list. This happens before the listener is attached, so the initial setChecked
                // shows no toast and writes nothing.
                List<String> shieldList = ShieldUtils.getShieldList(this);
                if (shieldList !=null && shieldList.size()>0){
                    for (String item : shieldList){
                        if (item.equals(member.getId())){
                            shieldSwitch.setChecked(true);
                            break;
                        }
                    }
                }
                setShieldListener();
            }
        }
        else
        {
            finish();
        }

    }

    /**
     * Attaches the switch listener at most once. setShieldCheckedSilently clears the flag so the
     * listener can be attached again after it is removed.
     */
    private void setShieldListener(){
        if (shieldListenerSet){
            return;
        }
        shieldListenerSet = true;
        shieldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // In server mode each toggle sends a request. In local mode the toggle takes
                // effect at once: it shows a toast and stores the new state.
                if (formType == 2) {
                    updateShield(isChecked);
                } else {
                    if (isChecked) {
                        ToastUtils2.showToast(UserInfoActivity.this, R.string.text_shield_on);
                    } else {
                        ToastUtils2.showToast(UserInfoActivity.this, R.string.text_shield_off);
                    }
                    ShieldUtils.setShieldState(UserInfoActivity.this, member.getId(), isChecked);
                }
            }
        });
    }

    /**
     * Dispatches clicks from the add, send and delete buttons and from the remark and feedback
     * rows, by view id.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.user_add)
        {
            sendFriendRequest();
        }
        else if (v.getId() == R.id.user_send)
        {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("member", member);
            // CLEAR_TOP brings an existing ChatActivity in the task forward and clears the
            // activities above it, instead of stacking a second chat.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (v.getId() == R.id.user_delete)
        {
            confirmDeleteFriend();
        }
        else if (v.getId() == R.id.remark_layout){
            // The remark dialog is pre-filled with the current remark name.
            ToastUtils.showInputDialog(context, context.getString(R.string.user_info_set_remark), context.getString(R.string.user_info_remark_dialog_hint), member.getRemarkName(), new ToastUtils.InputDialogListener()
            {
                @Override
                public void onConfirm(String content)
                {
                    newRemarkName = content;
                    // TextUtils.isEmpty is true for both null and "", so clearing the field sends
                    // an empty remark rather than null.
                    if (TextUtils.isEmpty(content)){
                        newRemarkName = "";
                    }
                    String fromId = UserManager.getInstance().getUserId(context);
                    ImRequester.getInstance().updateRemark(fromId,member.getId(),newRemarkName,new ResponseHandler.ResultCallback<ResponseBody>(){

                        @Override
                        public void onSuccess(ResponseBody object)
                        {
                            member.setRemarkName(newRemarkName);
                            remarkNameView.setText(newRemarkName);
                            ToastUtils2.showToast(context,R.string.user_info_remark_success);
                            // A sticky post lets subscribers that register later still receive the
                            // name-change event.
                            EventBus.getDefault().postSticky(new AMEvent.NameMark());
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            ToastUtils2.showToast(context,R.string.user_info_remark_fail);
                        }
                    });
                }

                @Override
                public void onCancel()
                {

                }
            });
        }
        else if (v.getId() == R.id.feedback_layout)
        {
            // Only server mode sends a report. Otherwise the one-argument input dialog is shown,
            // and no listener is attached here.
            if (formType == 2)
            {
                ToastUtils.showInputDialog(UserInfoActivity.this, new ToastUtils.InputDialogListener()
                {
                    @Override
                    public void onConfirm(String content)
                    {
                        reportUser(content);
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }
            else
            {
                ToastUtils.showInputDialog(this);
            }

        }
    }

    /**
     * Sends the blacklist change for the member and keeps the switch in step with the outcome.
     */
    private void updateShield(final boolean shielded)
    {
        // Another request, such as a report, is in flight, so the toggle is undone without firing
        // the listener. For example, toggling on during a pending report flips the switch back
        // off.
        if (requestPending)
        {
            setShieldCheckedSilently(!shielded);
            return;
        }
        requestPending = true;
        // Disabling the switch blocks further toggles until one of the callbacks re-enables it.
        shieldSwitch.setEnabled(false);
        JSONObject json = new JSONObject();
        try
        {
            json.put("admin", UserManager.getInstance().getUserId(context));
            json.put("blackId", member.getId());
            json.put("blackSwitch", shielded);
        }
        catch (JSONException e)
        {
            // A failed put is only printed; the request is still sent with the fields already
            // added.
            e.printStackTrace();
        }
        ImRequester.getInstance().addToBlackList(json.toString(), new ResponseHandler.ResultCallback<ResponseBody>()
        {
            @Override
            public void onSuccess(ResponseBody object)
            {
                if (shielded)
                {
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.text_shield_on);
                }
                else
                {
                    ToastUtils2.showToast(UserInfoActivity.this, R.string.text_shield_off);
                }
                // A server success is also mirrored into the local shield store, so local-mode
                // screens see the same state.
                ShieldUtils.setShieldState(UserInfoActivity.this, member.getId(), shielded);

                requestPending = false;
                shieldSwitch.setEnabled(true);
            }

            @Override
            public void onError(Throwable e)
            {
                ToastUtils2.showToast(UserInfoActivity.this, getString(R.string.activity_add_card_confirm_error));
                // On failure the switch goes back to its previous state silently, so the listener
                // does not send a second, reversing request.
                setShieldCheckedSilently(!shielded);
                requestPending = false;
                shieldSwitch.setEnabled(true);
            }
        });
    }

    /**
     * Removes the listener before setChecked and attaches it again afterwards. Clearing
     * shieldListenerSet is needed, because otherwise setShieldListener would return early and
     * leave the switch with no listener.
     */
    private void setShieldCheckedSilently(boolean checked)
    {
        shieldSwitch.setOnCheckedChangeListener(null);
        shieldSwitch.setChecked(checked);
        shieldListenerSet = false;
        setShieldListener();
    }

    /**
     * Reads "blackSwitch" from the server reply and applies it before attaching the listener, so
     * showing the loaded state sends no request. If parsing fails, the switch is still enabled
     * with its current state; on a request error it stays disabled with no listener.
     */
    private void loadShieldState(String memberId)
    {
        ImRequester.getInstance().isInBlackList(memberId, new ResponseHandler.ResultCallback<ResponseBody>()
        {
            @Override
            public void onSuccess(ResponseBody object)
            {
                shieldSwitch.setEnabled(true);
                try
                {
                    String json = object.string();
                    JSONObject jsonObject = new JSONObject(json);
                    shieldSwitch.setChecked(jsonObject.getBoolean("blackSwitch"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                setShieldListener();
            }

            @Override
            public void onError(Throwable e)
            {

            }
        });
    }

    /**
     * A report sent while another shield or report request is pending is dropped silently. The
     * flag is cleared in both callbacks, so the next report can go out after either result.
     */
    private void reportUser(String content)
    {
        if (requestPending)
        {
            return;
        }
        requestPending = true;
        JSONObject json = new JSONObject();
        try
        {
            json.put("reportor", UserManager.getInstance().getUserId(context));
            json.put("reportedAgainstId", member.getId());
            json.put("content", content);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ImRequester.getInstance().reportUser(json.toString(), new ResponseHandler.ResultCallback<ResponseBody>()
        {
            @Override
            public void onSuccess(ResponseBody object)
            {
                ToastUtils2.showToast(context, context.getString(R.string.dialog_report_success));
                requestPending = false;
            }

            @Override
            public void onError(Throwable e)
            {
                ToastUtils2.showToast(UserInfoActivity.this, getString(R.string.activity_add_card_confirm_error));
                requestPending = false;
            }
        });
    }


    /**
     * Asks for an invitation message and sends it as an AddRequest from the viewer to the member.
     * Success closes the screen; failure only shows a toast and keeps it open.
     */
    private void sendFriendRequest()
    {
        final String myUserId = UserManager.getInstance().getUserId(context);
        ToastUtils.showInputDialog(context
                , getString(R.string.activity_userinfo_send_invatation_request_info)
                , "", "", new ToastUtils.InputDialogListener()
        {
            @Override
            public void onConfirm(String content)
            {
                AddRequest addRequest = new AddRequest(myUserId, member.getId(), content, 1);
                ImRequester.getInstance().invite(addRequest, new ResponseHandler.ResultCallback<ResponseBody>()
                {
                    @Override
                    public void onSuccess(ResponseBody object)
                    {
                        ToastUtils2.showToast(context, getString(R.string.activity_userinfo_send_invatation_success));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtils2.showToast(context, R.string.mim_toast_req_add_friend_fail);
                    }
                });
            }

            @Override
            public void onCancel()
            {

            }
        });
    }

    /**
     * Removes the friendship only after the user confirms in a dialog. Success closes the screen,
     * and failure leaves it open with an error toast.
     */
    private void confirmDeleteFriend()
    {
        final String userId = UserManager.getInstance().getUserId(context);
        final String friendId = member.getId();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.user_info_dialog_content)
                .setPositiveButton(R.string.group_info_dialog_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        ImRequester.getInstance().deleteRelation(userId, friendId, new ResponseHandler.ResultCallback<ResponseBody>()
                        {
                            @Override
                            public void onSuccess(ResponseBody object)
                            {
                                finish();
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                ToastUtils2.showToast(context, getString(R.string.activity_userinfo_delete_relation_fail));
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.group_info_dialog_cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    /**
     * Uses the toolbar as the action bar, and its up arrow simply finishes the activity.
     */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.user_info_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Reads the whole response body as JSON and shows "name" only when it is a non-empty String. A
     * missing key makes get throw, and the exception is swallowed, so the level view is left
     * unchanged. Request errors are ignored as well.
     */
    private void loadLevelName(String id){
       ImRequester.getInstance().getUserLevel(id, new ResponseHandler.ResultCallback<ResponseBody>()
       {
           @Override
           public void onSuccess(ResponseBody responseBody)
           {
               try
               {
                   JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                   Object levelName = jsonObject.get("name");
                   if(levelName != null && levelName instanceof String){
                       if(!TextUtils.isEmpty(levelName.toString())){
                           levelView.setVisibility(View.VISIBLE);
                           levelView.setText(levelName.toString());
                       }
                   }
               }catch (Exception e){
               }
           }
           @Override
           public void onError(Throwable throwable)
           {

           }
       });
    }
}
