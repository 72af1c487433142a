/*
 * Shows an IM group's details and lets the user edit or leave the group: a member grid, the group
 * name and picture, and one delete-or-exit button. onCreate calls initData, which reads the group
 * id and builds the toolbar, then initViews, which wires the views and listeners and starts
 * loadGroupInfo. That load's callback fills imGroup and group, updates the header views, and then
 * fetches member profiles into the list shared with MemberAdapter. Renames and new pictures are
 * written into imGroup's attributes JSON and saved back with saveGroupExtras. onActivityResult
 * either drops a removed member from the grid or passes the result on to the ChatBackgroundPicker.
 */
package com.ixdelin.mobile.module.im.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maxleap.im.DataHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.api.ImRequester;
import com.ixdelin.mobile.module.im.adapters.MemberAdapter;
import com.ixdelin.mobile.module.im.chat.ChatBackgroundPicker;
import com.ixdelin.mobile.module.im.models.Group;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends ImBaseActivity {
    private RelativeLayout backgroundLayout;
    private Context context;
    /**
     * The same list instance is handed to MemberAdapter, so adding or removing entries here and
     * then calling notifyDataSetChanged is how the grid updates. It starts empty and is filled
     * once the member query returns.
     */
    private ArrayList<Member> members;
    /**
     * App-side model copied from imGroup in groupLoaded. It stays null until the group info
     * arrives, so the delete button does nothing before then.
     */
    private Group group;
    private RecyclerView membersRecycler;
    private TextView groupNameView;
    private ImageView groupPicView;
    private Button deleteButton;
    private MemberAdapter adapter;
    /**
     * Read from the "group_id" intent extra. It is used for every SDK and server call and is
     * passed to the adapter and the picker.
     */
    private String groupId;
    /**
     * Assigned at the end of initViews. The click listeners only read it when they fire, which is
     * after onCreate returns, so it is set by then.
     */
    private ChatBackgroundPicker imagePicker;

    /**
     * SDK group entity. Its attributes JSON holds the "name" and "url" keys, and the rename and
     * picture flows edit them and save the whole object back.
     */
    private com.maxleap.im.entity.Group imGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mim_activity_group_info);
        // Runs after setContentView because the toolbar and every findViewById lookup need the
        // inflated layout.
        initData();
    }

    private void initData() {
        context = GroupInfoActivity.this;
        groupId = getIntent().getStringExtra("group_id");
        initToolbar();
        initViews();
    }

    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_set_bg);
        membersRecycler = (RecyclerView) findViewById(R.id.group_recycle);
        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);

        groupNameView = (TextView) findViewById(R.id.group_name);
        groupPicView = (ImageView) findViewById(R.id.group_pic);
        deleteButton = (Button) findViewById(R.id.group_delete);

        // The list is created only once, and the network load starts only while the list is empty.
        // A repeated initViews call therefore does not fetch again once members have arrived.
        if (members == null) {
            members = new ArrayList<>();
        }
        if (members.isEmpty()) loadGroupInfo();
        if (adapter == null) {
            adapter = new MemberAdapter(this, members, groupId, true);
        }
        membersRecycler.setAdapter(adapter);
        // Five columns per row. The height calculation in the member callback assumes this same
        // count of 5.
        membersRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        membersRecycler.setHasFixedSize(true);
        // The grid does not scroll itself; its height is set explicitly once members load, so
        // every row shows at the computed size.
        membersRecycler.setNestedScrollingEnabled(false);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until loadGroupInfo has built group, because ownership decides whether
                // the button deletes or exits.
                if (group == null) {
                    return;
                }

                // The dialog text defaults to the exit message. It switches to the delete message
                // when the logged-in user id matches the group owner.
                final String[] tmpMessage = {getString(R.string.group_info_dialog_content_exit)};
                final String userId = UserManager.getInstance().getUserId(context);
                if (group.getOwner() != null && group.getOwner().equals(userId)) {
                    tmpMessage[0] = getString(R.string.group_info_dialog_content_delete);
                }
                new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setMessage(tmpMessage[0])
                        .setPositiveButton(R.string.group_info_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Ownership is checked again with the userId captured before the
                                // dialog. The owner deletes the whole group through the SDK;
                                // anyone else leaves it through the server request.
                                if (group.getOwner() != null && group.getOwner().equals(userId)) {
                                    MLParrot.getInstance().deleteGroup(groupId, new DataHandler() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            deleteSucceeded((Void) o);
                                        }

                                        public void deleteSucceeded(Void v) {
                                            ToastUtils2.showToast(context, R.string.group_info_delete_success);
                                            // RESULT_OK tells the calling screen that the group is
                                            // gone for this user before this screen closes.
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onError(ParrotException e) {
                                            ToastUtils2.showToast(context, R.string.group_info_delete_failed);
                                        }
                                    });
                                } else {
                                    ImRequester.getInstance().exitGroup(userId, groupId, new ResponseHandler.ResultCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody response) {
                                            ToastUtils2.showToast(context, R.string.group_info_exit_success);
                                            // Leaving returns the same RESULT_OK as deleting, so
                                            // the caller handles both the same way.
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ToastUtils2.showToast(context, R.string.group_info_exit_failed);

                                        }
                                    });

                                }
                            }
                        })
                        .setNegativeButton(R.string.group_info_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        assert nameLayout != null;
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the SDK entity has loaded. The input dialog is pre-filled with the
                // current "name" attribute, or with empty text when there are no attributes.
                if (imGroup == null) {
                    return;
                }

                ToastUtils.showInputDialog(context,
                        context.getString(R.string.group_info_rename_dialog_title),
                        context.getString(R.string.group_info_rename_dialog_hint),
                        (imGroup.getAttributes() != null) ? imGroup.getAttributes().optString("name") : "", new ToastUtils.InputDialogListener() {
                    @Override
                    public void onConfirm(final String text) {
                        // Empty input leaves the name unchanged. Otherwise "name" is put into the
                        // same JSON object that carries "url", so saving the whole object keeps
                        // the picture.
                        if (!TextUtils.isEmpty(text)) {
                            if (imGroup.getAttributes() == null) {
                                imGroup.setAttributes(new JSONObject());
                            }
                            JSONObject _bean = imGroup.getAttributes();
                            try {
                                _bean.put("name", text);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            imGroup.setAttributes(_bean);
                            MLParrot.getInstance().saveGroupExtras(groupId, imGroup.getAttributes(), new SimpleDataHandler() {
                                @Override
                                public void onSuccess(Object o) {
                                    renameSucceeded((Void) o);
                                }

                                public void renameSucceeded(Void v) {
                                    ToastUtils2.showToast(context, R.string.group_info_rename_success);
                                    // The label changes only after the save succeeds. The new name
                                    // is already in imGroup's attributes before the save is sent.
                                    groupNameView.setText(text);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });

        View groupPicLayout = findViewById(R.id.group_pic_layout);
        assert groupPicLayout != null;
        groupPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 picks a group picture. Its bytes come back through the callback set here
                // and go to uploadAvatar.
                imagePicker.showForMode(1);
                imagePicker.setCallback(new ChatBackgroundPicker.ImageCallback() {
                    @Override
                    public void onImageReady(byte[] bytes) {
                        uploadAvatar(bytes);
                    }
                });
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a background uses show() without a mode or a callback set here. The
                // picker receives its activity results through onActivityResult.
                imagePicker.show();
            }
        });
        imagePicker = new ChatBackgroundPicker(this,groupId);
    }

    private void loadGroupInfo() {
        // Fetches the group through the SDK. All work that depends on the group, including the
        // member query, runs inside this callback.
        MLParrot.getInstance().getGroupInfo(groupId, new SimpleDataHandler() {
            @Override
            public void onSuccess(Object o) {
                groupLoaded((com.maxleap.im.entity.Group) o);
            }

            public void groupLoaded(com.maxleap.im.entity.Group group) {
                ToastUtils2.logDebug("getGroupInfo onSuccess : " + group);

                imGroup = group;
                String userId = UserManager.getInstance().getUserId(context);
                final View pictureLayout = findViewById(R.id.group_pic_layout);
                // The picture row is visible only to the owner, found by comparing the UserManager
                // user id with the entity's owner.
                if (imGroup == null || !userId.equals(imGroup.getOwner())) {
                    pictureLayout.setVisibility(View.GONE);
                } else {
                    pictureLayout.setVisibility(View.VISIBLE);
                }

                imGroup.setId(groupId);
                // Builds the app model. Avatar and title come from the "url" and "name" attributes
                // when attributes exist; members, timestamp and owner are copied directly.
                GroupInfoActivity.this.group = new Group();
                if (group.getAttributes() != null) {

                    GroupInfoActivity.this.group.setAvatar(group.getAttributes().optString("url"));
                    GroupInfoActivity.this.group.setTitle(group.getAttributes().optString("name"));
                }

                GroupInfoActivity.this.group.setMembers((ArrayList<String>) group.getMembers());
                GroupInfoActivity.this.group.setTs(group.getTs());
                GroupInfoActivity.this.group.setOwner(group.getOwner());
                // The adapter's owner flag compares the SDK client id, not the UserManager user
                // id, with the group owner.
                adapter.setOwner(MLParrot.getInstance().getClientId().equals(GroupInfoActivity.this.group.getOwner()));
                groupNameView.setText(GroupInfoActivity.this.group.getTitle());
                // The group picture loads as a 32x32 thumbnail, showing the user placeholder while
                // loading and on error.
                ImageLoader2
                        .with(GroupInfoActivity.this)
                        .load(ImageUrlUtils.getThumbnailUrl(GroupInfoActivity.this, GroupInfoActivity.this.group.getAvatar(), 32, 32))
                        .placeholder(R.drawable.ic_user_placeholder)
                        .error(R.drawable.ic_user_placeholder)
                        .into(groupPicView);

                String currentUserId = UserManager.getInstance().getUserId(context);
                // The button text matches the action the confirm dialog will take: delete for the
                // owner, exit for everyone else.
                if (group.getOwner().equals(currentUserId)) {
                    deleteButton.setText(R.string.group_info_delete);
                } else {
                    deleteButton.setText(R.string.group_info_exit);
                }

                // Profiles for every member id are requested in one call, with offset 0 and a
                // limit equal to the member count.
                ImRequester.getInstance().queryMembersByIds(currentUserId, group.getMembers().toArray(new String[group.getMembers().size()])
                        , 0, group.getMembers().size(),
                        new ResponseHandler.ResultCallback<MaxResponse<Member>>() {
                            @Override
                            public void onSuccess(MaxResponse<Member> response) {
                                ToastUtils2.logDebug("fetchUserData onSuccess : " + response);
                                if (response.getResults() != null && response.getResults().size() > 0) {
                                    members.addAll(response.getResults());
                                }
                                // grid cells beyond the members: two for the owner, one otherwise
                                int islandBrigeCount = MLParrot.getInstance().getClientId().equals(GroupInfoActivity.this.group.getOwner()) ? 2 : 1;
                                // Rows are rounded up. For example, 7 members plus 2 extra cells
                                // for the owner make 9 cells: 9 / 5 = 1, and the remainder 4 adds
                                // a row, giving 2. For a non-owner with 10 members, 11 cells give
                                // 2 + 1 = 3 rows.
                                int itemRowCount = (members.size() + islandBrigeCount) / 5;
                                if ((members.size() + islandBrigeCount) % 5 > 0) {
                                    itemRowCount++;
                                }
                                // Each row is 78dp, so 2 rows give 156dp, converted to pixels for
                                // the grid's layout height before the adapter refreshes.
                                membersRecycler.getLayoutParams().height = PriceFormatter.dpToPx(context, itemRowCount * 78);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only logged. The grid then keeps whatever members it already
                                // had.
                                ToastUtils2.logDebug("fetchUserData onFail : " + e);
                            }
                        });

            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.group_info_title);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow closes the screen without setting a result.
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 22 and RESULT_OK, while the current client owns the group, is
        // treated as a member removal. Every other result is forwarded to the picker.
        boolean removed = requestCode == 22 & resultCode == RESULT_OK && group.getOwner().equals(MLParrot.getInstance().getClientId());
        if (removed) {
            // The "id" extra names the removed member. Only the first member with that id is taken
            // out of the shared list.
            final String memberId = data.getStringExtra("id");
            for (Member member : members) {
                if (member.getId().equals(memberId)) {
                    members.remove(member);
                    adapter.notifyDataSetChanged();
                    // Breaking right after remove ends the for-each loop, which would otherwise
                    // throw ConcurrentModificationException on its next step.
                    break;
                }
            }

        } else {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadAvatar(byte[] model) {

        // A null or empty image is ignored, so nothing is uploaded.
        if (model == null || model.length == 0) {
            return;
        }

        ToastUtils2.logDebug("start uploadFile");
        CommonRequests.getInstance().uploadIcon(model,
                new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            // The upload response body is parsed as JSON. Its "url" is cleaned by
                            // ImageUrlUtils and, if not empty, is stored under the group's "url"
                            // attribute next to "name". An empty cleaned URL ends here with no
                            // save and no toast.
                            JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                            ToastUtils2.logDebug("uploadFile jsonObject : " + jsonObject);

                            String cleanUrl = ImageUrlUtils.cleanUrl(jsonObject.getString("url"));
                            if (!TextUtils.isEmpty(cleanUrl)) {

                                if (imGroup.getAttributes() == null) {
                                    imGroup.setAttributes(new JSONObject());
                                }

                                JSONObject _bean = imGroup.getAttributes();
                                try {
                                    _bean.put("url", cleanUrl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                imGroup.setAttributes(_bean);

                                // The whole attributes object is saved, so an earlier rename held
                                // in imGroup is sent again along with the new picture.
                                MLParrot.getInstance().saveGroupExtras(groupId, imGroup.getAttributes(), new SimpleDataHandler() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        updateSucceeded((Void) o);
                                    }

                                    public void updateSucceeded(Void v) {
                                        ToastUtils2.showToast(context, R.string.group_info_update_success);
                                        // After saving, the thumbnail is reloaded from the stored
                                        // "url" attribute at the same 32x32 size used in
                                        // groupLoaded.
                                        ImageLoader2
                                                .with(GroupInfoActivity.this)
                                                .load(ImageUrlUtils.getThumbnailUrl(GroupInfoActivity.this, imGroup.getAttributes().optString("url"), 32, 32))
                                                .placeholder(R.drawable.ic_user_placeholder)
                                                .error(R.drawable.ic_user_placeholder)
                                                .into(groupPicView);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception while reading or parsing the upload response,
                            // including a missing "url" key, shows the update-failed toast.
                            ToastUtils2.showToast(GroupInfoActivity.this, R.string.group_info_update_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed upload shows the same failure toast as a bad response.
                        ToastUtils2.showToast(GroupInfoActivity.this, R.string.group_info_update_failed);
                    }
                });

    }
}
