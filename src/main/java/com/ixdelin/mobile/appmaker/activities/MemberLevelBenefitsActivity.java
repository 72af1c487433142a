/*
 * Shows a membership-level screen: a card pager of levels with the selected level's price,
 * duration, exclusive vouchers, card image and two product tabs, plus a purchase flow. onCreate
 * builds the views, then requestAutoGet leads to loadMemberLevels, which orders the levels into a
 * chain and hands them to initLevelPager; every page change goes through refreshLevelInfo, which
 * reloads vouchers, product fragments and card image for that level. Tapping buy runs buyLevel,
 * which either opens the balance/third-party dialog or goes straight to createOrder, and
 * third-party payment continues in PayActivity and comes back through onActivityResult. After a
 * purchase the stored user is refetched and the level list reloaded so the screen can pick up the
 * new level. Fields such as levels, currentPosition, currentLevel and selectedPayType carry state
 * between these steps.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixdelin.mobile.appmaker.fragments.MemberProductFragment;
import com.ixdelin.mobile.appmaker.adapters.MemberLevelPagerAdapter;
import com.ixdelin.mobile.appmaker.adapters.MemberVoucherAdapter;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.account.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.CardPageTransformer;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.ScrollToBottomEvent;
import com.ixdelin.mobile.module.common.ui.statusbar.StatusBarHelper;
import com.ixdelin.mobile.module.common.widget.HorizontalRecycleview;
import com.ixdelin.mobile.module.common.widget.OnLoadMoreListener;
import com.ixdelin.mobile.module.common.widget.VerticalNestedScrollView;
import com.ixdelin.mobile.module.common.widget.WrapHeightViewPager;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ph.xph.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberLevelBenefitsActivity extends BaseActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private ViewPager headViewPager;
    TextView levelNameText;
    TextView durationText;
    TextView feeText;
    ImageView backButton;
    TextView buySmallText;
    TextView buyLargeText;
    private VerticalNestedScrollView scrollView;

    /**
     * Starts at the user's own level once levels load, then follows the header pager;
     * refreshLevelInfo and onClick both index levels with it.
     */
    private int currentPosition;//当前选中的条目
    /**
     * Taken from the stored user's "level" object id; it stays 0 when that value is absent or not
     * an Integer.
     */
    private int currentLevelId;//当前会员等级id

    private LinearLayoutCompat shipCardLayout;
    private ImageView cardImage;
    private CardView cardView;

    private LinearLayoutCompat voucherLayout;
    private HorizontalRecycleview voucherRecycler;
    /**
     * Guards initVoucherList so the recycler, its layout manager and adapter are set up only once.
     */
    private volatile boolean voucherInitialized;
    private MemberVoucherAdapter voucherAdapter;
    public WrapHeightViewPager productViewPager;

    private LinearLayoutCompat productLayout;
    private TabLayout tabLayout;

    private List<MemberLevel> levels = new ArrayList<>();
    /**
     * Amount is in hundredths of the display unit, as refreshLevelInfo divides it by 100. Buy
     * buttons appear only for levels priced above it; it stays 0 when the user's level is not in
     * the chain, making every paid level buyable.
     */
    public long levelAmount=0;// 当前会员等级支付价格
    private List<MemberVoucher> vouchers = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter productPagerAdapter;

    //购买相关
    private MemberLevel currentLevel;
    /**
     * Rebuilt from a fresh layout each time showBuyTypeDialog runs.
     */
    private BottomSheetDialog buyTypeDialog;
    private RelativeLayout integralPayLayout;
    private ImageView balanceCheck;
    private ImageView integralCheck;
    private TextView integralText;
    private Button confirmButton;
    /**
     * Read from the stored user JSON and compared directly with the level amount, so it is in the
     * same units.
     */
    private long balance;
    private long integral;
    private boolean balanceEnabled;
    private boolean integralEnabled;
    /**
     * -1 means no choice, 1 balance, 2 integral; set by payTypeClickListener and reset to -1
     * whenever the dialog opens.
     */
    private int selectedPayType = -1;

    /**
     * Cleared in onDestroy, so every method that tests it stops touching views once the activity
     * is gone.
     */
    private MemberLevelBenefitsActivity self;
    /**
     * Holds the result of the last saveUser call; the delayed retry in onActivityResult reads it
     * to decide whether to fetch the user again.
     */
    private volatile boolean sessionSaved;
    protected LoadingDialog progressDialog;// 加载窗
    private  boolean returnedFromPay;
    private boolean simpleMode;
    /**
     * Index of the visible product tab, 0 or 1, matching the order of fragments and tabTitles.
     */
    private int productTabIndex;

    public int getProductTabIndex() {
        return this.productTabIndex;
    }

    /**
     * Builds the loading dialog lazily on first use and reuses it afterwards, showing it again
     * only when hidden; does nothing once self is cleared.
     */
    public void showProgressDialog() {
        if (progressDialog == null && self != null) {
            progressDialog =  new LoadingDialog.ReminderDialogBuilder(self)
                    .setContentLayout(R.layout.mcommon_dialog_progress_new)
                    .build();
            progressDialog.show();
        } else if (self != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog(){
        if (progressDialog != null && self != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_member_level_benefit);
        self = this; //获取上下文
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        StatusBarHelper.setStatusBarMode(this, true);
        if (savedInstanceState == null) {
            // simpleMode ends up true exactly when business is below 1000, and when both values
            // are 1000 or more a fresh start backs out. A restored instance sets it the same way
            // without backing out. It must be set before
            // initVoucherList, which passes it to the voucher adapter.
            if (getResources().getInteger(R.integer.business) >= 1000 && getResources().getInteger(R.integer.product) >= 1000) {
                // onBackPressed only asks the activity to finish; onCreate keeps going and the
                // setup calls below still run.
                onBackPressed();
            } else if (getResources().getInteger(R.integer.business) < 1000 && getResources().getInteger(R.integer.product) < 1000) {
                simpleMode = true;
            } else {
                simpleMode = getResources().getInteger(R.integer.business) >= 1000 ? false : true;
            }
        } else {
            // On a restored instance the back-out check is skipped and only the business value
            // decides simpleMode.
            simpleMode = getResources().getInteger(R.integer.business) < 1000;
        }
        initViews();
        initShipCard();
        initVoucherList();
        initProductTabs();
        requestAutoGet();
    }

    private void initViews(){

        toolbar = findViewById(R.id.toolbar);
        // mutate gives the toolbar its own copy of the background drawable, so setting alpha 0
        // leaves other views that share the drawable unchanged.
        toolbar.getBackground().mutate().setAlpha(0);

        headViewPager = findViewById(R.id.head_view_pager);

        levelNameText = findViewById(R.id.tv_level_benefit_level_name);
        feeText = findViewById(R.id.tv_level_benefit_level_fee);
        durationText = findViewById(R.id.tv_level_benefit_level_duration_time);
        backButton = findViewById(R.id.iv_back);
        buySmallText = findViewById(R.id.tv_level_benefit_level_buy_small);
        buyLargeText = findViewById(R.id.tv_level_benefit_level_buy_large);
        // The large buy text starts fully transparent, yet its click listener is still registered
        // below.
        buyLargeText.setAlpha(0.0f);
        scrollView = findViewById(R.id.scroll_view_level_benefit);
        scrollView.setSmartScrollChangedListener(new VerticalNestedScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom() {
                ToastUtils2.log("接口调用--->onScrollToBottom");
                if (productViewPager != null) {
                    // A sticky post keeps the last event for subscribers that register later; it
                    // carries the index of the product tab showing at that moment.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ScrollToBottomEvent(getProductTabIndex()));
                }
            }
        });

        backButton.setOnClickListener(this);
        buySmallText.setOnClickListener(this);
        buyLargeText.setOnClickListener(this);
    }

    /**
     * With the supplyChain flag the levels load at once; otherwise the auto-get request runs first
     * and the levels load after it finishes, whether it succeeded or failed.
     */
    private void requestAutoGet(){
        if (getResources().getBoolean(R.bool.supplyChain)){
            loadMemberLevels();
        }else {
            CommonRequests.getInstance().getAutoGet(new ResponseHandler.ResultCallback<AutoGet>() {
                @Override
                public void onSuccess(AutoGet autoGet) {
                    loadMemberLevels();
                }

                @Override
                public void onError(Throwable e) {
                    loadMemberLevels();
                }
            });
        }
    }

    private void loadMemberLevels(){
        CommonRequests.getInstance().getMemberLevelListAll(200, 0, "", new ResponseHandler.ResultCallback<MaxResponse<MemberLevel>>() {
            @Override
            public void onSuccess(MaxResponse<MemberLevel> memberLevelMaxResponse) {
                levels.clear();
                if (memberLevelMaxResponse != null) {
                    // Reset on every load so a reload after a purchase picks up whatever level id
                    // is stored by then.
                    currentLevelId = 0;
                    Object level = UserManager.getInstance().getUserField(self, "level", "id");
                    if (level instanceof Integer) {
                        currentLevelId = (int) level;//获取当前会员等级的id
                    }
                    int count = memberLevelMaxResponse.getCount();
                    List<MemberLevel> results = memberLevelMaxResponse.getResults();
                    levels.clear();
                    // 按前置等级关系把会员等级排成一条链，从没有前置等级的开始
                    for (int i = 0;i < count ; i ++){
                        // Only the first level with no predecessor becomes the chain start; this
                        // scan runs up to getCount(), so the count must not exceed the results
                        // size.
                        if (memberLevelMaxResponse.getResults().get(i).getBeforeMemberLevel() == 0){
                            levels.add(results.get(i));
                            break;
                        }
                    }
                    boolean isAdd = !levels.isEmpty();
                    // Each pass appends the level whose predecessor is the chain's last id, then
                    // restarts the scan; a pass that reaches the last index without a match ends
                    // it. Example: results C(id 3, before 2), A(id 1, before 0), B(id 2, before 1)
                    // give [A], then [A, B], then [A, B, C], and the next pass finds nothing.
                    // Levels outside the chain are dropped, and with no start level the loop never
                    // runs.
                    while (isAdd){
                        for (int z = 0; z < results.size(); z ++){
                            if (results.get(z).getBeforeMemberLevel() == levels.get(levels.size() - 1).getId()){
                                levels.add(results.get(z));
                                break;
                            }
                            // A match on the last index breaks before this check, so the loop
                            // keeps searching after it.
                            if (z == results.size() - 1){
                                isAdd = false;//未能找到下一个等级
                            }
                        }
                    }

                    // Points the pager at the user's own level and records its price; if that id
                    // is not in the chain, currentPosition keeps its earlier value and levelAmount
                    // is not updated.
                    for (int j = 0; j < levels.size(); j++) {
                        if (levels.get(j).getId() == currentLevelId) {//对比现在的会员等级id是否一致
                            currentPosition = j;
                            levelAmount = levels.get(currentPosition).getAmount();
                            break;
                        }
                    }
                    initLevelPager(levels);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(self, "未获取到会员等级");
                onBackPressed();
            }
        });
    }

    private void initLevelPager(List<MemberLevel> lists){
        MemberLevelPagerAdapter pagerAdapter = new MemberLevelPagerAdapter(self, lists, currentLevelId);
        headViewPager.setAdapter(pagerAdapter);
        // The card transformer is only applied when there is more than one page.
        if (lists.size() > 1){
            headViewPager.setPageTransformer(false,new CardPageTransformer());
        }
        headViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ToastUtils2.log("onPageSelected-->" + position);
                currentPosition = position;
                refreshLevelInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting the page the pager already shows, such as position 0, dispatches no
        // onPageSelected, so refreshLevelInfo is called directly afterwards.
        headViewPager.setCurrentItem(currentPosition);
        refreshLevelInfo();
    }

    public void refreshLevelInfo(){
        ToastUtils2.log("mCurrentLevelPosition");
        // Returns when the activity has been destroyed or the chain is empty, as levels.get would
        // otherwise fail.
        if (self == null || levels.isEmpty()) {
            return;
        }
        currentLevel = levels.get(currentPosition);
        // A negative expiry shows the fixed duration text; otherwise milliseconds become whole
        // days, e.g. 2592000000 / 86400000 = 30, followed by " / ".
        if (currentLevel.getExpireTime() < 0){
            durationText.setText(self.getResources().getString(R.string.activity_level_benefit_member_duration));
        }else {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(String.format(self.getResources().getString(R.string.time_days),currentLevel.getExpireTime()/(24*60*60*1000)).concat(" / "));
        }

        String feeString = self.getResources().getString(R.string.acc_activity_my_voucher_value);
        // Amount is divided by 100 for display: 9900 becomes 99.0 before formatPrice.
        feeString = String.format(feeString,(float)(currentLevel.getAmount())/100);
        feeString = PriceFormatter.formatPrice(self,feeString);
        feeText.setText(feeString);
        levelNameText.setText(currentLevel.getName());
        // With levelAmount 9900, a level priced 19900 shows the buttons, while 9900, 4900 or a
        // free level hides them.
        if (currentLevel.getAmount() > 0 && currentLevel.getAmount() > levelAmount){
            buySmallText.setVisibility(View.VISIBLE);
            buyLargeText.setVisibility(View.VISIBLE);
        }else {
            buySmallText.setVisibility(View.INVISIBLE);
            buyLargeText.setVisibility(View.INVISIBLE);
        }
        // Each selected level triggers three independent loads keyed on its id.
        loadVouchers(currentLevel.getId());
        refreshProductFragments(currentLevel.getId());
        loadCardImage(currentLevel.getMemberLevelInterestPicture());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back){
            onBackPressed();
        } else if (id == R.id.tv_level_benefit_level_buy_small || id == R.id.tv_level_benefit_level_buy_large){
            // Bounds check so a click before levels load, or after the chain shrinks, does
            // nothing.
            if (levels.size() > 0 && levels.size() > currentPosition){
                buyLevel(levels.get(currentPosition));
            }
        }
    }

    // 初始化会员卡图片
    private void initShipCard(){
        shipCardLayout = findViewById(R.id.layout_member_level_benefit_ship_card);

        cardImage = findViewById(R.id.iv_level_benefit_card);
        cardView = findViewById(R.id.layout_level_benefit_card_view);
    }

    // 初始化优惠券，水平滑动
    private void initVoucherList(){
        voucherLayout = (LinearLayoutCompat)findViewById(R.id.layout_level_benefit_voucher);
        if(!voucherInitialized){
            voucherRecycler = (HorizontalRecycleview)findViewById(R.id.rv_level_benefit_voucher);
            voucherRecycler.setLayoutManager(new LinearLayoutManager(self,LinearLayoutManager.HORIZONTAL,false));
            voucherRecycler.setOnLoadMoreListener(new OnLoadMoreListener() {// 加载更多，未实现
                @Override
                public void onLoadMore() {
                }
            });
            // The adapter holds the same vouchers list that loadVouchers refills, so that list
            // must be changed in place rather than replaced.
            voucherAdapter = new MemberVoucherAdapter(self,vouchers,simpleMode);
            voucherRecycler.setAdapter(voucherAdapter);
            voucherInitialized = true;
        }
    }

    public void loadVouchers(int levelId){
        CommonRequests.getInstance().getExclusiveVoucherByLevelId(0, 400, levelId, new ResponseHandler.ResultCallback<List<MemberVoucher>>() {
            @Override
            public void onSuccess(List<MemberVoucher> memberVouchers) {
                // Old vouchers are cleared before the new level's list is copied in.
                if(vouchers.size() > 0){
                    vouchers.clear();
                }
                if(memberVouchers != null){
                    vouchers.addAll(memberVouchers);
                    voucherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the list is emptied so vouchers from the previously selected level
                // are not left on screen.
                vouchers.clear();
                voucherAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadCardImage(String cardUrl){
        // An empty or null card URL hides the whole card section.
        if(!TextUtils.isEmpty(cardUrl)){
            shipCardLayout.setVisibility(View.VISIBLE);
            Glide.with(self).asBitmap().load(ImageUrlUtils.getImageUrl(self, cardUrl, -1, 0)).apply(ImageSlideViewerActivity2.requestOptions).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Scales the bitmap to the screen width minus 22dp and sizes the image height
                    // to match. Example: a 1080px screen at density 3 gives 1080 - 66 = 1014; a
                    // 750×400 bitmap gets scale 1.352 and height 540. A zero-width bitmap gives
                    // scale 0.
                    int wholeWidth = PriceFormatter.getScreenWidth(self) - PriceFormatter.dpToPx(self,22);
                    int bitmapHeight = resource.getHeight();
                    int bitmapWidth = resource.getWidth();
                    float scale = bitmapWidth != 0 ? (float)wholeWidth / (float)bitmapWidth: 0;
                    int affectedHeight = (int)((float)bitmapHeight * scale);
                    FrameLayout.LayoutParams layQut = (FrameLayout.LayoutParams) cardImage.getLayoutParams();
                    layQut.height = affectedHeight;

                    Matrix matrix = new Matrix();
                    matrix.setScale(scale,scale);
                    try{
                        Bitmap newbm = Bitmap.createBitmap(resource,0,0,bitmapWidth,bitmapHeight,matrix,true);
                        // The new height is applied only after createBitmap succeeds; a failure is
                        // logged and the previous image and size stay.
                        cardImage.setLayoutParams(layQut);
                        cardImage.setImageBitmap(newbm);
                    }catch (Exception e){
                        ToastUtils2.logError(e.getMessage());
                    }
                }
            });
        }else{
            shipCardLayout.setVisibility(View.GONE);
        }
    }

    private void initProductTabs(){
        productLayout = (LinearLayoutCompat)findViewById(R.id.layout_benefit_product);
        // Title order must match the fragment order below, index 0 then 1.
        tabTitles.add("特价商品");
        tabTitles.add("专属商品");

        tabLayout = (TabLayout)findViewById(R.id.tab_level_benefit_product);
        productViewPager = (WrapHeightViewPager)findViewById(R.id.vp_level_benefit_product);
        fragments.clear();
        // Fragments are created once here; refreshProductFragments and the page listener cast them
        // back to MemberProductFragment by index.
        fragments.add(MemberProductFragment.newInstance(0));
        fragments.add(MemberProductFragment.newInstance(1));
        productPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),fragments,tabTitles);
        productViewPager.setAdapter(productPagerAdapter);
        productViewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(productViewPager);
        productPagerAdapter.notifyDataSetChanged();

        // Custom views replace the default tab labels; createTabView styles tab 0 as selected
        // because the listener below only reacts to later changes.
        for (int i=0; i<tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null){
                tab.setCustomView(createTabView(i));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    setTabSelected(tab,true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    setTabSelected(tab,false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        productViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // productTabIndex is the index getProductTabIndex reports and the fragment
                // refreshProductFragments reloads.
                productTabIndex = position;
                ((MemberProductFragment) fragments.get(productTabIndex)).refresh();
                // Asks for a new layout pass after the page has been switched.
                productViewPager.requestLayout();
                ToastUtils2.log("mProductViewpager-->onPageSelected-->" + productTabIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View createTabView(int position){
        // Inflated with no parent since TabLayout attaches the view itself.
        View view = LayoutInflater.from(self).inflate(R.layout.mcommon_tab_text_item, null);
        TextView tabText = (TextView) view.findViewById(R.id.tv_tab_item);
        tabText.setText(tabTitles.get(position));
        if(position == 0){
            tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabText.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }

    /**
     * Selected tabs use bold #333333 and unselected ones normal #666666, the same style
     * createTabView gives tab 0 at start.
     */
    private void setTabSelected(TabLayout.Tab tab,boolean isSelected){
        if(isSelected){
            TextView tabText = (TextView)tab.getCustomView().findViewById(R.id.tv_tab_item);
            tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabText.setTextColor(Color.parseColor("#333333"));
            tabText.setText(tab.getText());
        }else {
            TextView tabText = (TextView)tab.getCustomView().findViewById(R.id.tv_tab_item);
            tabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabText.setTextColor(Color.parseColor("#666666"));
            tabText.setText(tab.getText());
        }
    }

    /**
     * Passes the level id to both fragments but refreshes only the visible one; the other reloads
     * when its page is selected.
     */
    public void refreshProductFragments(int levelId){
        for (int i=0; i<fragments.size(); i++){
            ((MemberProductFragment)fragments.get(i)).refreshLevel(levelId);
        }
        ((MemberProductFragment)fragments.get(productTabIndex)).refresh();// 当前项的刷新
    }

    private void refreshSessionToken(){
        String uid = UserManager.getInstance().getMemberId(self);
        // Without a stored member id there is no user to fetch.
        if(TextUtils.isEmpty(uid)){
            return;
        }
        CommonRequests.getInstance().getUser(uid, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    // The current stored session token is written into the fetched user record
                    // before saving, so the saved record keeps it; any exception is swallowed and
                    // sessionSaved stays as it was.
                    JSONObject userJson = new JSONObject(new String(responseBody.bytes()));//获取用户信息
                    userJson.put("sessionToken",UserManager.getInstance().getSessionToken(self));
                    sessionSaved = UserManager.getInstance().saveUser(self,userJson);
                }catch (Exception e){
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    //购买相关
    private void buyLevel(MemberLevel level){// 设置购买会员
        // A null level leaves currentLevel unchanged.
        if(level == null){
            return;
        }
        currentLevel = level;
        // Levels that allow balance payment open the choice dialog; others order straight away
        // with payType 0, the full amount paid by a third party.
        if(currentLevel.isSupportBalancePay()){
            showBuyTypeDialog();
        }else {
            createOrder(0);
        }
    }

    private void showBuyTypeDialog(){
        // Reset so a choice from an earlier dialog does not carry over.
        selectedPayType = -1;
        buyTypeDialog = new BottomSheetDialog(self);
        View viewLevelBuyType = View.inflate(this, R.layout.mcommon_view_level_buy_type, null);//显示下方余额弹窗
        TextView moneyText = (TextView)viewLevelBuyType.findViewById(R.id.tv_money);
        RelativeLayout balancePayLayout = (RelativeLayout)viewLevelBuyType.findViewById(R.id.rl_balance_pay);
        integralPayLayout = (RelativeLayout)viewLevelBuyType.findViewById(R.id.rl_integral_pay);
        integralPayLayout.setVisibility(View.GONE);// 隐藏积分支付
        RelativeLayout thirdPayLayout = (RelativeLayout)viewLevelBuyType.findViewById(R.id.rl_third_pay);
        TextView balanceText = (TextView)viewLevelBuyType.findViewById(R.id.tv_balance);
        integralText = (TextView)viewLevelBuyType.findViewById(R.id.tv_integral);
        confirmButton = (Button)viewLevelBuyType.findViewById(R.id.btn_confirm_pay);
        balanceCheck = (ImageView)viewLevelBuyType.findViewById(R.id.iv_balance);
        integralCheck = (ImageView)viewLevelBuyType.findViewById(R.id.iv_integral);
        balanceCheck.setImageResource(R.mipmap.ic_pay_normal);
        integralCheck.setImageResource(R.mipmap.ic_pay_normal);

        String moneyString = getString(R.string.acc_activity_my_voucher_value);
        moneyString = String.format(moneyString,(float)(currentLevel.getAmount())/100);
        moneyText.setText(PriceFormatter.formatPrice(self,moneyString));// 设置余额付款布局的金额。
        // Both pay icons start greyed; only the balance one can become tinted below.
        setPayIconChecked(balanceCheck,false);
        setPayIconChecked(integralCheck,false);

        // The third-party row and confirm button always get the listener; the balance row gets it
        // only when the balance covers the price.
        thirdPayLayout.setOnClickListener(payTypeClickListener);
        confirmButton.setOnClickListener(payTypeClickListener);
        balanceEnabled = false;
        integralEnabled = false;

        JSONObject userInfo = UserManager.getInstance().getUserJson(self);
        if(userInfo != null){
            try {
                balance = userInfo.getLong("balance");
                integral = userInfo.getLong("integral");
                // Example: amount 9900 with balance 10000 enables the balance row and confirm;
                // balance 5000 greys the text and disables confirm. The tint does not select
                // balance: selectedPayType stays -1 until the row is tapped, so confirm first
                // shows a prompt.
                if(balance > 0 && balance >= currentLevel.getAmount()){
                    balancePayLayout.setOnClickListener(payTypeClickListener);
                    setPayIconChecked(balanceCheck,true);
                    balanceEnabled = true;
                    confirmButton.setEnabled(true);
                }else {
                    balanceText.setText(getString(R.string.cashier_balance_less));
                    balanceText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    confirmButton.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        buyTypeDialog.setContentView(viewLevelBuyType);
        buyTypeDialog.show();
    }

    /**
     * Always starts from the normal pay icon; mutate lets the tint affect only this copy, major
     * colour when enabled and the disabled text colour otherwise.
     */
    private void setPayIconChecked(ImageView imageView,boolean enable){
        Drawable checked = getResources().getDrawable(R.mipmap.ic_pay_normal).mutate();
        if(enable){
            checked.setColorFilter(getResources().getColor(R.color.r_color_major), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else {
            checked.setColorFilter(getResources().getColor(R.color.unable_text_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        imageView.setImageDrawable(checked);
    }

    //支付模块
    private void createOrder(int payType){
        // payType 0 puts the full amount on the third party, 1 puts it all on balance; any other
        // value sends neither split field. payPrice and totalPrice are both the full amount.
        showProgressDialog();
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("levelId", currentLevel.getId());
            requestObj.put("memberId", UserManager.getInstance().getMemberId(self));
            requestObj.put("payPrice",currentLevel.getAmount());
            requestObj.put("totalPrice",currentLevel.getAmount());
            if(payType == 0){
                requestObj.put("balanceFee", 0);
                requestObj.put("thirdPartPrice", currentLevel.getAmount());
            }else if(payType == 1){
                requestObj.put("balanceFee", currentLevel.getAmount());
                requestObj.put("thirdPartPrice", 0);
            }
        } catch (JSONException e) {
            // A JSON error is printed and the request still goes out with the fields added so far.
            e.printStackTrace();
        }

        CommonRequests.getInstance().createMemberLevelBuyOrder(requestObj.toString(), new ResponseHandler.ResultCallback<MemberLevelBuy>() {
            @Override
            public void onSuccess(MemberLevelBuy memberLevelBuy) {
                // For third-party orders a missing id or bill number fails; a positive payPrice
                // opens PayActivity under request code 18, which onActivityResult matches; a
                // payPrice of 0 or less means nothing is left to pay, so success shows directly.
                if(payType == 0){
                    if(memberLevelBuy == null || TextUtils.isEmpty(memberLevelBuy.getId()) || TextUtils.isEmpty(memberLevelBuy.getBillNum())){
                        ToastUtils2.showToast(self, R.string.text_buy_fail);
                    }else if(memberLevelBuy.getPayPrice() > 0){
                        Intent intent = new Intent(self, PayActivity.class);
                        intent.putExtra("orderId", memberLevelBuy.getId());
                        intent.putExtra("objectId", memberLevelBuy.getId());
                        intent.putExtra("bilNum", memberLevelBuy.getBillNum());
                        intent.putExtra("order_price", memberLevelBuy.getPayPrice());
                        intent.putExtra("payType", 18);
                        intent.putExtra("order_subject", currentLevel.getName());
                        startActivityForResult(intent, 18);
                    }else {
                        startActivity(new Intent(self, PaySuccessActivity.class));
                        refreshSessionToken();
                        // The user refetch and the level reload run as separate requests, so the
                        // reload may read the stored level before saveUser has written the new
                        // one.
                        requestAutoGet();
                    }
                }else {
                    // Balance orders need no further payment step, so success shows as soon as the
                    // order is created.
                    startActivity(new Intent(self, PaySuccessActivity.class));
                    refreshSessionToken();
                    requestAutoGet();
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog();
                if(checkNetworkAndNotify(true)){
                    ToastUtils2.showError(self, throwable);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 18 from createOrder counts; a cancelled payment
        // changes nothing.
        if(requestCode == 18 && resultCode == Activity.RESULT_OK){
            startActivity(new Intent(this, PaySuccessActivity.class));
            returnedFromPay = true;
            // A second user refetch runs after 3000 ms, but only if the immediate one below has
            // not saved the user by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!sessionSaved){
                        refreshSessionToken();
                    }
                }
            },3000);
            refreshSessionToken();
            requestAutoGet();
        }
    }

    /**
     * Tapping the balance or integral row records the choice and highlights it; the third-party
     * row orders at once; confirm orders with the recorded choice.
     */
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh mutated copy per click keeps the highlight tint off the shared icon.
            Drawable checkedIcon = getResources().getDrawable(R.mipmap.ic_pay_selected).mutate();
            checkedIcon.setColorFilter(getResources().getColor(R.color.text_color_high_light), android.graphics.PorterDuff.Mode.SRC_ATOP);
            int id = v.getId();
            if (id == R.id.rl_balance_pay) {
                balanceCheck.setImageDrawable(checkedIcon);
                selectedPayType = 1;
            } else if(id == R.id.rl_integral_pay){
                integralCheck.setImageDrawable(checkedIcon);
                selectedPayType = 2;
            } else if (id == R.id.rl_third_pay) {
                // Third-party payment skips the confirm button and closes the dialog before
                // ordering.
                buyTypeDialog.dismiss();
                createOrder(0);
            } else if (id == R.id.btn_confirm_pay) {
                // Confirm without a recorded choice only prompts and keeps the dialog open.
                if (selectedPayType == -1) {
                    ToastUtils2.showToast(self, getString(R.string.activity_order_confirm_no_pay_chose));
                } else {
                    buyTypeDialog.dismiss();
                    if (selectedPayType == 1) {
                        createOrder(1);
                    } else if(selectedPayType == 2){

                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // self is cleared before super.onDestroy, so requests that finish later pass through its
        // null checks instead of updating views.
        if(self != null){
            self = null;
        }
        super.onDestroy();
    }
}
