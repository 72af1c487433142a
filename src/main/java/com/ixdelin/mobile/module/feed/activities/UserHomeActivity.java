/*
 * Shows one member's profile page. The header holds the avatar, background, name, level, a phone
 * number gated by the viewer's level, follow/fan/like counts and custom attribute rows. Below it
 * is a two-column staggered grid of that member's posts, fetched ten at a time whenever the list
 * reaches its bottom. FeedService and CommonRequests callbacks write the activity's fields (user,
 * setting, posts) and then redraw the affected views. Follow, add-friend, report and blacklist
 * actions all pass through ensureLoggedIn, which sends logged-out viewers to login and sets a flag
 * that onStart reads to reload the page or reopen it as the viewer's own profile. Report and
 * blacklist share one in-flight flag, so only one of those requests runs at a time.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.DensityUtils;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.PostAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.im.models.AddRequest;
import com.ixdelin.mobile.module.feed.models.Post;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page for one member, either the signed-in member or someone else. Startup runs
 * loadSetting, then loadUser, then the view setup in initViews. The add-friend button and
 * phone visibility therefore read a setting that is already resolved (or left null when the
 * settings call failed).
 */
public class UserHomeActivity extends BaseActivity {

    private Context context;
    /**
     * Profile owner's id as a string. It is compared with the signed-in id in several places to
     * choose between own-profile and other-member behaviour.
     */
    private String userId;
    /**
     * Profile set by loadUser. It is null until that call succeeds, so updateContactPhone and
     * showMoreMenu, which can run earlier, check for null.
     */
    private User user;
    /**
     * Assigned only on other members' profiles, so updateFollowButton must not run on the viewer's
     * own page.
     */
    private TextView followButton;
    /**
     * Backing list shared with postAdapter. loadPosts changes it in place so the adapter sees the
     * new items.
     */
    private ArrayList<Post> posts;
    /**
     * Each entry is an attribute name and its comma-joined values separated by three commas, e.g.
     * "Hobby,,,a,b". pictureAttrs holds picture attributes in the same format.
     */
    private ArrayList<String> normalAttrs;
    private ArrayList<String> pictureAttrs;
    private PostAdapter postAdapter;
    /**
     * Offset for the next posts request. It holds the number of posts already loaded, not a page
     * number, e.g. 10 after the first full batch.
     */
    private int postPage;
    /**
     * True while a bottom-of-list request runs. loadPosts appends results when it is set and
     * replaces the list when it is not.
     */
    private boolean loadingMore;
    /**
     * Set once a response brings fewer than 10 posts or none. After that, scrolling to the bottom
     * starts no further requests.
     */
    private boolean noMoreData = false;
    private View emptyView;
    private boolean bottomHintShown;
    /**
     * Optional title extra that replaces the nickname in the toolbar title view when the header is
     * fully collapsed.
     */
    private String customTitle;
    private LinearLayout customAttrLayout;

    private ImageView moreButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Feed settings from loadSetting. It stays null when that call fails, which hides the
     * add-friend button and the phone number.
     */
    private Setting setting;
    /**
     * Set when an action sent the viewer to login. onStart reads it to reload the page once the
     * viewer is signed in.
     */
    private boolean needLoginRetry;
    /**
     * Guards report and blacklist requests, so further taps are ignored until the running request
     * answers.
     */
    private boolean requestPending;
    /**
     * initViews can run again after a login reload. This flag keeps listeners and the item
     * decoration from being added a second time.
     */
    private boolean viewsSetUp;
    /**
     * Number of attribute rows the last build inserted at the top of customAttrLayout, so the next
     * build removes exactly those.
     */
    private int customAttrRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A positive int extra is used as is. Otherwise the same key is read as a string, since
        // getIntExtra gives the default 0 for a non-int value. Without the extra the page shows
        // the signed-in viewer.
        if (getIntent().hasExtra("user_id")) {
            int intUserId = getIntent().getIntExtra("user_id", 0);
            if (intUserId > 0) {
                userId = String.valueOf(intUserId);
            } else {
                userId = getIntent().getStringExtra("user_id");
            }
        } else {
            userId = UserManager.getInstance().getUserId(context);
        }

        // The layout is chosen only here. A viewer who later logs in as this profile's owner
        // therefore needs the activity restarted, which onStart does.
        if (userId.equals(UserManager.getInstance().getUserId(context))) {
            setContentView(R.layout.mfeed_activity_user_home_mine);
        } else {
            StatusBarUtils.setTranslucentStatus(this, 0);
            setContentView(R.layout.mfeed_activity_user_home);
            // The follow and add-friend row stays hidden until initViews has a loaded user to fill
            // it.
            findViewById(R.id.ll_user_friend).setVisibility(View.GONE);
        }
        customTitle = getIntent().getStringExtra("title");

        loadSetting();
    }

    /**
     * Fills the page from user and wires its listeners. It runs after each successful loadUser, so
     * it may run several times in one activity.
     */
    private void initViews() {
        setupToolbar();
        ImageView userImage = (ImageView) findViewById(R.id.user_image);
        ImageView userBg = (ImageView) findViewById(R.id.user_bg);
        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView userLevel = (TextView) findViewById(R.id.user_level);
        TextView tvTel = (TextView) findViewById(R.id.user_tel);
        View followLayout = findViewById(R.id.follow_layout);
        TextView top = (TextView) followLayout.findViewById(R.id.top);
        TextView bottom = (TextView) followLayout.findViewById(R.id.bottom);
        View fanLayout = findViewById(R.id.fans_layout);
        TextView topFan = (TextView) fanLayout.findViewById(R.id.top);
        TextView bottomFan = (TextView) fanLayout.findViewById(R.id.bottom);
        View likeLayout = findViewById(R.id.like_layout);
        TextView topLike = (TextView) likeLayout.findViewById(R.id.top);
        TextView bottomLike = (TextView) likeLayout.findViewById(R.id.bottom);
        emptyView = findViewById(R.id.empty);

        // Both count areas open the same list screen. The follow flag selects followings (true) or
        // fans (false) for the given member id.
        findViewById(R.id.follow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FollowListActivity.class);
                intent.putExtra("member_id", userId);
                intent.putExtra("follow", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.fans_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FollowListActivity.class);
                intent.putExtra("member_id", userId);
                intent.putExtra("follow", false);
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Gives every grid item 4dp on each side and 8dp below. Adding the decoration again on a
        // rerun would double that spacing.
        if (!viewsSetUp) recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = PriceFormatter.dpToPx(context, 4);
                outRect.top = 0;
                outRect.right = PriceFormatter.dpToPx(context, 4);
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        });

        // The list and adapter outlive reruns. A reload after login keeps already loaded posts and
        // only fetches when the list is empty.
        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (posts.isEmpty()) {
            loadPosts();
        }
        if (postAdapter == null) {
            postAdapter = new PostAdapter(context, posts);
            postAdapter.setUserId(userId);
        }
        recyclerView.setAdapter(postAdapter);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // On a rerun the listener already exists, and a second one would fire two requests for
        // each bottom hit.
        if (!viewsSetUp) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // the list can not scroll down any further
                if (!recyclerView.canScrollVertically(1)) {
                    // Setting loadingMore before the call makes loadPosts append the next batch.
                    // It also blocks overlapping requests until the callback clears it.
                    if (!loadingMore && !noMoreData) {
                        loadingMore = true;
                        loadPosts();
                    } else {
                        if (noMoreData) {
                            bottomHintShown = true;
                            TextView loadMoreFooter = (TextView) findViewById(R.id.load_more_footer);
                            if (loadMoreFooter != null) {
                                loadMoreFooter.setText(R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
        viewsSetUp = true;

        // Header sizing, avatar, background, follow and friend controls apply only to other
        // members. On the own profile only the counts at the end are filled.
        if (user != null && !userId.equals(UserManager.getInstance().getUserId(context))) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.user_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Header height is 0.494 of the screen width, truncated, e.g. 1080px gives 533px. The
            // info block then starts 40% down that height, at 213px.
            params.height = (int) (PriceFormatter.getScreenWidth(this) * 0.494);
            layout.setLayoutParams(params);
            RelativeLayout rlUserInfo = (RelativeLayout) findViewById(R.id.rl_user_info);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rlUserInfo.getLayoutParams();
            param.setMargins(0, (int) (params.height * 0.4d), 0, 0);
            rlUserInfo.setLayoutParams(param);

            // The avatar is requested as a 50 by 50 thumbnail and cropped to a circle. The
            // background is requested with -1 and 158 as its size arguments.
            ImageLoader2.with(context)
                    .load(ImageUrlUtils.getThumbnailUrl(context, user.getIcon(), 50, 50))
                    .placeholder(R.mipmap.ic_user).error(R.mipmap.ic_user)
                    .circleCrop().into(userImage);
            ImageLoader2.with(context)
                    .load(ImageUrlUtils.getThumbnailUrl(context, user.getBackground(), -1, 158))
                    .placeholder(R.mipmap.user_bg)
                    .error(R.mipmap.user_bg)
                    .into(userBg);
            userName.setText(user.getNickName());
            ((LinearLayout) findViewById(R.id.ll_user_friend)).setVisibility(View.VISIBLE);

            followButton = (TextView) findViewById(R.id.tv_focus);
            TextView tvAddFriend = (TextView) findViewById(R.id.tv_add_friend);
            updateFollowButton();
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out tap only starts login and leaves the follow state untouched.
                    if (!ensureLoggedIn()) return;
                    ResultCallback<ResponseBody> responseBodyResultCallback = new ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // The local flag flips only after the server accepts. On error the
                            // button is redrawn in its unchanged state.
                            if (user.isFollowOrNot()) {
                                user.setFollowOrNot(false);
                            } else {
                                user.setFollowOrNot(true);
                            }
                            updateFollowButton();

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(UserHomeActivity.this, R.string.mfeed_user_detail_like_failed);
                            updateFollowButton();
                        }
                    };
                    // The current flag selects the request: an existing follow sends unfollow,
                    // otherwise follow is sent.
                    if (user.isFollowOrNot()) {
                        FeedService.getInstance().unfollowUser(String.valueOf(UserHomeActivity.this.user.getId()), responseBodyResultCallback);
                    } else {
                        FeedService.getInstance().followUser(String.valueOf(UserHomeActivity.this.user.getId()), responseBodyResultCallback);
                    }
                }
            });

            // Add-friend shows only for non-friends, and only when settings loaded and their feed
            // flag allows it.
            if (user != null && !user.isFriendsOrNot() && setting != null && setting.getFeedShowAddFriends()) {
                tvAddFriend.setVisibility(View.VISIBLE);
                tvAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ensureLoggedIn()) sendFriendRequest();
                    }
                });
            } else {
                tvAddFriend.setVisibility(View.GONE);
            }
            // The level badge is hidden when the loaded user has no level name.
            if (user != null && !TextUtils.isEmpty(user.getLevelName())) {
                userLevel.setVisibility(View.VISIBLE);
                userLevel.setText(user.getLevelName());
            } else {
                userLevel.setVisibility(View.GONE);
            }
            // setting is already resolved at this point. onResume recomputes the phone view each
            // time the page returns.
            updateContactPhone(tvTel);

        }

        // Counts are filled from the loaded user for own and other profiles alike.
        top.setText(String.valueOf(this.user.getFollows()));
        bottom.setText(R.string.mfeed_user_detail_follow);
        topFan.setText(String.valueOf(this.user.getFans()));
        bottomFan.setText(R.string.mfeed_user_detail_fan);
        topLike.setText(String.valueOf(this.user.getWins()));
        bottomLike.setText(R.string.mfeed_user_detail_like);
    }

    /**
     * Requires followButton, which only the other-member branch of initViews assigns.
     */
    private void updateFollowButton() {
        if (user.isFollowOrNot()) {
            followButton.setBackgroundResource(R.drawable.btn_feed_bg_followed);
            followButton.setText(R.string.mfeed_item_user_followed);
        } else {
            followButton.setBackgroundResource(R.drawable.btn_feed_bg_follow);
            followButton.setText(R.string.mfeed_item_user_follow);
        }
    }


    /**
     * Asks for a message and sends it as an invitation from the signed-in viewer to this profile.
     * Cancelling sends nothing. The result is reported only by toast, and the add-friend button
     * stays as it is.
     */
    private void sendFriendRequest() {
        final String myUserId = UserManager.getInstance().getUserId(context);
        ToastUtils.showInputDialog(context, getString(R.string.activity_userinfo_send_invatation_request_info), "", "", new ToastUtils.InputDialogListener() {
            @Override
            public void onConfirm(String content) {
                AddRequest request = new AddRequest(myUserId, userId, content, 1);
                FeedService.getInstance().sendInvitation(request, new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        ToastUtils2.showToast(context, getString(R.string.activity_userinfo_send_invatation_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(context, R.string.mim_toast_req_add_friend_fail);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only other members' pages show a phone number. updateContactPhone returns early while
        // user is still null, as on the first resume.
        if (!userId.equals(UserManager.getInstance().getUserId(context))) {
            updateContactPhone((TextView) findViewById(R.id.user_tel));
        }
    }

    /**
     * Shows the number in full when the viewer's level id is in the setting's comma-separated list
     * and masked otherwise. It stays hidden when the user has no phone, settings are missing, the
     * switch is off or the list is empty.
     */
    @SuppressWarnings("deprecation")
    private void updateContactPhone(TextView userTel) {
        if (userTel == null || user == null) {
            return;
        }
        // Starts hidden, so every path that never reaches the display branch leaves the view
        // hidden.
        userTel.setVisibility(View.GONE);
        if (TextUtils.isEmpty(user.getPhone())) {
            userTel.setVisibility(View.GONE);
        } else if (setting != null && setting.isShowContactLevelSwitch()) {
            // 设置用户可见的电话号码
            int currentLevelId = 0;
            // The viewer's level id is used only when stored as an Integer. Any other value counts
            // as level 0.
            Object currentLevelObj = UserManager.getInstance().getUserValue(context, "level", "id");
            if (currentLevelObj != null && currentLevelObj instanceof Integer) {
                currentLevelId = (int) currentLevelObj;
            }
            if (!TextUtils.isEmpty(setting.getShowContactLevel())) {
                String contactLevels = setting.getShowContactLevel();
                String[] array = contactLevels.split(",");
                // A list made only of commas, such as ",", splits into an empty array, so the
                // number stays hidden.
                if (array == null || array.length <= 0) return;
                userTel.setVisibility(View.VISIBLE);
                // Example: with the list "2,3", a viewer at level 3 sees the full number, while
                // level 1 falls to the masked branch.
                if (Arrays.asList(array).contains(String.valueOf(currentLevelId))) {
                    userTel.setText(user.getPhone());
                    userTel.setCompoundDrawables(null, null, null, null);
                } else {
                    // Keeps the first three and last four digits, e.g. 13812345678 becomes
                    // 138****5678. A white-tinted icon is added, and tapping the number opens the
                    // level dialog.
                    userTel.setText(user.getPhone().substring(0, 3).concat("****").concat(user.getPhone().substring(user.getPhone().length() - 4)));
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.btn_login_show_normal);
                    // mutate keeps the white filter off other users of the same drawable resource.
                    // setBounds is needed because setCompoundDrawables draws with the drawable's
                    // existing bounds.
                    drawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    userTel.setCompoundDrawables(null, null, drawable, null);
                    userTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLevelLimitDialog();
                        }
                    });
                }
            }

        } else {
            userTel.setVisibility(View.GONE);
        }
    }

    private void showLevelLimitDialog() {
        // The integer resource decides whether an upgrade path exists. With 1 the dialog offers an
        // upgrade button, otherwise it only shows the limit message with a confirm button.
        if (getResources().getInteger(R.integer.member_level_buy_available) == 1) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.mcommon_level_limit_dialog_title)
                    .setMessage(R.string.mfeed_dialog_content_buy_level)
                    .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // The upgrade screen is reached through an implicit intent built from
                            // the app id scheme and a custom action. Whichever activity is
                            // registered for that pair handles it.
                            intent.setData(Uri.parse(context.getString(R.string.app_id) + "://" + "module.account.levelbuy"));
                            intent.setAction("ixdelin.action.goto");
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.mcommon_level_limit_dialog_title)
                    .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                    .show();
        }
    }

    /**
     * Fetches the attribute definitions and keeps those marked for display whose id appears in the
     * user's custom attribute JSON. It then rebuilds the attribute rows in customAttrLayout,
     * normal entries before pictures.
     */
    private void loadCustomAttrs() {
        CommonRequests.getInstance().getAccountCustomAttrs(new ResultCallback<List<AccountCustomAttr>>() {
            @Override
            public void onSuccess(List<AccountCustomAttr> result) {
                // The lists are created on the first success, so the more-link intent never
                // receives null.
                if (normalAttrs == null) {
                    normalAttrs = new ArrayList<>();
                    pictureAttrs = new ArrayList<>();
                }
                // A null or empty answer returns before clearing, which leaves rows from any
                // earlier build in place.
                if (result == null || result.size() == 0) {
                    return;
                }
                normalAttrs.clear();
                pictureAttrs.clear();
                try {
                    // The user's attributes are a JSON object keyed by attribute id, and each
                    // value is an array joined here with commas. Any parse or lookup failure jumps
                    // to the catch below and ends the build at that point.
                    JSONObject attrJson = new JSONObject(user.getMemCustomAttr());
                    for (AccountCustomAttr attr : result) {
                        if (attr.isOpenShow() && attrJson.has(attr.getId())) {
                            String value = "";
                            JSONArray jsonArray = attrJson.getJSONArray(attr.getId());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (TextUtils.isEmpty(value)) {
                                    value = value.concat(jsonArray.get(i).toString());
                                } else {
                                    value = value.concat(",").concat(jsonArray.get(i).toString());
                                }
                            }
                            String name = attr.getName();
                            // Example: name "Hobby" with values ["a","b"] gives "Hobby,,,a,b".
                            String keyValue = name.concat(",,,").concat(value);
                            // type 4 holds pictures
                            if (attr.getType() == 4) {
                                pictureAttrs.add(keyValue);
                            } else {
                                normalAttrs.add(keyValue);
                            }
                        }
                    }
                    customAttrLayout = (LinearLayout) findViewById(R.id.custom_attr_layout);
                    customAttrLayout.setVisibility(View.VISIBLE);
                    // Removes only the rows this method added last time. Children placed after
                    // them in the layout stay.
                    customAttrLayout.removeViews(0, customAttrRows);
                    customAttrRows = 0;
                    String[] attrArray;
                    // at most 3 rows are shown, the rest opens the detail page
                    int line = 0;
                    // Indices run over normal attributes first, then pictures, counted from the
                    // end of the normal list.
                    int size = normalAttrs.size() + pictureAttrs.size();
                    for (int i = 0; i < size; i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.mfeed_item_custom_attr, null);
                        if (i >= normalAttrs.size()) {
                            attrArray = pictureAttrs.get(i - normalAttrs.size()).split(",,,");
                        } else {
                            attrArray = normalAttrs.get(i).split(",,,");
                        }
                        TextView tvText = (TextView) view.findViewById(R.id.text);
                        ImageView imageView = (ImageView) view.findViewById(R.id.img);
                        // An entry with no value, such as "Hobby,,,", splits to a single element
                        // and is skipped without counting as a row.
                        if (attrArray == null || attrArray.length <= 1) {
                            continue;
                        } else {
                            if (i >= normalAttrs.size()) {
                                tvText.setText(attrArray[0].concat("："));
                                // For pictures, the value is loaded as a 30 by 30 image URL beside
                                // the label.
                                ImageLoader2.with(context)
                                        .load(ImageUrlUtils.getImageUrl(context, attrArray[1], 30, 30))
                                        .error(R.mipmap.def_item)
                                        .crossFade(true)
                                        .placeholder(R.mipmap.def_item)
                                        .into(imageView);
                            } else {
                                tvText.setText(attrArray[0].concat("：").concat(attrArray[1]));
                                imageView.setVisibility(View.GONE);
                            }
                        }
                        // A fourth entry that has a value is not added. Instead line rises to 4,
                        // which turns on the more link below.
                        if (line == 3) {
                            line++;
                            break;
                        }
                        // line also serves as the insert index, so rows keep their order at the
                        // top of the layout.
                        customAttrLayout.addView(view, line);
                        line++;
                        customAttrRows = line;
                    }
                    // Only entries with a value count here. A fourth one makes the more link open
                    // both full lists on the detail page.
                    if (line > 3) {
                        findViewById(R.id.custom_attr_more).setVisibility(View.VISIBLE);
                        findViewById(R.id.custom_attr_more).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, UserDetailInfoActivity.class);
                                intent.putExtra("intent_key_pic", pictureAttrs);
                                intent.putExtra("intent_key_text", normalAttrs);
                                context.startActivity(intent);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * On success, loadCustomAttrs only starts its request, so initViews draws the page without
     * waiting for the attributes. On failure nothing is drawn, and the error shows only when
     * checkNetwork returns true.
     */
    private void loadUser() {
        FeedService.getInstance().loadUserInfo(
                userId,
                new ResultCallback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        user = result;
                        loadCustomAttrs();
                        initViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (checkNetwork()) {
                            ToastUtils2.showError(UserHomeActivity.this, e);
                        }
                    }
                });
    }

    /**
     * The error path still loads the user, with setting left null.
     */
    private void loadSetting() {
        FeedService.getInstance().loadSetting(new ResultCallback<Setting>() {
            @Override
            public void onSuccess(Setting result) {
                UserHomeActivity.this.setting = result;
                loadUser();
            }

            @Override
            public void onError(Throwable e) {
                loadUser();
            }
        });
    }

    private void loadPosts() {
        // Requests 10 posts starting at offset postPage, using the sort key "-createdAt".
        FeedService.getInstance().loadUserPosts(userId, postPage, 10, "-createdAt", new ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                // A first load replaces the list and a bottom load appends to it. postPage then
                // becomes the total count, so the next request starts after the last loaded post.
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    if (loadingMore) {
                        posts.addAll(result.getResults());
                    } else {
                        posts.clear();
                        posts.addAll(result.getResults());
                    }
                    loadingMore = false;
                    // A short batch, e.g. 7 of 10, marks the end, so later bottom scrolls only
                    // show the reached-bottom text.
                    if (result.getResults().size() < 10) {
                        noMoreData = true;
                    }
                    postPage = posts.size();
                    postAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty answer also marks the end.
                    noMoreData = true;
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                // loadingMore is cleared so the next bottom scroll retries the same offset.
                updateEmptyView();
                loadingMore = false;
                if (checkNetwork()) {
                    ToastUtils2.showError(UserHomeActivity.this, e);
                }
            }
        });
    }

    /**
     * The own profile gets a fixed formatted title. Other members get a collapsing header whose
     * titles appear only when fully collapsed, plus the more menu button.
     */
    @SuppressWarnings("deprecation")
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        if (userId.equals(UserManager.getInstance().getUserId(context))) {
            toolbar.setTitle(String.format(context.getString(R.string.mfeed_activity_user_home_title), context.getString(R.string.activity_main_tab_feed)));
        } else {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.color_primary));
            // Added only on the first run, because setupToolbar reruns with initViews.
            if (!viewsSetUp) appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isTop = true;
                int mScrollRange = -1;
                boolean sameScrollRange = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                    // The scroll range is read on the first callback and reused afterwards.
                    if (mScrollRange == -1) {
                        mScrollRange = appBarLayout.getTotalScrollRange();
                    }
                    ToastUtils2.log("scrollRange : " + mScrollRange);
                    ToastUtils2.log("verticalOffset : " + verticalOffset);
                    // verticalOffset runs from 0 when expanded down to minus the range when
                    // collapsed. For example, range 400 with offset -400 gives 0 and counts as
                    // collapsed.
                    if (mScrollRange + verticalOffset <= 0) {
                        // sameScrollRange keeps repeated collapsed callbacks from setting the
                        // titles again. The toolbar title prefers customTitle, while the
                        // collapsing title always uses the nickname.
                        if (!sameScrollRange) {
                            if (user != null) {
                                String userName = user.getNickName();
                                titleView.setText(TextUtils.isEmpty(customTitle) ? userName : customTitle);
                                collapsingToolbar.setTitle(userName);
                            }
                            isTop = true;
                        }
                        sameScrollRange = true;
                    } else {
                        sameScrollRange = false;
                        // isTop blanks both titles once when leaving the collapsed state. Because
                        // it starts true, the first expanded callback blanks them too.
                        if (isTop) {
                            titleView.setText(" ");
                            collapsingToolbar.setTitle(" ");
                            isTop = false;
                        }
                    }
                }
            });

            moreButton = (ImageView) toolbar.findViewById(R.id.more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu();
                }
            });
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow closes the page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showMoreMenu() {
        // The shield entry's label comes from the loaded user, so the menu does nothing until
        // loadUser has succeeded.
        if (user == null) return;
        View view = View.inflate(this, R.layout.mfeed_user_home_more, null);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
        final PopupWindow popup = new PopupWindow(view, -2, -2, true);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        TextView shieldView = (TextView) view.findViewById(R.id.tv_shield);
        shieldView.setText(getString(user.isBlackSwitch() ? R.string.text_has_black_list : R.string.user_info_set_shield));
        // Each entry dismisses the popup first, then requires login before opening its dialog.
        view.findViewById(R.id.ll_shield).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (ensureLoggedIn()) showBlacklistDialog();
            }
        });
        view.findViewById(R.id.ll_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (ensureLoggedIn()) showReportDialog();
            }
        });
        showPopup(popup, moreButton);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needLoginRetry && !UserManager.getInstance().isLoggedOut(this)) {
            if (userId.equals(UserManager.getInstance().getUserId(this))) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
                finish();
            } else {
                loadSetting();
                // Cleared only in the reload branch, because the other branch finishes the
                // activity.
                needLoginRetry = false;
            }
        }
    }

    /**
     * Returns true when signed in. Otherwise it opens login, returns false and marks the page for
     * reload in onStart.
     */
    private boolean ensureLoggedIn() {
        if (UserManager.getInstance().isLoggedOut(this)) {
            needLoginRetry = true;
            LoginNavigator.startLogin(this);
            return false;
        }
        return true;
    }

    private void showPopup(PopupWindow popup, View moreView) {
        // The x offset subtracts the converted 120 and 12 from the anchor width, and the y offset
        // is the negated converted 15. Both are applied from the anchor's bottom-left corner by
        // showAsDropDown.
        int offsetX = -DensityUtils.dpToPx(this, 120.0F) + moreView.getWidth() - DensityUtils.dpToPx(this, 12.0F);
        int offsetY = -DensityUtils.dpToPx(this, 15.0F);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popup.showAsDropDown(moreView, offsetX, offsetY);
        } else {
            // On API 24 and later the popup height is the space from the anchor's bottom to the
            // screen bottom, e.g. a 2000px screen with the anchor ending at 200px gives 1800px.
            Rect rect = new Rect();
            moreView.getGlobalVisibleRect(rect);
            int h = moreView.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popup.setHeight(h);
            popup.showAsDropDown(moreView, offsetX, offsetY);
        }
        popup.update();
    }

    private void showReportDialog() {
        ToastUtils.showReportInputDialog(context, new ToastUtils.InputDialogListener() {
            @Override
            public void onConfirm(String content) {
                reportUser(content);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void reportUser(String content) {
        // requestPending is set before the request and cleared in both callbacks, so taps in
        // between are ignored.
        if (requestPending) return;
        requestPending = true;
        // An empty reason is replaced with a fixed placeholder text before sending.
        if (TextUtils.isEmpty(content)) {
            content = "无";
        }
        // The body carries the reporter id, the reported member id and the reason, sent as one
        // JSON string.
        JSONObject buyInfoObject = new JSONObject();

        try {
            buyInfoObject.put("reportor", UserManager.getInstance().getUserId(context));
            buyInfoObject.put("reportedAgainstId", userId);
            buyInfoObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FeedService.getInstance().reportUser(buyInfoObject.toString(), new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                ToastUtils2.showToast(context, getString(R.string.dialog_report_success));
                requestPending = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(UserHomeActivity.this, getString(R.string.activity_add_card_confirm_error));
                requestPending = false;
            }
        });
    }

    private void showBlacklistDialog() {
        // The message matches the current state: removal text when the member is blacklisted, add
        // text otherwise. Confirming calls toggleBlacklist.
        new AlertDialog.Builder(this)
                .setTitle(R.string.mfeed_activity_send_cancel_alter)
                .setMessage(user.isBlackSwitch() ? R.string.text_confirm_remove_to_blacklist : R.string.text_confirm_add_to_blacklist)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleBlacklist();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void toggleBlacklist() {
        if (requestPending) return;
        requestPending = true;

        JSONObject blackObject = new JSONObject();

        try {
            blackObject.put("admin", UserManager.getInstance().getUserId(context));
            blackObject.put("blackId", userId);
            // Sends the opposite of the current state as the requested state.
            blackObject.put("blackSwitch", !user.isBlackSwitch());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FeedService.getInstance().addToBlackList(blackObject.toString(), new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Local state flips only on success, and the toast reads the new value.
                user.setBlackSwitch(!user.isBlackSwitch());
                ToastUtils2.showToast(UserHomeActivity.this, getString(user.isBlackSwitch() ? R.string.text_user_add_black_list : R.string.text_user_remove_black_list));
                requestPending = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(UserHomeActivity.this, getString(R.string.activity_add_card_confirm_error));
                requestPending = false;
            }
        });
    }

    /**
     * Requires emptyView, which initViews assigns before any posts request starts.
     */
    private void updateEmptyView() {
        // Runs after both success and failure of loadPosts. A failed later batch therefore still
        // hides the view when earlier posts exist.
        if (posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
