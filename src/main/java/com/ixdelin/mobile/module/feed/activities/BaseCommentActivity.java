/*
 * Hosts a subclass-supplied content layout above a shared comment bar with a text box, an emoji
 * pager, a photo panel and a strip of attached images. onCreate sets the base layout, and
 * setupViews inflates getLayoutId into the content frame before initEmojiViews wires the bar. On
 * send, the trimmed text must be non-empty, a progress dialog is shown, and any selected images
 * are uploaded first; submitComment then runs with uploadedImages filled. Images come from the
 * picker (request code 2) or the camera (request code 3) into selectedImages, which refreshImgArea
 * displays. Keyboard and panel switches are wrapped in lockContentHeight and
 * unlockContentHeightDelayed so the content area keeps its height while the bottom area changes.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.adapters.CommentImgAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiActionAdapter;
import com.ixdelin.mobile.module.common.adapters.EmojiGridAdapter;
import com.ixdelin.mobile.module.common.adapters.GridPagerAdapter;
import com.ixdelin.mobile.module.common.utils.AppConfigManager;
import com.ixdelin.mobile.module.common.utils.CameraHelper;
import com.ixdelin.mobile.module.common.utils.ImageUploader;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.common.widget.EmojiLayout;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.feed.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论页面基类
 */

public abstract class BaseCommentActivity extends BaseActivity {

    /**
     * Assigned in setupViews and cleared in onDestroy; showProgress, hideProgress and
     * resetCommentInput test it for null so dialog work is skipped once the activity is destroyed.
     */
    protected Context context;

    protected FrameLayout commentContentLayout;
    /**
     * Local paths of the images to attach. The picker result replaces the whole list, a camera
     * shot appends to it, the function grid refuses more once it holds 9, and resetCommentInput
     * empties it.
     */
    protected ArrayList<String> selectedImages = new ArrayList<>();
    protected ViewStub imgAreaStub;
    protected RecyclerView imgRecycler;
    protected CommentImgAdapter imgAdapter;
    /**
     * Receives the list ImageUploader hands back on success just before submitComment runs;
     * resetCommentInput clears it.
     */
    protected List<String> uploadedImages = new ArrayList<>();

    protected View inputArea;
    protected EditText inputEdit;
    protected TextView sendBtn;
    protected ImageView emojiBtn;
    protected ImageView addBtn;

    protected EmojiLayout emojiLayout;
    protected ViewPager emojiPager;
    protected Indicator emojiIndicator;
    /**
     * The pager adapter is switched between these four emoji pages and the single page in
     * funcGrids by switchPanel, so both lists must stay built for the activity's lifetime.
     */
    protected List<GridView> emojiGrids;
    protected GridPagerAdapter emojiPagerAdapter;
    protected List<GridView> funcGrids;

    /**
     * Uri returned by CameraHelper.openCamera; its path is appended to selectedImages when an OK
     * result for request code 3 arrives, and a null value makes that result a no-op.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base layout must be set before setupViews, because setupViews looks up the content
        // frame and input bar in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_base_comment);
        setupViews();
    }

    /**
     * Order matters: context is set first so the dialog helpers work, and the subclass layout is
     * inflated with attachToRoot false and then added by hand before the bar is wired. Subclasses
     * that override this should call super.
     */
    protected void setupViews() {
        context = this;
        commentContentLayout = findViewById(R.id.mfeed_comment_base_content);
        View contentView = LayoutInflater.from(this).inflate(getLayoutId(), commentContentLayout, false);
        commentContentLayout.addView(contentView);
        inputArea = findViewById(R.id.mfeed_input_area);

        initEmojiViews();
    }

    /**
     * Layout resource of the subclass content, inflated into commentContentLayout above the input
     * bar.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        // With context cleared, later showProgress and hideProgress calls do nothing, for example
        // when an upload callback arrives after the activity has gone.
        context = null;
        super.onDestroy();
    }

    private LoadingDialog progressDialog;

    /**
     * Builds the dialog on the first call and reuses it afterwards. When context is null the else
     * branch returns before the dialog is touched, so a never-built dialog is not dereferenced. A
     * call while the dialog is already showing changes nothing.
     */
    public void showProgress() {
        if (progressDialog == null && context != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(context)
                    .setLayout(R.layout.mfeed_dialog_progress)
                    .build();
            progressDialog.show();
        } else {
            if (context == null) {
                return;
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 触摸输入框
     */
    protected void onInputTouched() {
        // Runs the same steps as the touch listener on ACTION_UP, plus showing the keyboard: the
        // content is pinned if the emoji panel is open, then released 200 ms later.
        DensityUtils.showKeyboard(inputEdit);
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            ToastUtils2.logDebug("mInputView touch mEmojiSelectArea visible");
            lockContentHeight();
        }
        ToastUtils2.logDebug("MotionEvent.ACTION_UP");
        ToastUtils2.logDebug("mInputView touch unlockContentHeightDelayed delay");
        unlockContentHeightDelayed();
    }

    private void initEmojiViews() {
        ToastUtils2.logInfo("initEmojiLayout");
        emojiBtn = findViewById(R.id.chat_emoji);
        emojiBtn.setOnClickListener(emojiToggleListener);
        addBtn = findViewById(R.id.chat_add);
        emojiLayout = findViewById(R.id.ly_kvml);
        // Each time the layout reports the keyboard shown or hidden, both buttons get their normal
        // icons back, which undoes the keyboard and close icons that switchPanel sets.
        emojiLayout.setOnKeyBoardListener(new EmojiLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown(int h) {
                lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                addBtn.setImageResource(R.mipmap.btn_option_normal);
                emojiBtn.setImageResource(R.mipmap.btn_emoji_normal);
            }

            @Override
            public void onKeyboardHidden() {
                ToastUtils2.logDebug("OnFuncClose-->");
                unlockContentHeightDelayed();//隐藏软件盘（或其他键盘）时，解锁内容高度。
                addBtn.setImageResource(R.mipmap.btn_option_normal);
                emojiBtn.setImageResource(R.mipmap.btn_emoji_normal);
            }
        });
        inputEdit = findViewById(R.id.chat_input);
        // Returning false leaves the touch to the EditText, so focus and cursor placement still
        // happen normally.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        ToastUtils2.logDebug("mInputView touch mEmojiSelectArea visible");
                        lockContentHeight();
                    }
                    ToastUtils2.logDebug("MotionEvent.ACTION_UP");
                    ToastUtils2.logDebug("mInputView touch unlockContentHeightDelayed delay");
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Height in dp is 36 + 20 × (min(lines, 5) − 1): one line gives 36, three lines
                // give 76, and five or more lines give 116. The box grows with the text up to five
                // lines and stops there.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputEdit
                        .getLayoutParams();
                layoutParams.height = PriceFormatter.dpToPx(BaseCommentActivity.this, 36 + 20 * ((inputEdit.getLineCount() < 5 ? inputEdit.getLineCount() : 5) - 1));
                inputEdit.setLayoutParams(layoutParams);
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    ToastUtils2.logDebug("mInputView touch mEmojiSelectArea visible");
                    lockContentHeight();
                }
                unlockContentHeightDelayed();
            }
        });
        addBtn.setOnClickListener(emojiToggleListener);
        sendBtn = findViewById(R.id.chat_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input is rejected, and a comment with
                // images but no text cannot be sent.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    ToastUtils2.showToast(BaseCommentActivity.this, "评论文字不允许为空！");
                    return;
                }
                // On upload failure, resetCommentInput hides this dialog and discards the chosen
                // images along with it.
                showProgress();
                // With images, submitComment runs only after the upload succeeds, with
                // uploadedImages replaced by the returned list. Without images it runs at once and
                // uploadedImages is left as it was.
                if (selectedImages.size() > 0) {
                    ImageUploader.with(BaseCommentActivity.this).images(selectedImages).callback(new ImageUploader.Callback() {
                        @Override
                        public void onSuccess(ArrayList<String> imgList) {
                            uploadedImages.clear();
                            uploadedImages.addAll(imgList);
                            submitComment();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils2.showToast(BaseCommentActivity.this, R.string.forum_toast_upload_fail);
                            resetCommentInput();
                        }
                    }).upload();
                } else {
                    submitComment();
                }
            }
        });

        emojiIndicator = findViewById(R.id.emoji_indicator);
        emojiIndicator.setBgDrawableId(R.drawable.ic_indicator_dot_primary_color);
        emojiPager = findViewById(R.id.emoji_viewpager);
        emojiGrids = new ArrayList<>();
        funcGrids = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiPager
                .getLayoutParams();
        // The pager takes four fifths of the emoji layout's current height; for example 300 px
        // gives 240 px. The grids' spacing below is derived from this value.
        layoutParams.height = emojiLayout.getCurrentHeight() * 4 / 5;

        final ArrayList<String> emojis = StatusBarHelper.getInstance(this).getEmojiList();
        // Builds four emoji pages of 7 columns. Each EmojiGridAdapter is given the full emoji list
        // and its page index, and the click listener reads items back from that same adapter.
        for (int page = 0; page < 4; page++) {
            final EmojiGridAdapter adapter = new EmojiGridAdapter(this, emojis, page);
            GridView view = new GridView(this);
            view.setAdapter(adapter);
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setFocusable(true);
            view.setNumColumns(7);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The space left after three 40 dp rows is split into two gaps of a third each and top
            // and bottom padding of a sixth each. For a 240 px pager at density 1.5, rows take
            // 180, spacing is 60, each gap is 20 and each pad is 10, giving 180 + 40 + 20 = 240.
            // Integer division can drop a few pixels.
            int spacing = layoutParams.height - PriceFormatter.dpToPx(this, 40) * 3;
            view.setVerticalSpacing(spacing / 3);
            view.setPadding(0, spacing / 6, 0, spacing / 6);
            emojiGrids.add(view);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // an empty cell is the delete key
                    if (adapter.getItem(position) == null) {
                        StatusBarHelper.getInstance(BaseCommentActivity.this);
                        StatusBarHelper.deleteEmoji(inputEdit);
                    } else {
                        StatusBarHelper.getInstance(BaseCommentActivity.this);
                        StatusBarHelper.insertEmoji(inputEdit, (String) adapter.getItem(position));
                    }
                }
            });
        }
        // Builds one function page of 4 columns, where position 0 takes a photo and position 1
        // opens the album; other positions do nothing.
        for (int page = 0; page < 1; page++) {
            GridView view = new GridView(this);
            EmojiActionAdapter adapter = new EmojiActionAdapter(this);
            view.setAdapter(adapter);
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setFocusable(true);
            view.setNumColumns(4);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Two 72 dp rows with equal space above, between and below them. For example, 240 px
            // at density 1 gives (240 − 144) / 3 = 32 px for each gap and pad.
            int spacing = (layoutParams.height - PriceFormatter.dpToPx(this, 72) * 2) / 3;
            view.setVerticalSpacing(spacing);
            view.setPadding(0, spacing, 0, spacing);
            funcGrids.add(view);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Once 9 images are selected, both actions are refused with a toast; the same
                    // 9 is passed as maxCount to the picker.
                    if (selectedImages.size() < 9) {
                        switch (position) {
                            case 0:
                                takePhoto();//拍照
                                break;
                            case 1:
                                pickImages();//从相册中选择图片
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.msg_amount_limit), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The pager starts on the emoji grids. The indicator count is fixed at 4 to match the
        // emoji page loop.
        emojiPagerAdapter = new GridPagerAdapter(emojiGrids);
        emojiPager.setAdapter(emojiPagerAdapter);
        emojiIndicator.setCount(4);
        emojiIndicator.setCurrentIndex(0);
        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                emojiIndicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emojiPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the emoji and add buttons. The panel is opened or switched when it is hidden, when
     * the emoji button is pressed while the function page shows (indicator GONE), or when the add
     * button is pressed while the emoji page shows (indicator VISIBLE). Otherwise the button
     * belongs to the open panel: if the keyboard is up it is only hidden, and if not the panel is
     * replaced by the keyboard.
     */
    protected View.OnClickListener emojiToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emojiLayout.getVisibility() == View.GONE
                    || (emojiIndicator.getVisibility() == View.GONE && v.getId() == R.id.chat_emoji)
                    || (emojiIndicator.getVisibility() == View.VISIBLE && v.getId() == R.id.chat_add)) {
                // The content is pinned and the keyboard hidden before the panel is shown, so the
                // panel takes the keyboard's place without the content jumping.
                if (emojiLayout.isKeyboardShown()) {
                    ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea GONE keyboard true");
                    lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                    DensityUtils.hideKeyboard(v);
                }
                emojiLayout.setVisibility(true);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiPager
                        .getLayoutParams();
                // The pager height and emoji grid spacing are recomputed from the layout's current
                // height on each opening, with the same formula as initEmojiViews. The function
                // grid keeps the spacing it got at setup.
                layoutParams.height = emojiLayout.getCurrentHeight() * 4 / 5;
                emojiPager.setLayoutParams(layoutParams);

                for (int index = 0; index < emojiGrids.size(); index++) {
                    int spacing = layoutParams.height - PriceFormatter.dpToPx(context, 40) * 3;
                    emojiGrids.get(index).setVerticalSpacing(spacing / 3);
                    emojiGrids.get(index).setPadding(0, spacing / 6, 0, spacing / 6);
                }
                ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea GONE");
                unlockContentHeightDelayed();//隐藏软件盘（或其他键盘）时，解锁内容高度。

                if (v.getId() == R.id.chat_add) {
                    switchPanel(false);
                } else {
                    switchPanel(true);
                }
            } else {
                // The keyboard is up while the panel is marked visible, so only the keyboard is
                // hidden and the panel stays where it is.
                if (emojiLayout.isKeyboardShown()) {
                    DensityUtils.hideKeyboard(inputEdit);
                } else {
                    ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea VISIBLE keyboard false");
                    lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                    DensityUtils.showKeyboard(inputEdit);
                    emojiLayout.setVisibility(false);
                    ToastUtils2.logDebug("mEmojiBtn click mEmojiSelectArea keyboard false");
                    unlockContentHeightDelayed();//隐藏软件盘（或其他键盘）时，解锁内容高度。
                    addBtn.setImageResource(R.mipmap.btn_option_normal);
                    emojiBtn.setImageResource(R.mipmap.btn_emoji_normal);
                }
            }
        }
    };

    /**
     * Emoji mode enables paging, shows the indicator and turns the emoji icon into a keyboard icon
     * as the way back. Function mode disables paging, hides the indicator and shows a close icon
     * on the add button. The indicator's visibility is the state emojiToggleListener reads to tell
     * which page is open.
     */
    protected void switchPanel(boolean isEmojiSwitch) {
        if (isEmojiSwitch) {
            emojiPager.setEnabled(true);
            emojiIndicator.setVisibility(View.VISIBLE);
            emojiPagerAdapter.setGridViews(emojiGrids);
            addBtn.setImageResource(R.mipmap.btn_option_normal);
            emojiBtn.setImageResource(R.mipmap.btn_keyboard_normal);
        } else {
            emojiPager.setEnabled(false);
            emojiIndicator.setVisibility(View.GONE);
            emojiPagerAdapter.setGridViews(funcGrids);
            addBtn.setImageResource(R.mipmap.ic_im_close);
            emojiBtn.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * 锁定内容高度，防止跳闪
     */
    protected void lockContentHeight() {
        ToastUtils2.logDebug("lockContentHeight");
        // Fixes the content at its measured height with weight 0, so the LinearLayout does not
        // resize it while the keyboard or panel changes. Every call is paired with
        // unlockContentHeightDelayed, which restores the weight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentContentLayout
                .getLayoutParams();
        params.height = commentContentLayout.getHeight();
        params.weight = 0.0F;
        commentContentLayout.setLayoutParams(params);
    }

    /**
     * 释放被锁定的内容高度
     */
    protected void unlockContentHeightDelayed() {
        ToastUtils2.logDebug("unlockContentHeightDelayed");
        // After 200 ms, posted on the input view's queue, the weight goes back to 1 so the layout
        // again gives spare space to the content. Any exception from the layout params is caught
        // and only logged.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentContentLayout.getLayoutParams();
                    params.weight = 1.0F;
                    ToastUtils2.logDebug("lockContentHeight-->params.weight = 1.0F;");
                    commentContentLayout.setLayoutParams(params);
                } catch (Exception e) {
                    ToastUtils2.logDebug("unlockContentHeightDelayed exception");
                }
            }
        }, 200L);
    }

    /**
     * A null or empty token opens the login screen and returns false, so callers should stop their
     * action on false.
     */
    protected boolean ensureLoggedIn() {
        String token = UserManager.getInstance().getToken(this);
        if (TextUtils.isEmpty(token)) {
            LoginNavigator.startLogin(this);
            return false;
        }
        return true;
    }

    @SuppressLint("CheckResult")
    protected void takePhoto() {
        // RxPermissions emits true only when all three permissions are granted; in that case the
        // camera is launched, and otherwise the app's system settings page opens.
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            launchCamera();
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    protected void pickImages() {
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // The current selection is handed to the picker so earlier picks stay
                            // marked; the result under request code 2 then replaces the list in
                            // onActivityResult.
                            ImageSelector.with(BaseCommentActivity.this)
                                    .showCamera(false)
                                    .maxCount(9)
                                    .multiMode()
                                    .selected(selectedImages)
                                    .start(BaseCommentActivity.this, 2);
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 启动相机拍照
     */
    protected void launchCamera() {
        // The camera is started under request code 3, which onActivityResult matches, and the
        // external-launch flag is set in AppConfigManager.
        cameraUri = CameraHelper.openCamera(this, 3);
        AppConfigManager.getInstance().setLaunchingExternal(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling the picker or camera leaves the
        // selection unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // 添加图片
                selectedImages.clear();
                // The picker returns the full selection, including images kept from before, so the
                // list is cleared and refilled rather than appended to.
                selectedImages.addAll(data.getStringArrayListExtra("select_result"));
                refreshImgArea();
            } else if (requestCode == 3) {
                // 拍摄图片
                if (cameraUri != null) {
                    selectedImages.add(cameraUri.getPath());
                    refreshImgArea();
                }
            }
        }
    }

    /**
     * 刷新图片栏
     */
    protected void refreshImgArea() {
        // An empty selection does nothing. A null imgAdapter marks that the stub has not been
        // inflated yet, so inflation and adapter setup happen only on the first non-empty refresh.
        if (selectedImages.size() > 0) {
            if (imgAdapter == null) {
                imgAreaStub = findViewById(R.id.vs_comment_img_area);
                imgAreaStub.inflate();

                imgRecycler = findViewById(R.id.recycler_img);
                imgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                imgAdapter = new CommentImgAdapter(R.layout.mcomment_item_comment_img, selectedImages);
                imgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        ToastUtils2.logInfo("dd");
                        if (view.getId() == R.id.send_comment_del) {
                            // Removing the last image also hides the strip; the next non-empty
                            // refresh makes it visible again.
                            if (selectedImages.size() > 1) {
                                selectedImages.remove(position);
                                imgAdapter.notifyDataSetChanged();
                            } else if (selectedImages.size() == 1) {
                                selectedImages.remove(position);
                                imgAdapter.notifyDataSetChanged();
                                imgRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                imgRecycler.setAdapter(imgAdapter);
                imgRecycler.setVisibility(View.VISIBLE);
            } else {
                imgRecycler.setVisibility(View.VISIBLE);
                // The same list instance is passed again and the adapter notified, so additions
                // from the picker or camera appear.
                imgAdapter.setNewData(selectedImages);
                imgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 隐藏表情区域
     */
    protected void hideEmojiArea() {
        // Uses the same two branches as onBackPressed: the panel is hidden after 200 ms, and the
        // icons are reset only when the keyboard was not up.
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);
            unlockContentHeightDelayed();
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);
            unlockContentHeightDelayed();
            addBtn.setImageResource(R.mipmap.btn_option_normal);
            emojiBtn.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * 重置评论输入区
     */
    protected void resetCommentInput() {
        // The adapter's data is cleared and the strip hidden only while the activity is alive and
        // images exist. The dialog is always hidden and both lists always emptied.
        if (context != null && selectedImages.size() > 0) {
            if (imgAdapter != null) {
                imgAdapter.getData().clear();
                imgAdapter.notifyDataSetChanged();
                imgRecycler.setVisibility(View.GONE);
            }
        }
        hideProgress();

        uploadedImages.clear();
        selectedImages.clear();
    }

    /**
     * 提交评论
     */
    protected abstract void submitComment();

    @Override
    public void onBackPressed() {
        ToastUtils2.logDebug("onBackPressed");
        if (selectedImages.size() > 0) {
            resetCommentInput();
        }
        if (emojiLayout.isKeyboardShown()) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);
            unlockContentHeightDelayed();
            DensityUtils.hideKeyboard(inputEdit);
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(false);
                }
            }, 200L);
            unlockContentHeightDelayed();
            addBtn.setImageResource(R.mipmap.btn_option_normal);
            emojiBtn.setImageResource(R.mipmap.btn_emoji_normal);
        } else {
            if (inputArea.getVisibility() == View.VISIBLE) {
                inputArea.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }
}
