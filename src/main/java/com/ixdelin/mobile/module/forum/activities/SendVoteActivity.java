/*
 * Lets the user compose a forum vote post in either picture mode or text mode, with settings for
 * theme, expiry, result visibility and how many options each voter may pick. The activity builds
 * one Post with defaults when it starts, and each dialog or switch then overwrites one field of
 * that Post. Option rows are added to and removed from two containers, and each container child is
 * kept at the same index as an Option in a matching list. On submit the rows are validated and
 * copied into those Option objects. In picture mode the images are uploaded first, and the
 * returned URLs are written into the options before the post is created; in text mode the post is
 * created at once.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.ImageCompressor;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.PhotoUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Option;
import com.ixdelin.mobile.module.forum.models.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Activity for creating a vote post
 */
public class SendVoteActivity extends ForumBaseActivity implements View.OnClickListener {

    /**
     * Whichever of the two tabs is selected is the only record of the current mode, and addOption,
     * showSelectNumberDialog and submitVote all read it.
     */
    private TextView picVoteTab;
    private TextView textVoteTab;
    private LinearLayout picVoteContainer;
    private LinearLayout textVoteContainer;
    private TextView newOptionButton;
    private Switch multiSwitch;
    private TextView visibleOptionText;
    private TextView themeText;
    private View selectNoLayout;
    private TextView selectNoText;
    private TextView validTimeText;
    private EditText voteTitleInput, voteContentInput;
    private Context context;
    /**
     * Position i in each list belongs to child i of the matching container, and every add and
     * delete keeps the two in step; index-based reads in submitVote and onActivityResult rely on
     * this.
     */
    private ArrayList<Option> picOptions;
    private ArrayList<Option> textOptions;
    private Post post;
    private Board board;
    private View progressView;
    /**
     * Container index of the picture row whose image was tapped, saved before permissions are
     * requested; onActivityResult later writes the chosen image into this row.
     */
    private int clickedPicIndex;
    /**
     * Built lazily on first use and then reused, so its click listeners are created only once.
     */
    private Dialog uploadPhotoDialog;
    /**
     * Set in takePhoto and read back when a request-code-1 result arrives.
     */
    private Uri cameraUri;

    /**
     * A value of -1 means no theme chosen yet; passed to setSingleChoiceItems, it leaves no item
     * checked the first time the dialog opens.
     */
    private int selectedThemeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_send_vote);
        initData();
    }

    private void initData() {
        // The board is required: its id and themes are read right away, so starting without a
        // "board" extra fails here.
        board = (Board) getIntent().getSerializableExtra("board");
        // selectedThemeIndex and themeText are set before initViews, because the theme dialog
        // built there reads both.
        selectedThemeIndex = -1;
        themeText = (TextView) findViewById(R.id.theme_choose);

        context = this;
        picOptions = new ArrayList<>();
        textOptions = new ArrayList<>();
        // Default post settings match the initial UI labels: one selectable option, expiry one day
        // after this moment, visibility value 1 (the "before" label set in initViews), and type 2.
        post = new Post();
        post.setBoardId(board.getId());
        post.setAdmin(UserManager.getInstance().isAdmin(context));
        post.setImgs(new ArrayList<String>());
        post.setSelectNumber(1);
        // The expiry is computed from the time the screen opens, not from the time of submission,
        // unless the user picks a duration again in the dialog.
        post.setVoteExpirationTime(new Date().getTime() + DateUtils.DAY_IN_MILLIS);
        post.setVoteVisible(1);
        post.setType(2);
        post.setEnable(true);

        // The toolbar comes first because its send button only calls submitVote, which reads views
        // that initViews sets before the user can tap.
        initToolbar();
        initViews();
    }

    private void initViews() {

        progressView = findViewById(R.id.progress);
        voteTitleInput = (EditText) findViewById(R.id.vote_title);
        voteContentInput = (EditText) findViewById(R.id.vote_content);
        final TextView contentCount = (TextView) findViewById(R.id.content_count);
        // Only updates the counter text, such as "12/6000"; this watcher does not cut the input at
        // 6000 characters.
        voteContentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null)
                    contentCount.setText(s.length() + "/" + 6000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        picVoteTab = (TextView) findViewById(R.id.pic_vote);
        textVoteTab = (TextView) findViewById(R.id.text_vote);
        picVoteContainer = (LinearLayout) findViewById(R.id.pic_vote_container);
        textVoteContainer = (LinearLayout) findViewById(R.id.text_vote_container);
        newOptionButton = (TextView) findViewById(R.id.new_vote_option);
        selectNoLayout = findViewById(R.id.select_no_layout);
        selectNoLayout.setOnClickListener(this);
        selectNoText = (TextView) findViewById(R.id.select_no);
        // Selecting picture mode here sets the tab selected state that the rest of the class
        // treats as the mode flag.
        switchVoteType(0); // 开始时默认图片投票

        picVoteTab.setOnClickListener(this);
        textVoteTab.setOnClickListener(this);
        newOptionButton.setOnClickListener(this);
        multiSwitch = (Switch) findViewById(R.id.multi_switch);
        (findViewById(R.id.valid_layout)).setOnClickListener(this);
        validTimeText = (TextView) findViewById(R.id.valid_time);
        validTimeText.setText(R.string.forum_activity_dialog_vote_one_day);
        // The select-count row is shown only while multi-select is on.
        multiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ToastUtils2.log("onCheckedChanged isChecked : " + isChecked);
                if (isChecked) {
                    selectNoLayout.setVisibility(View.VISIBLE);
                } else {
                    selectNoLayout.setVisibility(View.GONE);
                    // Switching multi-select off sets the post back to a single choice; switching
                    // it on again leaves the value at 1 until the count dialog is used.
                    post.setSelectNumber(1);    // 关闭了多选功能，最多只能选择一个选项
                }
            }
        });
        findViewById(R.id.visible_layout).setOnClickListener(this);
        visibleOptionText = (TextView) findViewById(R.id.visible_option);
        visibleOptionText.setText(R.string.forum_activity_send_vote_result_before);

        // When a board has themes, one must be chosen before submitVote will accept the post;
        // otherwise the theme row and its divider are hidden.
        if (board.getThemes() != null && board.getThemes().size() > 0) {
            // The titles array is built once, in the same order as board.getThemes(), so a dialog
            // index maps straight to a theme.
            final String[] ss = new String[board.getThemes().size()];
            for (int i = 0; i < board.getThemes().size(); i++) {
                ss[i] = board.getThemes().get(i).getTitle();
            }
            findViewById(R.id.choose_theme_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(SendVoteActivity.this)
                            .setSingleChoiceItems(ss, selectedThemeIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int index) {
                                    selectedThemeIndex = index;
                                    themeText.setText(ss[index]);

                                    // The list is cleared before the add, so the post always
                                    // carries exactly one theme id: the last one picked.
                                    if (post.getThemeIds() == null) {
                                        post.setThemeIds(new ArrayList<String>());
                                    }
                                    post.getThemeIds().clear();
                                    post.getThemeIds().add(board.getThemes().get(index).getObjectId());

                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        } else {
            findViewById(R.id.choose_theme_layout).setVisibility(View.GONE);
            findViewById(R.id.divider_8).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for every view registered with this activity as listener; the theme
        // row and option rows have their own anonymous listeners.
        if (v.getId() == R.id.pic_vote) {
            switchVoteType(0);
        } else if (v.getId() == R.id.text_vote) {
            switchVoteType(1);
        } else if (v.getId() == R.id.new_vote_option) {
            addOption();
        } else if (v.getId() == R.id.valid_layout) {
            showValidTimeDialog();
        } else if (v.getId() == R.id.visible_layout) {
            showVisibleDialog();
        } else if (v.getId() == R.id.select_no_layout) {
            showSelectNumberDialog();
        }
    }


    /**
     * show the selectable effective time
     */
    private void showValidTimeDialog() {
        // Adapter positions 0 to 3 must match the switch cases in the click handler below.
        ArrayAdapter<String> ad = new ArrayAdapter<>(context, R.layout.mforum_item_valid, R.id.text);

        ad.add(getString(R.string.forum_activity_dialog_vote_one_day));
        ad.add(getString(R.string.forum_activity_dialog_vote_one_week));
        ad.add(getString(R.string.forum_activity_dialog_vote_one_month));
        ad.add(getString(R.string.forum_activity_dialog_vote_three_month));

        // set custom view for dialog's title
        View titleView = LayoutInflater.from(context).inflate(R.layout.mforum_dialog_title, null);

        // Unlike the other two dialogs, this one keeps the title text from the inflated layout and
        // does not set it.
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setCustomTitle(titleView)
                .setAdapter(ad, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each duration is counted from the moment of choice; for example, case 2
                        // sets now + 30 × 86,400,000 ms = now + 2,592,000,000 ms, so a "month" is
                        // a fixed 30 days and "three months" is 90 days.
                        switch (which) {
                            case 0:
                                validTimeText.setText(R.string.forum_activity_dialog_vote_one_day);
                                post.setVoteExpirationTime(new Date().getTime() + DateUtils.DAY_IN_MILLIS);
                                break;
                            case 1:
                                validTimeText.setText(R.string.forum_activity_dialog_vote_one_week);
                                post.setVoteExpirationTime(new Date().getTime() + DateUtils.WEEK_IN_MILLIS);
                                break;
                            case 2:
                                validTimeText.setText(R.string.forum_activity_dialog_vote_one_month);
                                post.setVoteExpirationTime(new Date().getTime() + 30 * DateUtils.DAY_IN_MILLIS);
                                break;
                            case 3:
                                validTimeText.setText(R.string.forum_activity_dialog_vote_three_month);
                                post.setVoteExpirationTime(new Date().getTime() + 90 * DateUtils.DAY_IN_MILLIS);
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.forum_activity_dialog_vote_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * whether the user can see the number of votes before the vote is over
     */
    private void showVisibleDialog() {
        ArrayAdapter<String> ad = new ArrayAdapter<>(context, R.layout.mforum_item_valid, R.id.text);
        ad.add(getString(R.string.forum_activity_send_vote_result_before));
        ad.add(getString(R.string.forum_activity_send_vote_result_later));
        ad.add(getString(R.string.forum_activity_send_vote_result_never));
        // set custom view for dialog's title
        View titleView = LayoutInflater.from(context).inflate(R.layout.mforum_dialog_title, null);
        TextView text = (TextView) titleView.findViewById(R.id.text);
        text.setText(R.string.forum_activity_send_vote_result_label);

        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setCustomTitle(titleView)
                .setAdapter(ad, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps list positions 0, 1, 2 to visibility codes 1, 2, 3; the label and
                        // the code are set together so the screen shows what will be sent.
                        switch (which) {
                            case 0:
                                visibleOptionText.setText(R.string.forum_activity_send_vote_result_before);
                                post.setVoteVisible(1);
                                break;
                            case 1:
                                visibleOptionText.setText(R.string.forum_activity_send_vote_result_later);
                                post.setVoteVisible(2);
                                break;
                            case 2:
                                visibleOptionText.setText(R.string.forum_activity_send_vote_result_never);
                                post.setVoteVisible(3);
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.forum_activity_dialog_vote_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * show the number of selectable options to vote for each person
     */
    private void showSelectNumberDialog() {
        // Counts the options of the current mode only, so rows left in the hidden container do not
        // count.
        int count = 0;
        if (picVoteTab.isSelected()) {
            count = picOptions.size();
        } else {
            count = textOptions.size();
        }

        // With fewer than two options there is no multi-select count to offer.
        if (count <= 1) {
            ToastUtils2.show(context, R.string.forum_toast_least_two_option);
            return;
        }

        ArrayAdapter<String> ad = new ArrayAdapter<>(context, R.layout.mforum_item_valid, R.id.text);
        // Only values 2 through count are listed, because one choice is the plain single-select
        // case; for example, count 4 adds "2", "3", "4".
        for (int i = 1; i < count; i++) {
            ad.add(String.valueOf(i + 1));
        }
        // set custom view for dialog's title
        View titleView = LayoutInflater.from(context).inflate(R.layout.mforum_dialog_title, null);
        TextView text = (TextView) titleView.findViewById(R.id.text);
        text.setText(R.string.forum_activity_vote_select_set);

        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setCustomTitle(titleView)
                .setAdapter(ad, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is the entry "2", so the chosen number is which + 2; for
                        // example, tapping the third entry (which = 2) sets 4.
                        selectNoText.setText(String.valueOf(which + 2));
                        post.setSelectNumber(which + 2);
                    }
                })
                .setNegativeButton(getString(R.string.forum_activity_dialog_vote_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * add an available option container
     */
    private void addOption() {
        // A new row is only added after the previous row has text; the last row is found by index,
        // which relies on the list size matching the container's child count.
        if (picVoteTab.isSelected()) {
            if (picOptions.size() > 0) {
                View last = picVoteContainer.getChildAt(picOptions.size() - 1);
                EditText content = (EditText) last.findViewById(R.id.pic_content);
                if (TextUtils.isEmpty(content.getText().toString())) {
                    ToastUtils2.show(this, getString(R.string.forum_toast_full_text_option));
                    return;
                }
            }

            // Inflated with attachToRoot false so the row is added explicitly below, together with
            // its Option, keeping the two aligned.
            final View optionView = LayoutInflater.from(context).inflate(R.layout.mforum_view_pic_vote, picVoteContainer, false);
            optionView.findViewById(R.id.pic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read before the view is removed; after removeView, indexOfChild
                    // would return -1 and the wrong list entry would be targeted.
                    picOptions.remove(picVoteContainer.indexOfChild(optionView));
                    picVoteContainer.removeView(optionView);
                }
            });
            optionView.findViewById(R.id.pic_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at tap time instead of being captured at creation,
                    // because deletions above this row shift its position.
                    clickedPicIndex = picVoteContainer.indexOfChild(optionView);
                    requestPhotoPermissions();
                }
            });
            picVoteContainer.addView(optionView);
            // The Option starts empty; its image path is filled in by onActivityResult, and its
            // text and number are filled in by submitVote.
            picOptions.add(new Option());
        } else {
            // Text rows follow the same rule of filling the last row first and the same
            // delete-by-index order, but they have no image.
            if (textOptions.size() > 0) {
                View last = textVoteContainer.getChildAt(textOptions.size() - 1);
                EditText content = (EditText) last.findViewById(R.id.text_content);
                if (TextUtils.isEmpty(content.getText().toString())) {
                    ToastUtils2.show(this, getString(R.string.forum_toast_full_text_option));
                    return;
                }
            }
            final View optionView = LayoutInflater.from(context).inflate(R.layout.mforum_view_text_vote, textVoteContainer, false);
            optionView.findViewById(R.id.text_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textOptions.remove(textVoteContainer.indexOfChild(optionView));
                    textVoteContainer.removeView(optionView);
                }
            });
            textVoteContainer.addView(optionView);
            textOptions.add(new Option());
        }
    }

    /**
     * switch between two types of vote
     */
    private void switchVoteType(int which) {
        // Values other than 0 and 1 would deselect both tabs and hide both containers.
        picVoteTab.setSelected(which == 0);
        textVoteTab.setSelected(which == 1);
        picVoteContainer.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
        textVoteContainer.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.forum_activity_send_vote_title);
        setSupportActionBar(toolbar);
        // Both the up arrow and the navigation click simply finish the screen without saving
        // anything.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView send = (TextView) toolbar.findViewById(R.id.send);
        send.setText(R.string.forum_activity_send_post_action);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });
    }

    /**
     * handle the vote
     */
    private void submitVote() {
        // The theme check runs first, before any option validation or upload.
        if (board.getThemes() != null && board.getThemes().size() > 0 && (post.getThemeIds() == null || post.getThemeIds().size() == 0)) {
            ToastUtils2.show(context, R.string.forum_toast_need_theme);
            return;
        }

        // Title and content are copied as typed; neither is checked for being empty here.
        post.setTitle(voteTitleInput.getText().toString());
        post.setContent(voteContentInput.getText().toString());

        if (picVoteTab.isSelected()) {
            // The container's child count is used as the option count throughout, relying on it
            // matching picOptions.
            if (picVoteContainer.getChildCount() < 2) {
                ToastUtils2.show(context, R.string.forum_toast_least_two_option);
                return;
            }
            ArrayList<String> pics = new ArrayList<>();
            for (int i = 0; i < picVoteContainer.getChildCount(); i++) {
                // Every row needs an image before any text is checked, so a missing picture is
                // reported first.
                if (TextUtils.isEmpty(picOptions.get(i).getLocalUrl())) {
                    ToastUtils2.show(context, R.string.forum_toast_full_fill_pic_option);
                    return;
                }
                pics.add(picOptions.get(i).getLocalUrl());
            }

            for (int i = 0; i < picVoteContainer.getChildCount(); i++) {
                View rowView = picVoteContainer.getChildAt(i);
                EditText text = (EditText) rowView.findViewById(R.id.pic_content);
                if (TextUtils.isEmpty(text.getText().toString())) {
                    ToastUtils2.show(context, R.string.forum_toast_full_text_option);
                    return;
                }
            }
            // Text and order number are copied only after every row passes both checks, so a
            // failed submit leaves the options unchanged.
            for (int i = 0; i < picVoteContainer.getChildCount(); i++) {
                View rowView = picVoteContainer.getChildAt(i);
                EditText text = (EditText) rowView.findViewById(R.id.pic_content);
                picOptions.get(i).setContent(text.getText().toString());
                picOptions.get(i).setNumber(i);
            }
            // With multi-select on, an unset count (1) or a count no longer below the option total
            // becomes "all options"; for example, 3 options with count 1 sets 3, but a chosen 2
            // stays 2.
            if (multiSwitch.isChecked() && (post.getSelectNumber() >= picOptions.size() || post.getSelectNumber() == 1)) {
                post.setSelectNumber(picOptions.size());   // 多选  默认全部选项都可以勾选
            }
            post.setOptions(picOptions);
            // Vote type 2 marks a picture vote here and 1 a text vote below; this is separate from
            // post type 2 set in initData.
            post.setVoteType(2);
            progressView.setVisibility(View.VISIBLE);
            // The progress view stays visible until either the upload fails or postVote gets a
            // response.
            ImageUploader.with(this).upload(pics)
                    .listener(new ImageUploader.UploadCallback() {
                        @Override
                        public void onUploadSuccess(ArrayList<String> pics) {
                            // Uploaded URLs are assigned by position, so the callback's list is
                            // expected to hold one URL per option in the same order as the paths
                            // passed in.
                            for (int i = 0; i < picOptions.size(); i++) {
                                picOptions.get(i).setImg(pics.get(i));
                            }
                            postVote();
                        }

                        @Override
                        public void onUploadFailure() {
                            // On upload failure nothing is posted, and the options keep their
                            // local paths, so submitting again repeats the whole upload.
                            progressView.setVisibility(View.GONE);
                            ToastUtils2.show(context, R.string.forum_toast_upload_fail);
                        }
                    })
                    .start();
        } else {
            if (textVoteContainer.getChildCount() < 2) {
                ToastUtils2.show(context, R.string.forum_toast_least_two_option);
                return;
            }
            for (int i = 0; i < textVoteContainer.getChildCount(); i++) {
                View rowView = textVoteContainer.getChildAt(i);
                EditText text = (EditText) rowView.findViewById(R.id.text_content);
                if (TextUtils.isEmpty(text.getText().toString())) {
                    ToastUtils2.show(context, R.string.forum_toast_full_fill_text_option);
                    return;
                }
            }
            // Same select-count rule as picture mode, but here it runs before contents are copied;
            // the order does not change the result, since it only reads the list size.
            if (multiSwitch.isChecked() && (post.getSelectNumber() >= textOptions.size() || post.getSelectNumber() == 1)) {
                post.setSelectNumber(textOptions.size());   // 多选  默认全部选项都可以勾选
            }
            for (int i = 0; i < textVoteContainer.getChildCount(); i++) {
                View rowView = textVoteContainer.getChildAt(i);
                EditText text = (EditText) rowView.findViewById(R.id.text_content);
                textOptions.get(i).setContent(text.getText().toString());
                textOptions.get(i).setNumber(i);
            }
            post.setOptions(textOptions);
            post.setVoteType(1);
            progressView.setVisibility(View.VISIBLE);
            // Text votes have nothing to upload, so the post is sent at once.
            postVote();
        }
    }

    private void takePhoto() {
        // Only stores the URI and raises a shared taking-photo flag; onActivityResult treats
        // request code 1 as a camera result and reads the image back from cameraUri's path.
        cameraUri = PhotoUtils.createImageUri(this, 1);
        AppConfigManager.getInstance().setTakingPhoto(true);
    }

    /**
     * request storage and camera permissions before picking a photo
     */
    @SuppressLint("CheckResult")
    public void requestPhotoPermissions() {
        // RxPermissions emits a single true only when all three permissions are granted; otherwise
        // the user is sent to this app's system settings page instead of the picker.
        new RxPermissions(this)
                .request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {

                        if (granted) {
                            showPhotoDialog();
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * show the photo album selection dialog
     */
    public void showPhotoDialog() {
        // The dialog is built only once; both buttons dismiss it after starting their action.
        if (uploadPhotoDialog == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.mforum_dialog_upload_photo, null, false);
            layout.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    uploadPhotoDialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selector is opened in multi mode but limited to one image; request code
                    // 2 routes its result to the second branch of onActivityResult.
                    ImageSelector.create(SendVoteActivity.this)
                            .multi()
                            .showCamera(false)
                            .count(1)
                            .start(SendVoteActivity.this, 2);
                    uploadPhotoDialog.dismiss();
                }
            });

            uploadPhotoDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.forum_dialog_upload_title)
                    .setView(layout)
                    .create();
        }
        uploadPhotoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the option's image unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && cameraUri != null) {
            // The image path is stored on the option at clickedPicIndex, so that row must still be
            // at the same index as when its image was tapped.
            picOptions.get(clickedPicIndex).setLocalUrl(cameraUri.getPath());
            ImageView picImage = (ImageView) picVoteContainer.getChildAt(clickedPicIndex).findViewById(R.id.pic_image);
            // The thumbnail is decoded at a 32 dp square converted to pixels, so a full-size
            // bitmap is not loaded into the small preview.
            int px32 = PriceFormatter.toPx(context, 32);
            picImage.setImageBitmap(ImageCompressor.decode(cameraUri.getPath(), px32, px32));
        } else if (requestCode == 2) {
            // The picker returns its paths under "select_result"; only the first is used, matching
            // the count of one, and an empty result changes nothing.
            ArrayList<String> results = data.getStringArrayListExtra("select_result");
            if (results == null || results.size() <= 0) {
                return;
            }
            picOptions.get(clickedPicIndex).setLocalUrl(results.get(0));
            ImageView picImage = (ImageView) picVoteContainer.getChildAt(clickedPicIndex).findViewById(R.id.pic_image);
            int px32 = PriceFormatter.toPx(context, 32);
            picImage.setImageBitmap(ImageCompressor.decode(results.get(0), px32, px32));
        }
    }

    /**
     * post vote
     */
    private void postVote() {
        ForumApiClient.getInstance().createPost(post, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // audit stays false if the body cannot be read or parsed, so a malformed reply is
                // still treated as a normal success.
                boolean audit = false;
                try {
                    String body = new String(result.bytes());
                    JSONObject jsonObject = new JSONObject(body);
                    ToastUtils2.log("postComment jsonObject : " + jsonObject);
                    // optBoolean returns false when the key is absent, which selects the plain
                    // success message.
                    audit = jsonObject.optBoolean("audit");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                progressView.setVisibility(View.GONE);
                if (audit) {
                    ToastUtils2.show(context, R.string.forum_toast_post_success_audit);
                } else {
                    ToastUtils2.show(context, R.string.forum_toast_post_success);
                }
                // RESULT_OK tells the caller a post was created; the screen closes after either
                // success message.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On error the screen stays open with all input kept, so the user can submit
                // again.
                progressView.setVisibility(View.GONE);
                ToastUtils2.show(context, R.string.forum_toast_post_fail);
            }
        });
    }
}
