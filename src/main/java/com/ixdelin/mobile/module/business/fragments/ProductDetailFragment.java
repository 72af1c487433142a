/*
 * Shows one product and runs its buy flow. The product comes from the hosting
 * ProductDetailActivity when it already holds one, and otherwise from a request by id. It is bound
 * into price, flash-sale, presale, wholesale, member-level, group-buy, shop, delivery and
 * promotion views. The spec and count dialogs write shared state (quantity, attrList,
 * attrContentList, attrIds, selectedAttrs). canBuy, buildProductData and updatePriceAndStock read
 * that state to check limits and to build the ProductData sent to the cart, OrderConfirmActivity
 * or PreSellOrderConfirmActivity. resolveSelectedSpecIds recomputes selectedAttrs from attrList,
 * so it must run before selectedAttrs is read. The fragment is registered with EventBus between
 * onStart and onStop, so a sticky login event triggers a product reload.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import cn.iwgang.countdownview.CountdownView;
import com.ixdelin.mobile.module.business.adapters.AttrValueAdapter;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.adapters.ServiceTermsAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter2;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppInitializer;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.List;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.HtmlFormatter;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.widget.ServiceInfoView;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.MemberPriceUtil;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.TimeFormatter;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.text.SpannableString;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.models.ProductCustomField;
import java.math.BigDecimal;
import java.util.Map;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialog;
import com.ixdelin.mobile.module.business.activities.GroupPurchaseDetailActivity;
import com.ixdelin.mobile.module.business.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.Button;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import android.graphics.Typeface;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.business.widget.FlowLayout;
import com.ixdelin.mobile.module.common.models.ProductAttrValue;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.util.LogUtils;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressSelectListener;
import java.io.IOException;
import org.json.JSONException;
import android.database.sqlite.SQLiteDatabase;
import com.ixdelin.mobile.module.business.adapters.AddressAdapter;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.AddressFormatUtil;
import com.ixdelin.mobile.module.common.utils.AddressPrefUtil;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.widget.wheel.model.District;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelDistrict;
import com.ixdelin.mobile.module.common.widget.wheel.model.WheelRegion;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Product detail
 * Product detail page. Views are bound once per onCreateView, and the product, voucher and address
 * data are requested only after every view field is set.
 * Texts are built by concatenation here, so the localisation lint check is suppressed for the
 * whole class.
 * Text is built by concatenation and format calls, so the lint warning is suppressed for the whole
 * class.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds a title, content, extra text and an integer type, all set once through the
     * constructor. Note that the constructor takes extra as its third argument although the field
     * is declared first.
     */
    public static class InfoItem {
        private String extra;
        private String title;
        private String content;
        private int type;

        public InfoItem(String title, String content, String extra, int type) {
            this.extra = extra;
            this.title = title;
            this.content = content;
            this.type = type;
        }

        public String getExtra() {
            return extra;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Parallel to attrList and attrIds, one slot per custom attribute. Each slot holds
     * "attributeName:value" for a chosen value, or an empty string after the value is deselected
     * in addAttrRow. buildProductData joins these slots into the attribute content sent with the
     * order.
     */
    private ArrayList<String> attrContentList;
    /**
     * For each attribute row, the child index of the chosen value view in its FlowLayout, or -1
     * when nothing is chosen. bindProduct seeds every slot with 0, and addAttrRow uses these slots
     * to restore the highlight when the dialog is rebuilt.
     */
    private ArrayList<Integer> attrIds;

    /**
     * Count the user intends to buy. It starts at 1 in initViews and is reset to minBuyNumber when
     * a product is bound. The dialogs then change it in steps of addNumber, and updateCount
     * accepts a value only when it equals minBuyNumber plus a whole number of steps.
     */
    private int quantity;
    // attr for selected product
    private ProductAttrs selectedAttrs;
    private ImageView coverImage;
    private ImageView cartIcon;
    private TextView memberPriceText;
    private TextView productNameText;
    private TextView productCostText;
    private TextView productNoText;
    private TextView attrTipView, countLabel;
    private TextView addressText;
    private TextView freightView;
    /**
     * Step size for the plus and minus buttons. It is clamped to at least 1 when the product is
     * bound, so the modulo test in updateCount has a non-zero divisor.
     */
    private int addNumber;

    /**
     * Id of the address last passed to applyAddress. It is forwarded to both order-confirm screens
     * and handed to AddressAdapter so the list can mark the current choice.
     */
    private String passedAddressId;

    //商品属性
    private TextView saleCountText, bottomStockView;

    private TextView addressLabel;
    private TextView deliverHint;
    private RelativeLayout addressLayout;
    private RelativeLayout deliverFeeLayout;
    private RelativeLayout voucherLayout;

    /**
     * Shared with voucherAdapter from the moment the adapter is created. fetchVouchers refills
     * this same list with clear and addAll, so the adapter sees new data after
     * notifyDataSetChanged without being rebuilt.
     */
    private List<Voucher> vouchers;

    private VoucherAdapter2 voucherAdapter;

    private ArrayList<String> imageUrls;
    private ArrayList<String> imageTexts;
    private LinearLayout serialLayout;

    private Activity activity;

    /**
     * Read only by showSpecDialog. When true, buying first checks the wholesale minimum count, the
     * dialog shows the wholesale tiers, and adding a multi-spec item to the cart keeps the dialog
     * open.
     */
    private boolean favorite;
    private ImageButton favorButton;
    /**
     * Favourite record id. addFavor takes it from the add response and checkFavorStatus takes it
     * from the first existing favourite. removeFavor sends it to deleteFavor.
     */
    private String favorId;

    private View groupRuleLayout, groupRuleAction;

    //拼团
    private TextView groupRuleContent;

    //服务标志
    private TextView checkInfoText;

    //价格信息
    private TextView price, thirdTierPriceText, thirdTierCountText, firstTierPriceText, firstTierCountText, secondTierPriceText
            , secondTierCountText, minBuyText, originPrice, customField1, customField2, customField3;
    private int currentStock;
    private int minBuyNum;
    private LinearLayout labelContainer;
    private TextView earningText;


    private RelativeLayout promotionLayout;
    private LinearLayout activeContainer;

    /**
     * Promotions returned by fetchPromotions. It stays null until a non-empty response arrives.
     * buildPromotionItems iterates it, and both onClick and buildProductData read the special
     * offer id of its first element.
     */
    private List<Promotion> promotions;

    private WebView webView;
    /**
     * HTML body passed in the arguments. onCreate replaces a blank value with the empty string
     * resource, and initWebView wraps it in the com_web_mobile_adapter template when no cached
     * HTML is available.
     */
    private String content;

    /**
     * Read from the "simpleDetail" argument. HtmlFormatter.toHtml turns it into HTML, and a
     * non-empty result is loaded instead of the content template.
     */
    private String cacheKey;
    private ProgressBar webLoadingBar;
    private View presellInfoLayout;
    /**
     * Recomputed by each bindProduct call as true only while the presale promotion (type 7) is
     * switched on and its end time is still ahead. Price, voucher and dialog code switch to
     * presale prices and deposit handling on this flag.
     */
    private boolean isPresell = false;
    private View preSellLayout;
    private RelativeLayout panicLayout;
    private TextView panicPrice;
    private TextView originalPriceView;
    private TextView countdownHintView;
    private CountdownView countdownView;
    private TextView panicLeftCount;
    private View leftLayout;
    private boolean isRequestAttr;
    /**
     * Current user's member level. When missing, it is rebuilt from the stored level id in
     * onResume or fetchProductData, holding only that id. canBuy checks it against the product's
     * allowed levels.
     */
    private Level level;
    /**
     * Both come from the arguments. A non-zero groupId opens a buy dialog as soon as the product
     * is bound. A positive groupId also makes the dialogs use groupPrice and finish the activity
     * when dismissed.
     */
    private int groupId, groupPrice;

    private boolean attrChanged = false; // The attr selected by the user changes
    private LinearLayout groupBuyContainer;
    private TextView groupNoticeText;
    /**
     * Set by bindProduct when the product has at least one custom attribute combination.
     * onActionClick then opens the spec dialog for every action, and updatePriceText hands pricing
     * to updatePriceAndStock.
     */
    private boolean hasCustomAttrs;
    private View shopInfoArea;
    private ImageView mallLogoView;
    private TextView mallNameView;
    private TextView mallTypeView;
    private TextView mallTagView;
    private RatingBar mallRatingBar;
    private TextView mallRateView;
    private View shopEnter;
    private View mallServiceView;
    private TextView deliverFee;
    /**
     * hideSinglePrice is true while a group buy (promotion type 1 or 2) is running. It enables
     * group rules, the favourite button and two-button spec dialogs for type 1. showMemberPrice
     * comes from the showMemberPrice boolean resource.
     */
    private boolean hideSinglePrice, showMemberPrice;  //会员价格

    //view pager
    private ViewPager viewPager;
    private TextView bottomCollectLabel;


    private TextView bottomStatusLabel;
    private FragmentWebChromeClient configHelper;
    /**
     * Price ratio of the member level chosen in showMemberLevel, used on a scale of 10000. For
     * example, updatePriceAndStock turns a price of 2000 with a ratio of 8500 into 2000 * 8500 /
     * 10000 = 1700.
     */
    private Number memberDiscount;
    /**
     * 拼团活动相关信息
     */
    private GroupRule groupRule;
    private View wholesaleLayout;
    private View firstTierLayout, secondTierLayout, thirdTierLayout;
    private TextView wholesaleHintText;
    /**
     * Written by getSelectedSummary: true while any attribute is still "noSelected", false once
     * every attribute has a value. updateSelectionText uses it to pick between the "choose" and
     * "chosen" hint texts.
     */
    private boolean isPreSellMode;
    /**
     * Saved addresses from loadAddresses. When it is null or empty, showAddressPicker skips the
     * list and opens the region picker directly.
     */
    private List<Address> addresses;
    private String addressId;
    private TextView originPriceView;
    private TextView depositTipView;
    private TextView depositPriceView;
    private TextView preSellOriginalPrice;
    private TextView preSellCountdownLabel;
    private CountdownView preSellCountdown;
    private TextView preSellRule;
    private TextView fullPaymentTipView;
    private TextView memberLevelNameText, memberPrice, memberBuyText;
    private TextView memberBenefits;

    private ConstraintLayout memberFeeLayout, memberBuyLayout;

    /**
     * True only while the spec dialog was last opened with type 2. updatePriceAndStock then shows
     * the group price in the dialog instead of the member price.
     */
    private boolean buyNowMode;
    private LinearLayout deliverArriveTimeLayout;
    private TextView deliverArriveTime;

    private View bottomBarView;
    private View cartBarView;
    private View buyBarView;
    private View pageBottomView;
    private TextView bottomPriceLabel;
    private TextView bottomBuyLabel;
    private TextView bottomCartLabel;
    private TextView bottomShareLabel;

    private NumberIndicator imageIndicator;
    private TextView title;
    private ExpandableTextView descriptionText;
    private TextView deductionView;
    private ProgressBar loadingView;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    private TagView tagView;

    private RelativeLayout container;

    private LinearLayout attrLayout;

    private View contentView;

    private AttrValueAdapter attrAdapter;
    /**
     * Product id read from the "product_id" argument. Every id-based request here uses it:
     * product, comments, vouchers, favourites and promotions.
     */
    private String selectedSpec;  //选中的规格

    // current product
    private Product product;
    private TextView productLabel;
    private TextView attrSelectedView;

    private RelativeLayout customAttrLayout;
    private ArrayList<String> attrList;
    /**
     * Data list handed to CommentAdapter in initViews. The latest-comments callback appends to
     * this same instance.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Replaced by the Gson parse of the product's custom service JSON in bindProduct.
     * showTermsDialog hands the whole list to ServiceTermsAdapter, even though the page shows at
     * most three rows.
     */
    private List<TermsInfo> terms = new ArrayList<TermsInfo>();
    /**
     * Taken from the supplyChain boolean resource. When true, the shop info block and the
     * consume-check text are hidden.
     */
    private boolean hideCheckInfo = false;
    private boolean isRequestTerms = false;
    /**
     * Filled in place by the member-level callback (clear then addAll) and read by
     * showMemberLevel. The list instance itself is never reassigned here.
     * Declared volatile so that a reassignment of the list is visible across threads. Calls on the
     * list itself get no extra synchronisation from this.
     */
    private volatile ArrayList<MemberLevel> memberLevels = new ArrayList<>();

    /**
     * Packs the values under the keys onCreate reads back. The spec goes under "product_id" and
     * the cache key under "simpleDetail", so callers must use this factory for the fragment to
     * find its arguments.
     */
    public static ProductDetailFragment newInstance(String spec, int groupId, int groupPrice, String contentUrl, String cacheKey) {
        ProductDetailFragment fragment = new ProductDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("product_id", spec);
        bundle.putInt("groupId", groupId);
        bundle.putInt("groupPrice", groupPrice);
        bundle.putString("content", contentUrl);
        bundle.putString("simpleDetail", cacheKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no arguments are set, every field keeps its default: selectedSpec and content null,
        // groupId and groupPrice 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedSpec = bundle.getString("product_id");
            groupId = bundle.getInt("groupId");
            groupPrice = bundle.getInt("groupPrice");
            content = bundle.getString("content");
            cacheKey = bundle.getString("simpleDetail");

            // A null or whitespace-only body becomes the empty string resource, so the
            // String.format in initWebView always receives text.
            if (content == null || content.trim().isEmpty())
                content = getString(R.string.empty);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager
        // attaches it. initViews then binds the views and starts the requests, so every new view
        // triggers fresh requests.
        View view = inflater.inflate(R.layout.mbusiness_fragment_product_info_detail, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Called once per created view. It resets the per-view flags, binds every view field, and
        // only then starts the product, voucher and address requests, whose callbacks write into
        // those fields.
        activity = getActivity();
        AppInitializer.init();
        isRequestAttr = false;
        attrChanged = false;
        hideCheckInfo = activity.getResources().getBoolean(R.bool.supplyChain);
        isPresell = false;
        // The lists are created only when attrList is still null, which is the first view
        // creation. When the view is recreated, quantity, vouchers and voucherAdapter carry over
        // from the previous view.
        if (attrList == null) {
            attrList = new ArrayList<>();
            attrContentList = new ArrayList<>();
            attrIds = new ArrayList<>();
            imageUrls = new ArrayList<>();
            imageTexts = new ArrayList<>();
            quantity = 1;
            vouchers = new ArrayList<>();
            voucherAdapter = new VoucherAdapter2(vouchers);
        }

        view.findViewById(R.id.pic_layout).setVisibility(View.VISIBLE);
        presellInfoLayout = view.findViewById(R.id.price_layout);
        presellInfoLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The banner pager fills the width and takes its height from
        // PriceFormatter.getBannerHeight, replacing any layout params from the XML.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PriceFormatter.getBannerHeight(activity));
        viewPager.setLayoutParams(params);
        imageIndicator = (NumberIndicator) view.findViewById(R.id.indicator);
        title = (TextView) view.findViewById(R.id.title);
        descriptionText = (ExpandableTextView) view.findViewById(R.id.intro);

        deductionView = (TextView) view.findViewById(R.id.product_privilege_custom);
        earningText = (TextView) view.findViewById(R.id.earning);
        earningText.setVisibility(View.GONE);

        price = (TextView) view.findViewById(R.id.price);
        checkInfoText = (TextView) view.findViewById(R.id.product_check_info);
        checkInfoText.setVisibility(View.GONE);
        customField1 = (TextView) view.findViewById(R.id.product_custom_field1);
        customField2 = (TextView) view.findViewById(R.id.product_custom_field2);
        customField3 = (TextView) view.findViewById(R.id.product_custom_field3);
        customField1.setVisibility(View.GONE);
        customField2.setVisibility(View.GONE);
        customField3.setVisibility(View.GONE);

        minBuyText = (TextView) view.findViewById(R.id.product_mini_buy);
        minBuyText.setVisibility(View.GONE);
        originPrice = (TextView) view.findViewById(R.id.originPrice);
        saleCountText = (TextView) view.findViewById(R.id.sell_count);
        contentView = view.findViewById(R.id.real_content);
        loadingView = (ProgressBar) view.findViewById(R.id.progressbar);
        bottomStockView = (TextView) view.findViewById(R.id.stock);
        productLabel = (TextView) view.findViewById(R.id.product_label);
        serialLayout = (LinearLayout) view.findViewById(R.id.serial_layout);
        serialLayout.setOnClickListener(this);

        // OR-ing the strike-through flag keeps the flags already set on the view's Paint.
        originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        addPageChangeListener();

        container = (RelativeLayout) view.findViewById(R.id.terms_layout);
        container.setOnClickListener(this);
        attrLayout = (LinearLayout) view.findViewById(R.id.terms_info_list);
        customAttrLayout = (RelativeLayout) view.findViewById(R.id.propery_chose);
        customAttrLayout.setOnClickListener(this);
        attrSelectedView = (TextView) view.findViewById(R.id.attr_title);
        attrTipView = (TextView) view.findViewById(R.id.attr_title_label);

        //comments
        commentRecycler = (RecyclerView) view.findViewById(R.id.product_comment_recyclerview);
        commentRecycler.setNestedScrollingEnabled(false);
        // The comments section appears only when the integer resource equals 1. Otherwise the
        // recycler is hidden and no comment request is sent.
        boolean isShowComment = activity.getResources().getInteger(R.integer.business_product_is_show_comment) == 1;
        if (isShowComment) {
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            commentRecycler.setLayoutManager(layoutManager);
            // The adapter gets the comments list before the request starts, so the success
            // callback's addAll writes straight into the adapter's data.
            commentAdapter = new CommentAdapter(comments, selectedSpec, 0, activity);
            commentRecycler.setAdapter(commentAdapter);
            BusinessApi.getInstance().getLatestComments(selectedSpec,
                    new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
                        @Override
                        public void onSuccess(MaxResponse<Comment> response) {
                            // Only a non-null, non-empty result is appended. The total count from
                            // the response goes to the adapter separately from the page of
                            // results.
                            if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                                comments.addAll(response.getResults());
                                commentAdapter.setTotalCount(response.getCount());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the adapter is refreshed with whatever the list already
                            // holds, which is empty on a first load.
                            commentAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            commentRecycler.setVisibility(View.GONE);
        }

        tagView = (TagView) view.findViewById(R.id.tagview_layout);

        addressLayout = (RelativeLayout) view.findViewById(R.id.address_chose);
        deliverFeeLayout = (RelativeLayout) view.findViewById(R.id.deliver_fee_layout);
        deliverHint = (TextView) view.findViewById(R.id.deliver_hint);
        deliverHint.setVisibility(View.GONE);
        addressLayout.setOnClickListener(this);
        addressText = (TextView) view.findViewById(R.id.address);
        addressLabel = (TextView) view.findViewById(R.id.address_label);
        freightView = (TextView) view.findViewById(R.id.deliver_money);
        deliverFee = (TextView) view.findViewById(R.id.deliver_fee);
        deliverFee.setVisibility(View.GONE);

        voucherLayout = (RelativeLayout) view.findViewById(R.id.product_voucher_layout);
        voucherLayout.setOnClickListener(this);
        voucherLayout.setVisibility(View.GONE);

        promotionLayout = (RelativeLayout) view.findViewById(R.id.promotion_layout);
        activeContainer = (LinearLayout) view.findViewById(R.id.active_container);
        promotionLayout.setOnClickListener(this);
        promotionLayout.setVisibility(View.GONE);
        panicLayout = (RelativeLayout) view.findViewById(R.id.panic_layout);
        panicPrice = (TextView) view.findViewById(R.id.panic_price);
        originalPriceView = (TextView) view.findViewById(R.id.panic_original_price);
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        countdownHintView = (TextView) view.findViewById(R.id.panic_countdown_label);
        countdownView = (CountdownView) view.findViewById(R.id.panic_countdown);
        panicLeftCount = (TextView) view.findViewById(R.id.panic_left_count);
        leftLayout = view.findViewById(R.id.left_layout);
        panicLayout.setVisibility(View.GONE);
        groupBuyContainer = (LinearLayout) view.findViewById(R.id.product_group);
        groupNoticeText = (TextView) view.findViewById(R.id.product_group_notice);
        groupBuyContainer.setVisibility(View.GONE);
        // The spinner stays visible and the content hidden until a product is bound by
        // fetchProductData.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        shopInfoArea = view.findViewById(R.id.buiness_shop_info_area);
        mallLogoView = (ImageView) view.findViewById(R.id.business_shop_image);
        mallNameView = (TextView) view.findViewById(R.id.business_shop_name);
        mallTypeView = (TextView) view.findViewById(R.id.business_shop_type);
        mallTagView = (TextView) view.findViewById(R.id.business_shop_tag);
        mallRatingBar = (RatingBar) view.findViewById(R.id.business_shop_scope);
        mallRateView = (TextView) view.findViewById(R.id.business_shop_scope_txt);
        shopEnter = view.findViewById(R.id.business_shop_enter);
        mallServiceView = view.findViewById(R.id.business_shop_contact);

        // Supply-chain builds hide the shop info block; other builds show it.
        if (hideCheckInfo) {
            shopInfoArea.setVisibility(View.GONE);
        } else {
            shopInfoArea.setVisibility(View.VISIBLE);
        }
        favorButton = (ImageButton) view.findViewById(R.id.favor_btn);
        favorButton.setOnClickListener(this);

        groupRuleLayout = view.findViewById(R.id.product_group_rule);
        groupRuleLayout.setVisibility(View.GONE);
        groupRuleContent = (TextView) view.findViewById(R.id.product_group_rule_content);
        groupRuleAction = view.findViewById(R.id.product_group_rule_action);

        preSellLayout = view.findViewById(R.id.pre_sell_layout);
        originPriceView = (TextView) view.findViewById(R.id.pre_sell_price);

        depositTipView = (TextView) view.findViewById(R.id.pre_sell_price_label);
        depositPriceView = (TextView) view.findViewById(R.id.pre_sell_reserve_price);

        preSellOriginalPrice = (TextView) view.findViewById(R.id.pre_sell_original_price);
        // The flags are copied from originalPriceView, which already carries strike-through, so
        // the presale original price is struck through as well.
        preSellOriginalPrice.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        preSellCountdownLabel = (TextView) view.findViewById(R.id.pre_sell_countdown_label);
        preSellCountdown = (CountdownView) view.findViewById(R.id.pre_sell_countdown);
        preSellRule = (TextView) view.findViewById(R.id.pre_sell_rule);
        // Opens the mall's presale rules. It does nothing until a product has been bound, because
        // the rules request needs the product's mall id.
        preSellRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (product == null) return;
                CommonRequests.getInstance().getMallPresellLaw(product.getMallObjectId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // The whole response body is read as a JSON object and its "content"
                            // field is shown in WebViewActivity. An IO error, bad JSON or a
                            // missing field lands in the catch and shows the empty-string toast.
                            String content = new JSONObject(new String(result.bytes())).getString("content");
                            Intent ruleActivity = new Intent(activity, WebViewActivity.class);
                            ruleActivity.putExtra("intent_key_title", activity.getString(R.string.pro_activity_detail_group_rule_action));
                            ruleActivity.putExtra("intent_key_content", content);
                            activity.startActivity(ruleActivity);
                        } catch (Exception e) {
                            ToastUtils2.show(activity, R.string.empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.show(activity, e);
                    }
                });
            }
        });

        fullPaymentTipView = (TextView) view.findViewById(R.id.pre_sell_all);

        memberFeeLayout = (ConstraintLayout) view.findViewById(R.id.layout_fragment_product_detail_member_level_fee);
        memberPrice = (TextView) view.findViewById(R.id.tv_fragment_product_detail_member_price);
        memberLevelNameText = (TextView) view.findViewById(R.id.tv_fragment_product_detail_member_level);
        memberBuyLayout = (ConstraintLayout) view.findViewById(R.id.layout_fragment_product_detail_member_level_buy);
        memberBenefits = (TextView) view.findViewById(R.id.tv_fragment_product_detail_member_level_benefits);
        memberBuyText = (TextView) view.findViewById(R.id.tv_fragment_product_detail_member_level_buy);
        memberBuyLayout.setOnClickListener(this);

        deliverArriveTimeLayout = (LinearLayout) view.findViewById(R.id.layout_deliver_arrive_time);
        deliverArriveTime = (TextView) view.findViewById(R.id.tv_deliver_arrive_time);
        deliverFeeView = (TextView) view.findViewById(R.id.deliver_fee_text);
        deliverTimeText = (TextView) view.findViewById(R.id.deliver_time_text);
        freightTextView = (TextView) view.findViewById(R.id.freight_text);
        distributionText = (TextView) view.findViewById(R.id.distribution_text);
        postText = (TextView) view.findViewById(R.id.post_text);

        // Both helpers run before fetchProductData. When the host already holds a product,
        // bindProduct runs synchronously inside fetchProductData and writes into wholesale and web
        // views that must already exist.
        initWholesaleViews(view);
        initWebView(view);

        fetchProductData(selectedSpec);

        // The product may not be bound yet at this point. isPresell was just reset to false, so
        // fetchVouchers' presale check stops before it reads the product.
        fetchVouchers();

        // Addresses load in parallel with the product. Their callbacks pass an address to
        // applyAddress, which fills the delivery-time and freight views.
        loadAddresses();
    }
    private String productId;

    private TextView priceText;
    private ProgressBar loadingBar;
    private int minBuyNumber;

    /**
     * Holds one attribute row. The constructor takes key, content, title and count in that order,
     * which differs from the field order. getName2 returns the title, getCode the key and getCount2
     * the count.
     * A plain holder for one attribute entry. The constructor takes code, content, name and count
     * in that order, which differs from the field order.
     */
    public static class AttrItem {
        private String title;//字符串名
        private String key;
        private String content;
        private int count;

        /**
         * Arguments land in differently named fields: name1 goes to key (read by getCode), name2
         * to content (read by getContent), limitText to title (read by getName2), and count holds
         * the promotion type that buildPromotionItems passes in.
         * Arguments are stored as given, with no checks for null or range.
         */
        public AttrItem(String name1, String name2, String limitText, int count) {
            this.title = limitText;
            this.key = name1;
            this.content = name2;
            this.count = count;
        }

        /**
         * Returns the title field, the same value as getName2 and getTitle.
         */
        public String getName() {
            return title;
        }

        public String getName2() {
            return title;
        }

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getKey() {
            return key;
        }

        public String getContent() {
            return content;
        }

        public int getCount() {
            return count;
        }

        public int getCount2() {
            return count;
        }
    }

    private void initWholesaleViews(View view) {
        // Wholesale views of the page. The whole block stays GONE until showWholesalePrices fills
        // it.
        wholesaleLayout = view.findViewById(R.id.rl_wholesale_price);
        firstTierLayout = view.findViewById(R.id.ll_wholesale1);
        secondTierLayout = view.findViewById(R.id.ll_wholesale2);
        thirdTierLayout = view.findViewById(R.id.ll_wholesale3);

        firstTierPriceText = (TextView) view.findViewById(R.id.tv_wholesale_price1);
        firstTierCountText = (TextView) view.findViewById(R.id.tv_wholesale_limit1);
        secondTierPriceText = (TextView) view.findViewById(R.id.tv_wholesale_price2);
        secondTierCountText = (TextView) view.findViewById(R.id.tv_wholesale_limit2);
        thirdTierPriceText = (TextView) view.findViewById(R.id.tv_wholesale_price3);
        thirdTierCountText = (TextView) view.findViewById(R.id.tv_wholesale_limit3);

        wholesaleLayout.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps each tier's space in the row. showWholesalePrices
        // reveals only as many tiers as the price list has.
        firstTierLayout.setVisibility(View.INVISIBLE);
        secondTierLayout.setVisibility(View.INVISIBLE);
        thirdTierLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Configuration webview
     */
    private void initWebView(View view) {
        activity = getActivity();
        FrameLayout webViewContainer = (FrameLayout) view.findViewById(R.id.webview_container);
        // The progress bar is added to the container after the WebView, so it sits centered on top
        // of the page until onPageFinished hides it.
        loadingBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        loadingBar.setLayoutParams(params);
        String htmlData = HtmlFormatter.getInstance(activity).toHtml(cacheKey);

        // The WebView is built with the application context rather than the activity. It is
        // created anew for each view and destroyed in onDestroyView.
        webView = new WebView(activity.getApplicationContext());
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes the WebView ignore its HTTP cache. Caching of the detail HTML is
        // handled by the cacheKey lookup instead.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Page scripts reach AndroidBridge through the name android_bridge. JavaScript must be
        // enabled, as it is on the line above, for that object to be callable.
        webView.addJavascriptInterface(new AndroidBridge(activity), "android_bridge");
        webViewContainer.addView(webView);
        webViewContainer.addView(loadingBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.GONE);
                ToastUtils2.log("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation inside the page is handed to UrlRouter, and returning true
                // stops the WebView from loading the link itself.
                UrlRouter.route(activity, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The dialog only informs the user. Both the confirm and the cancel button call
                // handler.cancel, so the page load stops on an SSL error whichever button is
                // chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(activity.getString(R.string.ssl_error));
                builder.setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                builder.setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                builder.create().show();
            }
        });

        // The chrome client is stored in configHelper so that onActivityResult can forward results
        // to it.
        setupWebChromeClient();

        String htmlFmt = getString(R.string.com_web_mobile_adapter);
        // The template receives the body through AndroidBridge.encodeContent, filling the
        // template's single format argument.
        String html = String.format(htmlFmt, AndroidBridge.encodeContent(content));

        // HTML derived from cacheKey wins when non-empty. Otherwise the formatted template with
        // the argument content is loaded.
        if (TextUtils.isEmpty(htmlData)) {
            loadHtml(html);
        } else {
            loadHtml(htmlData);
        }
    }

    public void loadHtml(String html) {
        // The spinner is shown again for every load and hidden by onPageFinished.
        // loadDataWithBaseURL renders the string as UTF-8 text/html.
        loadingBar.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView was created for this view only, so it is emptied and destroyed together with
        // the view.
        webView.removeAllViews();
        webView.destroy();
    }

    private void setupWebChromeClient() {
        configHelper = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(configHelper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the chrome client as well as to the default
        // handling.
        configHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void setTags(List<String> promotions) {
        // Every tag gets the same divider colour, and TagView joins the tags with a single space.
        List<TagView.Tag> tags = new ArrayList<>();
        for (String n : promotions) {
            tags.add(new TagView.Tag(n, activity.getResources().getColor(R.color.r_color_divider_product)));
        }
        tagView.setTags(tags, " ");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (attrAdapter != null) {
            // The image/video adapter is paired with the lifecycle: resumed here, paused in
            // onPause and released in onDestroy.
            attrAdapter.resume();
        }

        // Vouchers are fetched again on every resume, so the voucher strip reflects changes made
        // on other screens.
        fetchVouchers();

        int id = -1;
        // The stored level id counts only when it is an Integer; any other value leaves id at -1.
        // An existing level object is kept even if the stored id has changed.
        Object levelId = UserManager.getInstance().getValue(activity, "level", "id");
        if (levelId instanceof Integer) {
            id = (Integer) levelId;
        }

        if (level == null && id > 0) {
            level = new Level();
            level.setId(id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (attrAdapter != null) {
            attrAdapter.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attrAdapter != null) {
            attrAdapter.release();
        }
    }

    private void addPageChangeListener() {
        // The pager index is 0-based while the indicator counts from 1, hence position + 1.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imageIndicator.setIndex(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean isWholesale() {
        // Wholesale status comes from WholesaleUtil; it decides between tier prices and the single
        // price across the page and the dialogs.
        return WholesaleUtil.isWholesale(product);
    }

    private void fetchProductData(String productId) {
        // Two sources. If the host ProductDetailActivity already holds a product, it is bound at
        // once and the method returns. Otherwise the product is requested by id and bound in the
        // callback.
        FragmentActivity activity = getActivity();
        if (activity instanceof ProductDetailActivity) {
            Product product = ((ProductDetailActivity) activity).getProduct();
            if (product != null) {

                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                this.product = product;
                // addNumber and minBuyNumber are clamped to at least 1 and quantity starts at the
                // minimum. For example, a product with minBuyNumber 0 and addNumber 0 starts with
                // quantity 1 and step 1.
                this.addNumber = this.product.getAddNumber();
                if (this.addNumber < 1) {
                    this.addNumber = 1;
                }
                this.minBuyNumber = this.product.getMinBuyNumber();
                if (this.minBuyNumber < 1) {
                    this.minBuyNumber = 1;
                }
                this.quantity = minBuyNumber;
                bindProduct();
                updateVisibility(product);

                // A non-zero groupId opens the buy dialog right away in type 2: the spec dialog
                // when the product has attribute combinations, the count dialog otherwise. In this
                // branch the member level is rebuilt first so canBuy can check it.
                if (groupId != 0) {
                    int id = -1;
                    Object levelId = UserManager.getInstance().getValue(this.activity, "level", "id");
                    if (levelId instanceof Integer) {
                        id = (Integer) levelId;
                    }

                    if (level == null && id > 0) {
                        level = new Level();
                        level.setId(id);
                    }

                    ArrayList<ProductAttrs> attrs = product.getCustomAttrs();
                    if (attrs != null && !attrs.isEmpty()) {
                        showSpecDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }


                // Promotions are requested only for products whose panic switch is on and whose
                // promotion type is 3.
                if (product.isPanicSwitch() && product.getPromotionType() == 3) {
                    fetchPromotions();
                }

                return;
            }
        }

        // Same binding steps as the host-product branch above, run when the response arrives.
        BusinessApi.getInstance().getProduct(productId, new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                ToastUtils2.log("fetchProductData product : " + product);
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                ProductDetailFragment.this.product = product;
                addNumber = ProductDetailFragment.this.product.getAddNumber();
                if (addNumber < 1) {
                    addNumber = 1;
                }
                minBuyNumber = ProductDetailFragment.this.product.getMinBuyNumber();
                if (minBuyNumber < 1) {
                    minBuyNumber = 1;
                }
                quantity = minBuyNumber;
                bindProduct();
                updateVisibility(ProductDetailFragment.this.product);

                if (groupId != 0) {
                    ArrayList<ProductAttrs> attrs = ProductDetailFragment.this.product.getCustomAttrs();
                    if (attrs != null && !attrs.isEmpty()) {
                        showSpecDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }

                if (ProductDetailFragment.this.product.isPanicSwitch() && ProductDetailFragment.this.product.getPromotionType() == 3) {
                    fetchPromotions();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the spinner is hidden; the content view stays GONE.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void goToOrderConfirm(int type) {
        // canBuy shows its own message when it refuses, so this method just returns.
        if (!canBuy(type)) {
            return;
        }

        ProductData data = buildProductData(quantity);

        // Type 2 is the group purchase. A groupId other than 0 or -1 joins that group at the price
        // passed in the arguments. Otherwise -1 is stored and the product's own group price is
        // used.
        if (type == 2) {
            if (groupId != 0 && groupId != -1) {
                data.setGroupId(groupId);
                data.setPrice(groupPrice);
            } else {
                data.setGroupId(-1);
                data.setPrice(product.getGroupPrice());
            }
        }

        // 如果商品运费和商品价格两种状态，商品总价（购买数量*商品单价）不满足商品起送价则提示不能提交订单
        long dPrice = data.getPrice() * data.getCount() - product.getMall().getBeginMoney();

        if (data.getPostType() == 2 && dPrice < 0) {
            String toastMsg = String.format(activity.getString(R.string.bbc_cart_adapter_little_than_deliver),
                    PriceFormatter.format(-dPrice));
            // The formatted text may contain either the half-width or the full-width yen sign.
            // Whichever is present is replaced with the money_unit resource.
            if (toastMsg.contains("¥")) {
                toastMsg = toastMsg.replace("¥", activity.getResources().getString(R.string.money_unit));
            } else {
                toastMsg = toastMsg.replace("￥", activity.getResources().getString(R.string.money_unit));
            }
            ToastUtils2.show(activity, toastMsg);
        } else {
            // The product type goes into ProductData before the start. The mall id, freight id and
            // chosen address id also travel as separate extras.
            data.setProducttype2(product.getType());
            Intent i = new Intent(activity, OrderConfirmActivity.class);
            i.putExtra("intent_key_product_data", data);
            i.putExtra("mall_id", data.getMallId());
            i.putExtra("freight_id", data.getFreightId());
            i.putExtra("passed_address_id", passedAddressId);
            startActivity(i);
        }
    }
    /**
     * hideStock is true while a flash sale (promotion type 0 or 6) is active. It hides stock
     * updates and integral deduction text, and it selects the flash-sale branch of bindProduct.
     */
    private boolean hideStock = false;
    /**
     * Subscript text chosen in bindProduct; buildProductData copies it into ProductData.
     */
    private String label;
    private TextView deliverFeeView;
    private AttrValueAdapter attrValueAdapter;

    /**
     * 绑定产品参数
     */
    private void bindProduct() {
        // bindProduct is called again from countdown end listeners, the type-1 fallback and
        // reloadProduct, so every branch below sets its views rather than assuming a fresh layout.
        if (product.getTag() == null || product.getTag().size() == 0) {
            tagView.setVisibility(View.GONE);
        } else {
            setTags(product.getTag());
        }
        String mallTag = "";
        if (!TextUtils.isEmpty(product.getMallTags()))
            mallTag = product.getMallTags();

        if (TextUtils.isEmpty(mallTag)) {
            title.setText(product.getTitle());
        } else {
            // The mall tag is padded with one space on each side and highlighted from 0 to its
            // padded length. For example, tag "A" becomes " A " and spans 0 to 3, leaving the
            // extra space and the title unstyled.
            mallTag = " " + mallTag + " ";
            title.setText(SpanUtils.highlight(activity, mallTag + " " + product.getTitle(),
                    R.color.white, R.color.text_color_high_light, 0, mallTag.length()));
        }

        // One timestamp feeds all three flags so they agree. Flash sale means promotion type 0 or
        // 6 before panicEnd, group buy means type 1 or 2 before groupEnd, and presale means type 7
        // before the presale end. Because of short-circuiting, getPresell is read only when the
        // switch is on and the type is 7.
        final long now = System.currentTimeMillis();
        boolean panic = product.isPanicSwitch() && (product.getPromotionType() == 0 || product.getPromotionType() == 6) && now < product.getPanicEnd();
        boolean group = product.isPanicSwitch() && (product.getPromotionType() == 1 || product.getPromotionType() == 2) && now < product.getGroupEnd();
        this.isPresell = product.isPanicSwitch() && product.getPromotionType() == 7 && now < product.getPresell().getPresellEndAt();
        this.hideStock = panic;
        this.hideSinglePrice = group;

        // Shown only when the minimum exceeds 1. The unit is appended after the formatted number.
        if (product.getMinBuyNumber() > 1) {
            minBuyText.setVisibility(View.VISIBLE);
            minBuyText.setText(String.format(activity.getString(R.string.product_mini_buy_number), product.getMinBuyNumber()));
            PriceFormatter.appendUnit(minBuyText, product.getUnit());
        }
        showMemberPrice = getActivity().getResources().getBoolean(R.bool.showMemberPrice);

        preSellRule.setVisibility(View.GONE);
        preSellLayout.setVisibility(View.GONE);
        // Flash-sale display by panic type. Type 1 is an ordinary timed sale. Types 2 and 3 are
        // sign-up sales while their sign-up is still open. Any other case rewrites the type to 1
        // and rebinds.
        if (hideStock) {//是否秒杀
            if (product.getPanicType() == 1) {
                // A panic status of 2, or a time past panicEnd, falls back to the normal
                // single-price layout.
                if (product.getPanicStatus() != 2 && System.currentTimeMillis() < product.getPanicEnd()) {
                    price.setVisibility(View.GONE);
                    bottomStockView.setVisibility(View.GONE);
                    panicLayout.setVisibility(View.VISIBLE);

                    saleCountText.setVisibility(View.VISIBLE);
                    saleCountText.setText(String.format(activity.getString(R.string.product_sell_count), String.valueOf(product.getBaseSaleCount() + product.getSaleCount())));

                    String priceStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                            PriceFormatter.format(product.getPanicPrice()));
                    panicPrice.setText(priceStr);
                    PriceFormatter.applyPriceStyle(panicPrice, true);

                    String str = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin), PriceFormatter.format(product.getOriginalPrice()));
                    originalPriceView.setText(PriceFormatter.formatPriceSpan(activity, str));

                    leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.panic_normal_left));
                    if (System.currentTimeMillis() < product.getPanicBegin()) {
                        panicLeftCount.setText(String.format(activity.getApplicationContext().getString(R.string.pro_product_detail_limit_num), product.getPanicCount()));
                        PriceFormatter.appendUnit(panicLeftCount, product.getUnit());
                        // Beyond 24 hours a day count is shown instead of a ticking countdown. The
                        // long division truncates before Math.ceil sees the value, so 50 hours
                        // ahead gives 50 * 3600000 / 86400000 = 2 days.
                        if (product.getPanicBegin() - System.currentTimeMillis() > 24 * 3600000) {
                            int day = (int) Math.ceil((product.getPanicBegin() - System.currentTimeMillis()) / (24 * 3600000));
                            countdownHintView.setText(String.format(activity.getString(R.string.pro_product_adapter_wait_start_by_day), day));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(R.string.pro_product_adapter_wait_start);
                            countdownView.setVisibility(View.VISIBLE);
                            // The countdown runs to the sale start, and its end listener calls
                            // bindProduct, which then takes the sale-running branch.
                            countdownView.start(product.getPanicBegin() - System.currentTimeMillis());
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    bindProduct();
                                }
                            });
                        }
                        ((ProductDetailActivity) activity).updateButtonState(false, false);
                    } else {
                        // With no units left, the remaining-count text is turned white.
                        if (product.getPanicCount() <= 0) {
                            panicLeftCount.setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        panicLeftCount.setText(String.format(activity.getApplicationContext().getString(R.string.pro_product_detail_left_num), product.getPanicCount()));
                        PriceFormatter.appendUnit(panicLeftCount, product.getUnit());
                        // Same day-count rule as above, measured to the sale end. A ticking
                        // countdown is used only inside the last 24 hours.
                        if (product.getPanicEnd() - System.currentTimeMillis() > 24 * 3600000) {
                            int day = (int) Math.ceil((product.getPanicEnd() - System.currentTimeMillis()) / (24 * 3600000));
                            countdownHintView.setText(String.format(activity.getString(R.string.pro_product_adapter_wait_end_by_day), day));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(R.string.pro_product_adapter_wait_end);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.start(product.getPanicEnd() - System.currentTimeMillis());
                            ((ProductDetailActivity) activity).updateButtonState(false, false);
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    bindProduct();
                                }
                            });
                        }
                    }
                } else {
                    showSinglePrice();
                }
            } else if (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis()
                    || product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum()
                    && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                // Sign-up phase, reached for type 3 while its sign-up end lies ahead, or for type
                // 2 while both sign-ups are below the minimum and sign-up is still open. The &&
                // binds tighter than ||, which groups the condition that way.
                price.setVisibility(View.GONE);
                bottomStockView.setVisibility(View.GONE);
                panicLayout.setVisibility(View.VISIBLE);

                saleCountText.setVisibility(View.VISIBLE);
                saleCountText.setText(String.format(activity.getString(R.string.product_sell_count), String.valueOf(product.getBaseSaleCount() + product.getSaleCount())));

                String priceStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                        PriceFormatter.format(product.getPanicPrice()));
                panicPrice.setText(priceStr);
                PriceFormatter.applyPriceStyle(panicPrice, true);

                String str = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin), PriceFormatter.format(product.getOriginalPrice()));
                originalPriceView.setText(PriceFormatter.formatPriceSpan(activity, str));

                leftLayout.setBackgroundColor(activity.getResources().getColor(R.color.panic_sign_up_left));
                // Before sign-up opens, the prepared count and a countdown or day count to sign-up
                // start are shown. Once it opens, the next branch shows the number of people
                // signed up.
                if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                    panicLeftCount.setText(String.format(activity.getApplicationContext().getString(R.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    PriceFormatter.appendUnit(panicLeftCount, product.getUnit());

                    if (product.getPanicSignUpBegin() - System.currentTimeMillis() > 24 * 3600000) {
                        int day = (int) Math.ceil((product.getPanicSignUpBegin() - System.currentTimeMillis()) / (24 * 3600000));
                        countdownHintView.setText(String.format(activity.getString(R.string.bbc_product_adapter_wait_sign_up_by_day), day));
                        countdownView.setVisibility(View.GONE);
                    } else {
                        countdownHintView.setText(R.string.bbc_product_adapter_wait_sign_up);
                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.start(product.getPanicSignUpBegin() - System.currentTimeMillis());
                        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                bindProduct();
                            }
                        });
                    }
                    ((ProductDetailActivity) activity).updateButtonState(false, false);
                } else if ((product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum())
                        || (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis())) {
                    // During open sign-up no countdown is shown. The hint text carries the current
                    // sign-up count instead.
                    countdownView.setVisibility(View.GONE);
                    panicLeftCount.setText(String.format(activity.getApplicationContext()
                            .getString(R.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    PriceFormatter.appendUnit(panicLeftCount, product.getUnit());
                    countdownHintView.setText(String.format(activity.getString(R.string.bbc_product_adapter_attend_number),
                            product.getPanicSignUpNumber()));
                    ((ProductDetailActivity) activity).updateButtonState(false, false);
                } else {
                    // Sign-up conditions no longer hold, so the product is treated as an ordinary
                    // type-1 flash sale. The rebind cannot come back here, because type 1 takes
                    // the first branch.
                    product.setPanicType(1);
                    bindProduct();
                }
            } else {
                // An unrecognised panic type is rewritten to 1 and rebound the same way.
                product.setPanicType(1);
                bindProduct();
            }
        } else if (isPresell) {//如果是预售的话
            // The presale title is the pre_sell_title resource in square brackets followed by the
            // product title.
            title.setText("[".concat(activity.getString(R.string.pre_sell_title)).concat("]").concat(product.getTitle()));
            preSellRule.setVisibility(View.VISIBLE);//显示预售规则
            // The pattern uses the device's default locale and time zone for the final-payment
            // window shown in the rule text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            preSellRule.setText(String.format(getString(R.string.pre_sell_rule), sdf.format(new Date(product.getPresell().getFinalPaymentStartAt())),
                    sdf.format(new Date(product.getPresell().getFinalPaymentEndAt())), product.getPresell().getPlanDeliveryTime()));
            presellInfoLayout.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            bottomStockView.setVisibility(View.VISIBLE);
            //设置预售的销量
            saleCountText.setText(String.format(activity.getString(R.string.product_pre_sell_count), String.valueOf(product.getPresell().getPresellSaleCount()))
            );
            //判断商品是否需要控制库存
            if (product.getStockControl() == 1) {
                // With stock control on, zero stock shows the no-stock text. Otherwise the stock
                // count and unit are shown; without stock control the label is hidden.
                if (product.getStock() == 0) {
                    bottomStockView.setText(R.string.product_no_stock);
                } else {
                    bottomStockView.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getStock()));
                    PriceFormatter.appendUnit(bottomStockView, product.getUnit());
                }
            } else {
                bottomStockView.setVisibility(View.GONE);
            }
            //隐藏秒杀布局，显示预售布局
            panicLayout.setVisibility(View.GONE);
            preSellLayout.setVisibility(View.VISIBLE);
            //设置预售价
            String str = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin),
                    PriceFormatter.format(product.getPresell().getPresellPrice()));
            originPriceView.setText(str);
            PriceFormatter.applyPriceStyle(originPriceView, true);
            //判断预售类型
            int presellType = product.getPresell().getPresellType();
            // Presale type 2, where the deposit deducts a larger amount, is shown only when the
            // deduction exceeds the deposit. For example, deposit 1000 with deduction 1000 falls
            // back to the plain deposit text of type 0, while deduction 1500 keeps type 2. Only
            // this local copy of the type changes.
            if (presellType == 2 && product.getPresell().getDepositDeductionPrice() <= product.getPresell().getDepositPrice()) {
                presellType = 0;
            }
            // Type 1 is full-payment presale and rewrites the rule text. Types 0 and 2 show the
            // deposit, and type 2 also shows the deduction amount. Any other type shows the plain
            // deposit text.
            switch (presellType) {
                case 1://全款预售(显示提示语)
                    fullPaymentTipView.setVisibility(View.VISIBLE);
                    depositTipView.setVisibility(View.GONE);
                    depositPriceView.setVisibility(View.GONE);
                    preSellRule.setText(String.format(getString(R.string.pre_sell_all_rule), product.getPresell().getPlanDeliveryTime()));
                    break;
                case 0://定金预售(显示提示文字和预定金)
                    fullPaymentTipView.setVisibility(View.GONE);
                    depositTipView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    depositPriceView.setText(PriceFormatter.formatPriceSpan(activity, String.format(activity.getApplicationContext().getString(R.string.pre_sell_reserve_price),
                            PriceFormatter.format(product.getPresell().getDepositPrice()))));

                    break;
                case 2://定金预售(显示提示文字和预定金,定金抵扣)
                    fullPaymentTipView.setVisibility(View.GONE);
                    depositTipView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    // Both deposit and deduction amounts go into the expanded string. It is styled
                    // with formatPriceSpan, flattened to a string and styled once more.
                    depositPriceView.setText(PriceFormatter.formatPriceSpan(activity, PriceFormatter.formatPriceSpan(activity, String.format(activity
                            .getApplicationContext().getString(R.string.pre_sell_reserve_price_expand),
                            PriceFormatter.format(product.getPresell().getDepositPrice()), PriceFormatter.format(product.getPresell().getDepositDeductionPrice()))).toString()));
                    break;
                default:
                    fullPaymentTipView.setVisibility(View.GONE);
                    depositTipView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    depositPriceView.setText(PriceFormatter.formatPriceSpan(activity, String.format(activity.getApplicationContext().getString(R.string.pre_sell_reserve_price),
                            PriceFormatter.format(product.getPresell().getDepositPrice()))));
                    break;

            }
            //判断是否显示原价
            if (product.isHideOriginPrice()) {
                // Hiding the original price is a product setting. Otherwise the struck-through
                // original price is formatted and shown.
                preSellOriginalPrice.setVisibility(View.GONE);
            } else {
                String originStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin),
                        PriceFormatter.format(product.getOriginalPrice()));
                preSellOriginalPrice.setText(PriceFormatter.formatPriceSpan(activity, originStr));

            }
            //设置倒计时布局(存在未开始和预售进行两种状态)
            if (now < product.getPresell().getPresellStartAt()) {//预售未开始
                // Same day-count rule as the flash sale: more than 24 hours before presale start
                // shows whole days, and less shows a live countdown.
                if (product.getPresell().getPresellStartAt() - now > 24 * 3600000) {
                    int day = (int) Math.ceil((product.getPresell().getPresellStartAt() - now) / (24 * 3600000));
                    preSellCountdownLabel.setText(String.format(activity.getString(R.string.pre_sell_start_before_days), day));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(R.string.pre_sell_start_before);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.start(product.getPresell().getPresellStartAt() - now);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            // When the countdown ends, the page rebinds into the running-presale
                            // state and the host activity refreshes its buttons.
                            bindProduct();
                            ((ProductDetailActivity) activity).refreshButtons();
                        }
                    });
                }
            } else {//预售进行中
                // Once presale is running, the countdown targets its end, with the same day-count
                // rule.
                if (product.getPresell().getPresellEndAt() - now > 24 * 3600000) {
                    int day = (int) Math.ceil((product.getPresell().getPresellEndAt() - now) / (24 * 3600000));
                    preSellCountdownLabel.setText(String.format(activity.getString(R.string.pro_product_adapter_wait_end_by_day), day));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(R.string.pro_product_adapter_wait_end);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.start(product.getPresell().getPresellEndAt() - now);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            bindProduct();
                            ((ProductDetailActivity) activity).refreshButtons();
                        }
                    });
                }
            }
        } else {
            // A single-spec wholesale product shows the "default" tier list right away. Multi-spec
            // wholesale waits for a selection: updateSelectionText later calls
            // refreshPriceDisplay.
            if (isWholesale()) {
                if (!product.isMultiSpec()) {
                    showWholesalePrices(product.getWholesalePricesData().getWholesalePrices().get("default"));
                }
            } else {
                showSinglePrice();
            }
        }

        // The serial row is shown only when the product does not hide it and the serial number is
        // non-empty. Tapping it opens showSerialNumberDialog.
        if (product.isHideSerial() || TextUtils.isEmpty(product.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialLayout.setVisibility(View.VISIBLE);
        }

        descriptionText.setText(product.getDescription());

        // Base for the integral deduction: the member-mapped price, or during presale the selected
        // spec's presale price when above 0, else the product's presale price.
        long memberPrice = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
        if (isPresell) {//是否在预售期
            memberPrice = selectedAttrs != null && selectedAttrs.getPresellPrice() > 0 ? selectedAttrs.getPresellPrice() : product.getPresell().getPresellPrice();
        }
        if (isPresell && product.getPresell().getPresellType() == 2) {
            // Deposit presale (type 2) hides the deduction text whatever the exchange settings
            // are.
            deductionView.setVisibility(View.GONE);
        } else {
            // Deduction text needs exchange permitted, a positive scale, no active flash sale, and
            // isWholesale() to return false.
            if (product.isIntegralExchangePermit() && product.getIntegralExchangeScale() > 0 && !hideStock && !isWholesale()) {
                deductionView.setVisibility(View.VISIBLE);
                // The deduction is the base price times the exchange scale divided by 100 in long
                // arithmetic. For example, 2000 * 30 / 100 = 600.
                deductionView.setText(String.format(activity.getString(R.string.product_item_custom_deduction),
                        PriceFormatter.format(memberPrice * product.getIntegralExchangeScale() / 100)));
                PriceFormatter.highlightDeduction(deductionView);
            } else {
                deductionView.setVisibility(View.GONE);
            }
        }

        // Subscript values 1 to 5 pick text and colour and store the text in label for
        // ProductData. Any other value hides the badge and leaves label unchanged.
        productLabel.setVisibility(View.VISIBLE);
        switch (product.getSubscript()) {
            case 1:
                productLabel.setText(R.string.product_subscript_hot);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.hot_sale));
                label = getString(R.string.product_subscript_hot);
                break;
            case 2:
                productLabel.setText(R.string.product_subscript_panic);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.scare_buying));
                label = getString(R.string.product_subscript_panic);
                break;
            case 3:
                productLabel.setText(R.string.product_subscript_recommend);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.recommend));
                label = getString(R.string.product_subscript_recommend);
                break;
            case 4:
                productLabel.setText(R.string.product_subscript_special);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.special_offer));
                label = getString(R.string.product_subscript_special);
                break;

            case 5:
                productLabel.setText(R.string.product_prepare_stock);
                productLabel.setBackgroundColor(activity.getResources().getColor(R.color.prepare_stock));
                label = getString(R.string.product_prepare_stock);
                break;
            default:
                productLabel.setVisibility(View.GONE);
                break;
        }

        // The pager gets a new adapter over the product's icons and videos on every bind.
        bindImages(product);
        //显示服务承诺(最多3条)
        if (product.getCustomService() == null || TextUtils.isEmpty(product.getCustomService())) {
            container.setVisibility(View.GONE);
        } else {
            // The custom service JSON is parsed into the terms list. Only its first three entries
            // become ServiceInfoView rows on the page; the dialog shows the whole list.
            String customService = product.getCustomService();
            Gson gson = new Gson();
            terms = gson.fromJson(customService, new TypeToken<List<TermsInfo>>() {
            }.getType());
            if (terms.size() > 0) {
                for (int i = 0; i < terms.size(); i++) {
                    if (i >= 3) {
                        break;
                    }
                    ServiceInfoView view = new ServiceInfoView(activity);
                    view.setTitle(terms.get(i).getTitle());
                    attrLayout.addView(view);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
        // For products with attribute combinations, the initial selection is the first
        // combination. attrIds are all set to 0, and attrContentList pairs each custom attribute
        // name with the value. For example, combination [Red, L] under attributes Color and Size
        // gives [Color:Red, Size:L].
        ArrayList<ProductAttrs> attrs = product.getCustomAttrs();
        hasCustomAttrs = attrs != null && !attrs.isEmpty();
        if (!hasCustomAttrs) {
            customAttrLayout.setVisibility(View.GONE);
        } else {
            customAttrLayout.setVisibility(View.VISIBLE);
            // The three lists are replaced rather than cleared, so each bind starts the selection
            // over from the first combination.
            attrIds = new ArrayList<>();

            attrList = new ArrayList<>();
            attrContentList = new ArrayList<>();
            int index = 0;
            for (String attrValue : attrs.get(0).getAttrs()) {
                attrIds.add(0);
                attrList.add(attrValue);
                attrContentList.add(product.getCustomAttr().get(index).getText() + ":" + attrValue);
                index++;
            }

            ToastUtils2.log("mAttrTextList : " + attrList);
            ToastUtils2.log("mAttrContentList : " + attrContentList);

            // The image list for the slide viewer. The cover comes first with the default
            // description, then each combination that has its own image, described by its quoted
            // values such as "Red" "L" with a trailing space.
            imageUrls.clear();
            imageTexts.clear();
            imageUrls.add(product.getCoverIcon());
            imageTexts.add(activity.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
            for (ProductAttrs attr : attrs) {
                if (!TextUtils.isEmpty(attr.getImage())) {
                    imageUrls.add(attr.getImage());
                    if (attr.getAttrs() != null && attr.getAttrs().size() > 0) {
                        String desc = "";
                        for (String text : attr.getAttrs()) {
                            desc += "\"" + text + "\" ";
                        }
                        imageTexts.add(desc);
                    } else {
                        imageTexts.add(activity.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
                    }
                }
            }

            // Order matters. The summary text is set first, resolveSelectedSpecIds then sets
            // selectedAttrs, and updatePriceAndStock reads that selection.
            updateSelectionText();
            resolveSelectedSpecIds();
            updatePriceAndStock();
        }

        // The shop logo is requested resized to 40 by 40 before loading.
        ImageLoader2.with(activity)
                .load(ImageUrlUtils.getSizedUrl(activity, product.getMall().getLogo(), 40, 40))
                .into(mallLogoView);
        mallNameView.setText(product.getMall().getName());
        ArrayList<String> tags = product.getMall().getTags();
        if (tags != null && !tags.isEmpty()) {
            mallTagView.setVisibility(View.VISIBLE);
            mallTagView.setText(tags.get(0));
        } else {
            mallTagView.setVisibility(View.GONE);
        }
        mallTypeView.setVisibility(View.VISIBLE);
        // Mall type 1 is labelled self-operated; every other type gets the attend label.
        mallTypeView.setText((product.getMall().getType() == 1) ? R.string.pro_mall_type_self
                : R.string.pro_mall_type_attend
        );
        mallRatingBar.setRating(product.getMall().getScope());
        mallRateView.setText(String.format(activity.getString(R.string.bbc_rate_format), product.getMall().getScope()));
        shopEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopActivity.class);
                intent.putExtra("id", product.getMall().getObjectId());
                activity.startActivity(intent);
            }
        });
        mallServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(IntentUtils.getMallServiceIntent(activity, product.getMall().getObjectId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(activity, R.string.server_error);
                }
            }
        });

        // Post type 2 hides the freight row and shows the mall's minimum order and delivery fee
        // text instead. Other post types hide that text.
        if (product.getPostType() == 2) {
            deliverFeeLayout.setVisibility(View.GONE);
            deliverFeeView.setVisibility(View.GONE);
            deliverFee.setVisibility(View.VISIBLE);
            // The expected arrival line needs all four conditions: post required, post type 2, the
            // show_detail_already_time resource true, and a positive expected delivery time.
            if (product.isNeedPost()
                    && product.getPostType() == 2
                    && activity.getResources().getBoolean(R.bool.show_detail_already_time)
                    && product.getExpectedDeliveryTime() > 0) {
                AppInitializer.log("显示预计送达");
                deliverArriveTimeLayout.setVisibility(View.VISIBLE);
                String content = "预计送达 | " + TimeFormatter.format(product.getExpectedDeliveryTime());
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                // The first seven characters are the literal prefix and its separator, coloured
                // grey. The formatted time after them gets the darker colour.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8F8F8F")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 7, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                deliverArriveTime.setText(builder);

            } else {
                deliverArriveTimeLayout.setVisibility(View.GONE);
            }
            if (product.getMall() != null) {
                String deliverTip = activity.getString(R.string.activity_product_detail_deliver_tip);
                String startFee = String.format(activity.getString(R.string.bbc_cart_adapter_start_deliver_fee), PriceFormatter.format((long) product.getMall().getBeginMoney()));
                // With a zero delivery fee only the minimum order amount is shown. Otherwise both
                // are joined with a bar.
                String fees = product.getMall().getDistMoney() != 0 ?
                        startFee.concat("   |   ").concat(String.format(activity.getString(R.string.bbc_cart_adapter_deliver_fee), PriceFormatter.format((long) product.getMall().getDistMoney()))) : startFee;
                deliverFee.setText(fees + "  " + deliverTip);
                PriceFormatter.highlightPrices(deliverFee);
            } else {
                deliverFee.setVisibility(View.GONE);
            }
        } else {
            deliverFee.setVisibility(View.GONE);
        }

        // The favourite button exists only during a group buy; its state is then fetched from the
        // server.
        if (hideSinglePrice) {
            favorButton.setVisibility(View.VISIBLE);
            checkFavorStatus();
        } else {
            favorButton.setVisibility(View.GONE);
        }
    }
    private TextView distributionText;

    private void refreshPriceDisplay() {
        // Single-spec products use the "default" tier list. Multi-spec products show the overall
        // min-max range until a full combination resolves, then that combination's tiers.
        if (!product.isMultiSpec()) {
            List<Product.WholesalePrices> wholesales = product.getWholesalePricesData().getWholesalePrices().get("default");
            showWholesalePrices(wholesales);
        } else {
            if (TextUtils.isEmpty(resolveSelectedSpecIds())) {
                wholesaleLayout.setVisibility(View.GONE);
                presellInfoLayout.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                distributionText.setVisibility(View.GONE);
                originPrice.setVisibility(View.GONE);
                // The range reads as min price, " - ", max price, each through the same price
                // format.
                price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                        PriceFormatter.formatPrice(product.getWholesalePricesData().getMinPrice())) + " - " +
                        String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                                PriceFormatter.formatPrice(product.getWholesalePricesData().getMaxPrice())));
                PriceFormatter.setPriceStyle(price, true);
            } else {
                presellInfoLayout.setVisibility(View.GONE);
                wholesaleLayout.setVisibility(View.VISIBLE);
                // This branch runs only when the resolved key is non-empty, so the tiers are
                // looked up by that key.
                List<Product.WholesalePrices> wholesales = TextUtils.isEmpty(resolveSelectedSpecIds()) ? product.getWholesalePricesData().
                        getWholesalePrices().get("default") : product.getWholesalePricesData().getWholesalePrices().get(resolveSelectedSpecIds());
                showWholesalePrices(wholesales);
            }
        }

    }

    private void showWholesalePrices(List<Product.WholesalePrices> wholesales) {
        // A null or empty tier list falls back to the single-price layout.
        if (wholesales != null && wholesales.size() > 0) {
            wholesaleLayout.setVisibility(View.VISIBLE);
            presellInfoLayout.setVisibility(View.GONE);
            panicLayout.setVisibility(View.GONE);

            // The product's unit is used in the count texts, or the default unit resource when the
            // product has none.
            String unit;
            if (TextUtils.isEmpty(product.getUnit())){
                unit = getString(R.string.activity_product_detail_unit);
            }else {
                unit = product.getUnit();
            }
            
            // Up to three tiers are shown; entries beyond the third are not displayed.
            if (wholesales.size() >= 1){
                firstTierLayout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrices = wholesales.get(0);
                ToastUtils2.log("变化金额  ：   " + PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice()));
                firstTierPriceText.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice())));
                PriceFormatter.setPriceStyle(firstTierPriceText, 1.8f, true);
                // The first tier shows a "from N" count only when its start count is above 0.
                if (wholesalePrices.getStartWholesaleCount() > 0){
                    firstTierCountText.setText(String.format(getString(R.string.text_wholesale_count_limit_start),
                            wholesalePrices.getStartWholesaleCount(), unit));
                }
            }
            if (wholesales.size() >= 2){
                secondTierLayout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrices = wholesales.get(1);
                secondTierPriceText.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice())));
                PriceFormatter.setPriceStyle(secondTierPriceText, 1.8f, true);
                // Middle and last tiers show a start-to-end range when both bounds are positive,
                // otherwise the "max" format with the start count.
                if (wholesalePrices.getStartWholesaleCount() > 0 && wholesalePrices.getEndWholesaleCount() > 0){
                    secondTierCountText.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            wholesalePrices.getStartWholesaleCount(), wholesalePrices.getEndWholesaleCount(), unit));
                } else {
                    secondTierCountText.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            wholesalePrices.getStartWholesaleCount(), unit));
                }
            }
            // The third tier is written into thirdTierPriceText and thirdTierCountText inside
            // thirdTierLayout.
            if (wholesales.size() >= 3) {
                thirdTierLayout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrices = wholesales.get(2);
                thirdTierPriceText.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(wholesalePrices.getWholesalePrice())));
                PriceFormatter.setPriceStyle(thirdTierPriceText, 1.8f, true);
                if (wholesalePrices.getStartWholesaleCount() > 0 && wholesalePrices.getEndWholesaleCount() > 0) {
                    thirdTierCountText.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            wholesalePrices.getStartWholesaleCount(), wholesalePrices.getEndWholesaleCount(), unit));
                } else {
                    thirdTierCountText.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            wholesalePrices.getStartWholesaleCount(), unit));
                }
            }

            // Sales, stock and buy-button state are updated after the tiers.
            showSaleStats();
        } else {
            showSinglePrice();
        }
    }

    private void showSinglePrice() {
        // Single-price layout. It fills the custom fields and group rules, sets the price text
        // (member, integral or plain), then the original price and sale stats.
        presellInfoLayout.setVisibility(View.VISIBLE);
        if (product.getMinBuyNumber() > 1) {
            minBuyText.setVisibility(View.VISIBLE);
            minBuyText.setText(String.format(activity.getString(R.string.product_mini_buy_number), product.getMinBuyNumber()));
            PriceFormatter.setUnit(minBuyText, product.getUnit());
        }
        // Distribution benefits go into distributionText here; later branches may hide it again.
        PriceFormatter.showDistributionBenefits(distributionText, product.getDistributionBenefits());
        //自定义属性
        ArrayList<ProductCustomField> customLabel = CustomAttrUtils.getProductCustomFields(activity);
        // Each entry of the product's custom field map is matched against the configured labels by
        // key. Iteration order follows the product's map implementation.
        if (product.getCustomFields() != null && customLabel != null && customLabel.size() > 0) {
            Object[] customObj = product.getCustomFields().entrySet().toArray();
            for (int i = 0; i < customObj.length; i++) {
                Map.Entry entry = (Map.Entry) customObj[i];
                String key = entry.getKey().toString();
                for (int j = 0; j < customLabel.size(); j++) {
                    if (key.equals(customLabel.get(j).getKey())) {
                        String value = entry.getValue().toString();
                        // Trailing zero decimals are dropped: "12.00" becomes "12" and "3.0"
                        // becomes "3", while "2.50" is kept.
                        if (value.endsWith(".00")) {
                            value = value.substring(0, value.length() - 3);
                        } else if (value.endsWith(".0")) {
                            value = value.substring(0, value.length() - 2);
                        }
                        // The entry's position picks the view: position 1 fills field 1 and
                        // position 2 fills field 2. Position 0 and anything beyond 2 fill field 3.
                        if (i == 1) {
                            customField1.setVisibility(View.VISIBLE);
                            customField1.setText(padWithSpaces(customLabel.get(j).getText().concat(value).concat(customLabel.get(j).getUnit())));
                        } else if (i == 2) {
                            customField2.setVisibility(View.VISIBLE);
                            customField2.setText(padWithSpaces(customLabel.get(j).getText().concat(value).concat(customLabel.get(j).getUnit())));
                        } else {
                            customField3.setVisibility(View.VISIBLE);
                            customField3.setText(padWithSpaces(customLabel.get(j).getText().concat(value).concat(customLabel.get(j).getUnit())));
                        }
                    }
                }
            }
        }

        //显示拼团信息
        long nowTime = System.currentTimeMillis();
        // Group rules appear only after the group buy has begun, and the distribution text is
        // hidden then.
        if (hideSinglePrice && nowTime > product.getGroupBegin()) {
            showGroupRules();
            distributionText.setVisibility(View.GONE);
        }

        price.setVisibility(View.VISIBLE);
        panicLayout.setVisibility(View.GONE);
        wholesaleLayout.setVisibility(View.GONE);


        // The member-mapped price is written first. An integral-shop product replaces it with its
        // integral price; otherwise showMemberPrice may overwrite it.
        price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                PriceFormatter.formatPrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
        if (product.isIntegralShopFlag()) {
            price.setText(String.format(activity.getString(R.string.product_price), PriceFormatter.formatPrice((long) product.getIntegralShopPrice())));
        } else {
            showMemberPrice();
        }
        PriceFormatter.setPriceStyle(price, product);
        if (product.isHideOriginPrice()){
            originPrice.setVisibility(View.GONE);
        } else {
            originPrice.setVisibility(View.VISIBLE);
            // A zero original price hides the struck-through line even when the product does not
            // hide it.
            if (product.getOriginalPrice() == 0){
                originPrice.setVisibility(View.GONE);
            } else {
                String originPriceTemp = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin),
                        PriceFormatter.formatPrice(product.getOriginalPrice()));
                originPrice.setText(PriceFormatter.formatCurrencyText(activity, originPriceTemp));
            }
        }
        showSaleStats();

    }

    private void showSaleStats(){
        bottomStockView.setVisibility(View.VISIBLE);
        // Sold count shown is the base count plus the real count.
        saleCountText.setText(String.format(activity.getString(R.string.product_sell_count), String.valueOf(product.getBaseSaleCount() + product.getSaleCount())));
        if (product.getStockControl() == 1) {

            // Only single-spec products can show no-stock here. Multi-spec products show the
            // product stock, and updatePriceAndStock refines it per combination.
            if (!product.isMultiSpec() && product.getStock() == 0) {
                bottomStockView.setText(R.string.product_no_stock);
                ((ProductDetailActivity) activity).updateButtonState(true, true);
            } else {
                bottomStockView.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getStock()));
                PriceFormatter.setUnit(bottomStockView, product.getUnit());
                ((ProductDetailActivity) activity).updateButtonState(false, false);
            }
        } else {
            bottomStockView.setVisibility(View.GONE);
            ((ProductDetailActivity) activity).updateButtonState(false, false);
        }
        // Consume-check text needs product type 1, a positive maximum count and hideCheckInfo
        // false. A missing consume name falls back to the default name resource.
        if (product.getProductType() == 1 && product.getMaxConsumeNum() > 0 && !hideCheckInfo) {
            checkInfoText.setText(String.format(getString(R.string.product_check_info), TextUtils.isEmpty(product.getConsumeName()) ?
                    activity.getString(R.string.product_default_check_info) : product.getConsumeName(), product.getMaxConsumeNum()));
            checkInfoText.setVisibility(View.VISIBLE);
        }
    }

    private void showMemberPrice() {
        // With member prices on, the main price shows the plain product price and the member row
        // shows the level price. Without them the member row is hidden.
        if (showMemberPrice) {
            price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                    PriceFormatter.formatPrice(product.getPrice())));
            distributionText.setVisibility(View.GONE);
            memberFeeLayout.setVisibility(View.VISIBLE);
            memberBuyLayout.setClickable(true);
            //显示所有用户层级
            if (UserManager.getInstance().isGuest(activity)) {
                // Guests see the "open" label and the levels for level 0, which showMemberLevel
                // treats as the cheapest level.
                memberBuyText.setText(getString(R.string.fragment_product_detail_member_level_open));
                loadMemberLevels(product.getId(), 0);
            } else {
                memberFeeLayout.setVisibility(View.VISIBLE);
                memberPrice.setText(String.format(activity.getResources().getString(R.string.fragment_product_detail_member_price),
                        PriceFormatter.formatPrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
                // Logged-in users with a stored level id see "upgrade". Their own level is looked
                // up only when the stored id is an Integer.
                boolean noLevel = UserManager.getInstance().getValue(activity, "level", "id") == null;
                if (!noLevel) {
                    memberBuyText.setText(getString(R.string.fragment_product_detail_member_level_upgrade));
                    Object levelId = UserManager.getInstance().getValue(activity, "level", "id");
                    try {
                        if (levelId instanceof Integer) {
                            loadMemberLevels(product.getId(), (int) levelId);
                        }
                    } catch (Exception e) {
                        ToastUtils2.logError(" getLevelDetailById((int) o) err->" + e);
                    }
                } else {
                    memberBuyText.setText(getString(R.string.fragment_product_detail_member_level_open));
                    loadMemberLevels(product.getId(), 0);
                }
            }
        } else {
            memberFeeLayout.setVisibility(View.GONE);
        }
    }


    private void loadMemberLevels(String productId, int level) {
        // Requests the member price list for this product. The first argument pair is passed
        // through to BusinessApi as given.
        BusinessApi.getInstance().getMemberPriceListByProductId(productId, 200, 0, new ResponseHandler.ResultCallback<MaxResponse<MemberLevel>>() {
            @Override
            public void onSuccess(MaxResponse<MemberLevel> response) {
                List<MemberLevel> memberLevelList = response.getResults();
                if (memberLevelList != null && memberLevelList.size() > 0) {
                    //冒泡排序
                    for (int i = 0; i < memberLevelList.size() - 1; i++) {
                        // Bubble sort by price ratio, ascending, so index 0 holds the lowest ratio
                        // and therefore the lowest member price.
                        for (int j = 0; j < memberLevelList.size() - i - 1; j++) {
                            if (memberLevelList.get(j).getMemberPriceRatio().doubleValue() > memberLevelList.get(j + 1).getMemberPriceRatio().doubleValue()) {
                                MemberLevel memberLevel = memberLevelList.get(j);
                                memberLevelList.set(j, memberLevelList.get(j + 1));
                                memberLevelList.set(j + 1, memberLevel);
                            }
                        }
                    }
                    // A second pass orders levels with equal ratios by id. For example, (id 3,
                    // 8000), (id 1, 8000), (id 2, 9000) becomes ids 1, 3, 2.
                    for (int i = 0; i < memberLevelList.size() - 1; i++) {
                        for (int j = 0; j < memberLevelList.size() - i - 1; j++) {
                            if (memberLevelList.get(j).getMemberPriceRatio().equals(memberLevelList.get(j + 1).getMemberPriceRatio()) && memberLevelList.get(j).getId() > memberLevelList.get(j + 1).getId()) {
                                MemberLevel memberLevel = memberLevelList.get(j);
                                memberLevelList.set(j, memberLevelList.get(j + 1));
                                memberLevelList.set(j + 1, memberLevel);
                            }
                        }
                    }

                    // The shared list is refilled in place before showMemberLevel reads it.
                    memberLevels.clear();
                    memberLevels.addAll(memberLevelList);
                    showMemberLevel(level);
                } else {
                    // An empty list hides the member price row, as does a failed request.
                    memberFeeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                memberFeeLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showMemberLevel(int level) {
        int index = 0;
        if (memberLevels != null && memberLevels.size() > 0) {
            double discountPrice = 0.0;
            // Level 0 shows the first level after sorting. Any other id shows the level with that
            // id, or the first level when no id matches.
            if (level == 0) {//根据所有人的级别显示对应的
                if (memberLevels.get(index).getMemberPriceRatio() != null) {
                    memberDiscount = memberLevels.get(index).getMemberPriceRatio();
                    // Member price is the product price times the ratio divided by 10000, rounded
                    // down to two decimals. For example, 1999 * 8500 / 10000 = 1699.15.
                    discountPrice = new BigDecimal(product.getPrice() * memberLevels.get(index).getMemberPriceRatio().doubleValue() / 10000).
                            setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                }
                memberPrice.setText(PriceFormatter.formatCurrencyText(activity, String.format(activity.getResources().getString(
                        R.string.fragment_product_detail_member_price), discountPrice)));
                memberLevelNameText.setText(memberLevels.get(index).getName());
            } else {
                for (int i = 0; i < memberLevels.size(); i++) {
                    if (memberLevels.get(i).getId() == level) {
                        if (memberLevels.get(index).getMemberPriceRatio() != null) {
                            memberDiscount = memberLevels.get(i).getMemberPriceRatio();
                            discountPrice = new BigDecimal(product.getPrice() * memberLevels.get(i).getMemberPriceRatio().doubleValue() / 10000).
                                    setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                        }
                        memberPrice.setText(PriceFormatter.formatCurrencyText(activity, String.format(activity.getResources().getString(
                                R.string.fragment_product_detail_member_price), discountPrice)));
                        memberLevelNameText.setText(memberLevels.get(i).getName());
                        return;
                    }
                }
                if (memberLevels.get(index).getMemberPriceRatio() != null) {
                    memberDiscount = memberLevels.get(index).getMemberPriceRatio();
                    discountPrice = new BigDecimal(product.getPrice() * memberLevels.get(index).getMemberPriceRatio().doubleValue() / 10000).
                            setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                }
                memberPrice.setText(PriceFormatter.formatCurrencyText(activity, String.format(activity.getResources().getString(
                        R.string.fragment_product_detail_member_price), discountPrice)));
                memberLevelNameText.setText(memberLevels.get(index).getName());
            }
        }
    }

    /**
     * Wraps the text in one space on each side, for example "abc" becomes " abc ".
     */
    private String padWithSpaces(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ").append(text).append(" ");
        return stringBuilder.toString();
    }

    private void showGroupRules() {
        // Builds two forms of the group price rules. One is a styled bullet list for the page, the
        // other a semicolon-separated plain string passed to RuleActivity.
        groupRule = product.getGroupRules();
        final StringBuffer stringBuffer = new StringBuffer();
        if (groupRule != null
                && groupRule.getPriceRules() != null
                && groupRule.getPriceRules().size() > 0) {
            SpannableStringBuilder spannable = new SpannableStringBuilder("");
            int color = activity.getResources().getColor(R.color.text_color_high_light);
            String numberTag = activity.getString(R.string.pro_activity_detail_group_rule_item_tag);
            // Only the last rule can be open-ended. A ceiling of -1 there selects the "and above"
            // format; a bounded last rule uses the last-item format.
            for (int i = 0; i < groupRule.getPriceRules().size(); i++) {
                final String item;
                final GroupRule.PriceRule priceRule = groupRule.getPriceRules().get(i);
                if (i == groupRule.getPriceRules().size() - 1) {
                    //判断是否是最后一项：
                    if (groupRule.getPriceRules().get(i).getCeil() == -1) {
                        //判断为"以上"类型
                        item = String.format(activity.getString(R.string.pro_activity_detail_group_rule_item_last_type_no_limit),
                                priceRule.getFloor(), PriceFormatter.formatPrice(priceRule.getPrice()));
                        // The plain copy ends each item with ";". Non-last items use "; " and get
                        // a line break in the styled version.
                        stringBuffer.append(item).append(";");
                        SpannableString bulletLine = new SpannableString("• ".concat(item));
                        bulletLine.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // bulletLine starts with the two-character "• ", so +2 shifts a position found
                        // in item to the same position in bulletLine. The first span colours the bullet
                        // only.
                        bulletLine.setSpan(new ForegroundColorSpan(color), item.indexOf(numberTag) + numberTag.length() + 2, item.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(bulletLine);
                    } else {
                        //非"以上"类型
                        item = String.format(activity.getString(R.string.pro_activity_detail_group_rule_item_last),
                                priceRule.getFloor(), PriceFormatter.formatPrice(priceRule.getPrice()));
                        stringBuffer.append(item).append(";");
                        SpannableString bulletLine = new SpannableString("• ".concat(item));
                        bulletLine.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        bulletLine.setSpan(new ForegroundColorSpan(color), item.indexOf(numberTag) + numberTag.length() + 2, item.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(bulletLine);
                    }
                } else {
                    // Non-last rules show floor, ceiling and price.
                    item = String.format(activity.getString(R.string.pro_activity_detail_group_rule_item),
                            priceRule.getFloor(), priceRule.getCeil(), PriceFormatter.formatPrice(priceRule.getPrice()));
                    stringBuffer.append(item).append("; ");
                    SpannableString bulletLine = new SpannableString("• ".concat(item));
                    bulletLine.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bulletLine.setSpan(new ForegroundColorSpan(color), item.indexOf(numberTag) + numberTag.length() + 2, item.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(bulletLine).append("\n");
                }
            }
            groupRuleLayout.setVisibility(View.VISIBLE);
            groupRuleContent.setText(spannable);
            groupRuleAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action opens RuleActivity with the plain rule text and the group flag
                    // set.
                    startActivity(new Intent(activity, RuleActivity.class)
                            .putExtra("intent_key_rule", stringBuffer.toString())
                            .putExtra("intent_key_is_group", true));
                }
            });

            // Open groups are loaded only here, after groupRule is set, because each group's
            // refund text is computed from its price rules.
            loadGroupPurchases();
        }
    }
    private TextView postText;

    private ImageView img_expand, img_shrink;
    private RelativeLayout memberLevelBuyLayout;

    private void loadGroupPurchases() {
        BusinessApi.getInstance().getGroupInfo(product.getId(), new ResponseHandler.ResultCallback<MaxResponse<GroupPurchase>>() {
            @Override
            public void onSuccess(MaxResponse<GroupPurchase> response) {
                if (response == null)
                    return;
                // A null response or a count of 0 or less adds nothing and leaves the container
                // hidden.
                if (response.getCount() <= 0) {
                    return;
                }

                for (int i = 0; i < response.getCount(); i++) {
                    final GroupPurchase purchase = response.getResults().get(i);
                    // Remaining time is the group duration in minutes, converted to milliseconds,
                    // plus its creation time minus the server time. For example, 30 minutes,
                    // created at 1,000,000 and server time 2,000,000 gives 800,000 ms. Groups
                    // already expired are skipped.
                    final long timeLeft = purchase.getGroupTimeInterval() * 60000L + purchase.getCreatedAt() - product.getServerTime();
                    if (timeLeft < 0)
                        continue;
                    final View groupPurchaseItem = LayoutInflater.from(activity).inflate(R.layout.mbusiness_group_item_fragment_info_detail, null);
                    String reserveMoney = "";
                    // Finds the rule whose floor is at most the current member count and whose
                    // ceiling is above it, or open-ended with -1. If the group's price differs
                    // from that rule's price, the difference is shown as the amount to be
                    // returned.
                    for (int j = 0; j < groupRule.getPriceRules().size(); j++) {
                        GroupRule.PriceRule rule = groupRule.getPriceRules().get(j);
                        if (purchase.getCurrentPerson() >= rule.getFloor() && (purchase.getCurrentPerson() < rule.getCeil() || rule.getCeil() == -1)) {
                            if (purchase.getGroupPrice() != rule.getPrice()) {
                                reserveMoney = String.format(activity.getString(R.string.bbc_group_purchase_reserve_return), PriceFormatter.formatPrice(purchase.getGroupPrice() - rule.getPrice()));
                            }
                            break;
                        }
                    }
                    // The item text is the member count line followed by the return text, which
                    // stays empty when prices match.
                    String content1 = String.format(activity.getString(R.string.bbc_group_purchase_reserve_mems), purchase.getCurrentPerson());
                    String content = content1 + reserveMoney;
                    TextView textView = (TextView) groupPurchaseItem.findViewById(R.id.group_buy_no);
                    textView.setText(content);
                    groupPurchaseItem.findViewById(R.id.group_buy_go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, GroupPurchaseDetailActivity.class);
                            intent.putExtra("product_id", purchase.getProductId());
                            intent.putExtra("group_id", purchase.getId());
                            activity.startActivity(intent);
                        }
                    });
                    TextView price = (TextView) groupPurchaseItem.findViewById(R.id.group_buy_price);
                    price.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(purchase.getGroupPrice())));
                    PriceFormatter.setPriceStyle(price, true);
                    ((TextView) groupPurchaseItem.findViewById(R.id.group_buy_leader_name)).setText(purchase.getPartakers().get(0).getMemberNick());
                    // The first partaker is shown as leader, with a 40 by 40 circle-cropped avatar
                    // and a user placeholder.
                    ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, purchase.getPartakers().get(0).getMemberIcon(), 40, 40))
                            .placeholder(R.drawable.ic_user).circleCrop().into((ImageView) groupPurchaseItem.findViewById(R.id.group_buy_leader_icon));
                    final TextView timeLeftTextView = (TextView) groupPurchaseItem.findViewById(R.id.group_buy_time);
                    timeLeftTextView.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time), DateFormatUtils.formatDuration(activity, timeLeft)));
                    // Counts down every second and hides the item when time runs out.
                    CountDownTimer countDownTimer = new CountDownTimer(timeLeft, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            timeLeftTextView.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time), DateFormatUtils.formatDuration(activity, millisUntilFinished)));
                        }

                        @Override
                        public void onFinish() {
                            groupPurchaseItem.setVisibility(View.GONE);
                        }
                    };
                    countDownTimer.start();

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 5, 0, 5);
                    groupPurchaseItem.setLayoutParams(layoutParams);
                    groupBuyContainer.addView(groupPurchaseItem);
                    // The first added group makes the container visible and sets the notice with
                    // the group size minus one.
                    if (groupBuyContainer.getVisibility() == View.GONE) {
                        groupBuyContainer.setVisibility(View.VISIBLE);
                        groupNoticeText.setText(String.format(activity.getString(R.string.bbc_group_purchase_notice1), String.valueOf(purchase.getGroupPerson() - 1)));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    // hide the description without text, and the delivery views when no post is needed
    private void updateVisibility(Product product) {
        // Views are only hidden here, so this method does not show them again for a later product
        // that has a description or needs post.
        if (TextUtils.isEmpty(product.getDescription())) {
            descriptionText.setVisibility(View.GONE);
        }
        if (!product.isNeedPost()) {
            addressLayout.setVisibility(View.GONE);
            deliverFeeLayout.setVisibility(View.GONE);
            postText.setVisibility(View.GONE);
        }
    }

    // load images and videos of product
    private void bindImages(Product product) {
        // The indicator count is the icon count even though the adapter also receives the videos.
        // The indicator starts at 1 for the first page.
        final List<String> images = product.getIcons();
        attrAdapter = new AttrValueAdapter(activity, images, product.getVideos());
        viewPager.setAdapter(attrAdapter);
        imageIndicator.setItemCount(images.size());
        imageIndicator.setIndex(1);
    }


    @Override
    public void onClick(View v) {

        // Single dispatcher for every view that registered this fragment as listener, chosen by
        // view id.
        if (v.getId() == R.id.terms_layout) {
            showTermsDialog();
        } else if (v.getId() == R.id.propery_chose) {
            showSpecDialog(4);
        } else if (v.getId() == R.id.address_chose) {
            showAddressPicker();
        } else if (v.getId() == R.id.product_voucher_layout) {
            showVoucherDialog();
        } else if (v.getId() == R.id.favor_btn) {
            if (favorButton.isSelected()) {
                removeFavor();
            } else {
                addFavor();
            }
        } else if (v.getId() == R.id.promotion_layout) {
            // The promotion row acts only for promotion type 3. It opens the product list for the
            // first promotion's special offer.
            if (product.getPromotionType() == 3) {
                Intent i = new Intent(activity, ProductsActivity.class);
                i.putExtra("title", activity.getString(R.string.active_label));
                i.putExtra("promotion_key", promotions.get(0).getSpecialOfferObjectId());
                i.putExtra("from_product_detail", true);
                // Full-reduction and discount texts (item types 1 and 2) are joined with a
                // full-width comma into an Active of type 1. The Active is attached only when at
                // least one such text exists.
                List<ProductDetailFragment.AttrItem> items1 = buildPromotionItems(3);
                if (items1 != null && !items1.isEmpty()) {
                    Active active1 = new Active();
                    active1.setType(1);
                    for (ProductDetailFragment.AttrItem item : items1) {
                        if (item.getCount2() == 1 || item.getCount2() == 2) {
                            if (active1.getContent() == null) {
                                active1.setContent(item.getContent());
                            } else {
                                active1.setContent(active1.getContent() + "，" + item.getContent());
                            }
                        }
                    }
                    if (active1.getContent() != null)
                        i.putExtra("active", active1);
                }
                startActivity(i);
            }
        } else if (v.getId() == R.id.serial_layout) {
            showSerialNumberDialog();
        } else if (v.getId() == R.id.layout_fragment_product_detail_member_level_buy) {
            // Buying a member level requires login and passes the product price and id to
            // MemberLevelBuyActivity.
            if (UserManager.getInstance().needsLogin(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                Intent intent = new Intent(activity, MemberLevelBuyActivity.class);
                intent.putExtra("product_price", product.getPrice());
                intent.putExtra("product_id", product.getId());
                startActivity(intent);
            }
        }
    }

    // whether the chosen quantity may be bought; shows the reason when not
    private boolean canBuy(int type) {
        // Checks run in order: product loaded, spec chosen, level permission, then flash-sale or
        // stock and purchase limits, payment support and the 9999 cap. The first failing check
        // shows its message.
        if (product == null) {
            return false;
        }
        // A product with custom attributes needs a resolved combination. The toast lists the
        // attribute names still unselected.
        if (selectedAttrs == null && product.getCustomAttr() != null && !product.getCustomAttr().isEmpty()) {
            ToastUtils2.showMessage(activity, getSelectedSummary());
            return false;
        }

        // the quantity of products
        int count = quantity;
        // Type 3 checks the dialog quantity alone. Other types add what the cart already holds for
        // the same product and spec: for example, 3 in the cart plus 2 chosen is checked as 5.
        if (type == 3) {
            count = quantity;
        } else {
            if (findCartItem() != null) {
                count = findCartItem().getCount() + quantity;
            }
        }
        boolean canBuy = true;
        boolean hasLevelPermission = true;
        // Level rules apply only when the product has levels and the level switch is on. A missing
        // level then fails the check.
        if (product.hasLevels() && product.isLevelSwitch()) {
            hasLevelPermission = level != null && product.contain(level);
        }

        if (!hasLevelPermission) {
            canBuy = false;
            // When the resource allows buying levels, the dialog offers an upgrade that opens a
            // deep link built from the app_id string and the custom "ixdelin.action.goto" action.
            // Otherwise it only explains the restriction.
            if (activity.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                String content = String.format(activity.getResources().getString(R.string.product_level_limit_dialog_content), product.getLevelsText());
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(content)
                        .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(activity.getString(R.string.app_id) + "://module.account.levelbuy"));
                                intent.setAction("ixdelin.action.goto");
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null).show();

            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(String.format(getString(R.string.mcommon_level_limit_dialog_content), product.getLevelsText()))
                        .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                        .show();
            }
        } else {
            // During a flash sale the count is checked against the remaining sale units first,
            // then against the per-user limit.
            if (LimitBuyUtil.isPanicBuying(product)) {
                if (count > product.getPanicCount()) {
                    canBuy = false;
                    ToastUtils2.showMessageRes(activity, R.string.activity_cart_no_more);
                } else {
                    if (count > product.getSingleUserLimitCount()) {
                        canBuy = false;
                        String content = String.format(activity.getString(R.string.toast_limit_buy), product.getSingleUserLimitCount());
                        content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                        ToastUtils2.showMessage(activity, content);
                    }
                }
            }else {
                if (product.getStockControl() == 1) {
                    // With stock control on, the selected combination's stock is used when one is
                    // resolved, otherwise the product stock. Zero stock and an excessive count
                    // give different messages, and the purchase limit is checked last.
                    if (selectedAttrs != null) {
                        if (selectedAttrs.getStock() == 0) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.product_no_stock);
                        } else if (count > selectedAttrs.getStock()) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.activity_cart_no_more);
                        } else {
                            if (product.isLimitBuy()) {
                                if (count > product.getLimitBuyNumber()) {
                                    canBuy = false;
                                    String content = String.format(activity.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                                    content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                                    ToastUtils2.showMessage(activity, content);
                                }
                            }
                        }

                    } else {
                        if (product.getStock() == 0) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.product_no_stock);
                        } else if (count > product.getStock()) {
                            canBuy = false;
                            ToastUtils2.showMessageRes(activity, R.string.activity_cart_no_more);
                        } else {
                            if (product.isLimitBuy()) {
                                if (count > product.getLimitBuyNumber()) {
                                    canBuy = false;
                                    String content = String.format(activity.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                                    content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                                    ToastUtils2.showMessage(activity, content);
                                }
                            }
                        }
                    }
                } else {
                    // Without stock control only the purchase limit applies.
                    if (product.isLimitBuy()) {
                        if (count > product.getLimitBuyNumber()) {
                            canBuy = false;
                            String content = String.format(activity.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                            content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
                            ToastUtils2.showMessage(activity, content);
                        }
                    }
                }
            }
        }

        // When both online and on-delivery payment are disabled by resources, the product can be
        // bought only when integral exchange is permitted at scale 100. At that scale the
        // deduction equals the whole price.
        if (canBuy && activity.getResources().getInteger(R.integer.pay_on_line) == 0
                && activity.getResources().getInteger(R.integer.pay_on_delivery) == 0
                && (!product.isIntegralExchangePermit() || product.getIntegralExchangeScale() != 100)) {
            canBuy = false;
            ToastUtils2.showMessageRes(activity, R.string.activity_cart_not_support_integral);
        }

        // 9999 is the hard upper bound; it returns false with its own message.
        if (canBuy && count > 9999) {
            String content = activity.getString(R.string.limit_buy_max);
            content = PriceFormatter.replaceUnit(activity, content, product.getUnit());
            ToastUtils2.showMessage(activity, content);
            return false;
        }
        return canBuy;
    }

    // show the product's vouchers
    private void showVoucherDialog() {
        // The sheet reuses the shared voucher adapter, so it shows the list fetchVouchers filled,
        // with 8 dp spacing between items.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.mbusiness_detail_bottom_sheet_voucher, null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(activity, 8), 0));
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

    // show the service terms
    private void showTermsDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.mbusiness_bottom_sheet_dialog_recycler_view, null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);
        // The adapter gets the full parsed terms list, not only the three rows shown on the page.
        recyclerView.setAdapter(new ServiceTermsAdapter(activity, terms));
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }
    private RelativeLayout relativeLayout;

    public ProductData buildProductData(final int count) {
        // Price precedence: the member-mapped price of the selected combination or of the product,
        // then the presale price when in presale, then the flash-sale price. Later assignments
        // override earlier ones.
        ProductData productData = new ProductData();

        if (isPresell)
            productData.setPresell(product.getPresell());

        // Integral shop values start from the product and are replaced by the combination's values
        // when one is selected.
        productData.setIntegralShopFlag(product.isIntegralShopFlag());
        productData.setIntegralShopAmount(product.getIntegralShopAmount());
        productData.setIntegralShopPrice(product.getIntegralShopPrice());

        if (selectedAttrs != null) {
            long priceMapping = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), selectedAttrs.getPrice());
            productData.setPrice(priceMapping);

            if (selectedAttrs.getPresellPrice() > 0 && isPresell)
                productData.setPrice(selectedAttrs.getPresellPrice());

            // A combination without its own image falls back to the first product icon.
            if (!TextUtils.isEmpty(selectedAttrs.getImage())) {
                productData.setImageUrl(selectedAttrs.getImage());
            } else {
                productData.setImageUrl(product.getIcons().get(0));
            }

            productData.setIntegralShopAmount(selectedAttrs.getIntegralShopAmount());
            productData.setIntegralShopPrice(selectedAttrs.getIntegralShopPrice());
        } else {
            long priceMapping = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
            productData.setPrice(priceMapping);

            if (isPresell)
                productData.setPrice(product.getPresell().getPresellPrice());

            productData.setImageUrl(product.getIcons().get(0));
        }

        // For wholesale products the current quantity becomes the minimum buy number, so the order
        // keeps the tier the user picked. Other products keep their configured minimum, at least
        // 1.
        if(isWholesale()){
            productData.setWholesalePricesData(product.getWholesalePricesData());
            productData.setWholesaleEnable(true);
            productData.setMinBuyNumber(quantity);
        }else {
            productData.setMinBuyNumber(product.getMinBuyNumber() < 1 ? 1 : product.getMinBuyNumber());
        }

        productData.setId(product.getId());
        // attrContentList is joined with full-width commas and the last comma removed. For
        // example, [Color:Red, Size:L] becomes "Color:Red，Size:L".
        String attrContent = "";
        for (String string : attrContentList) {
            attrContent += string + "，";
        }
        if (attrContent.length() > 0) {
            attrContent = attrContent.substring(0, attrContent.length() - 1);
            productData.setTitle(product.getTitle());
            productData.setAttrContent(attrContent);
        } else {
            productData.setTitle(product.getTitle());
        }
        // The count argument is stored as given; callers pass quantity.
        productData.setCount(count);

        productData.setAddNumber(product.getAddNumber() < 1 ? 1 : product.getAddNumber());
        productData.setOriginalPrice(product.getOriginalPrice());
        productData.setValid(product.isValid());
        productData.setStock(product.getStock());
        productData.setStockControl(product.getStockControl());
        // The key is the resolved spec ids joined by ".", empty when nothing matches. The call
        // also refreshes selectedAttrs from the same attrList.
        productData.setCustomAttrKey(resolveSelectedSpecIds());

        productData.setIntegralExchangePermit(product.isIntegralExchangePermit());
        productData.setIntegralExchangeScale(product.getIntegralExchangeScale());
        productData.setLabel(label);
        productData.setFreightId(product.getFreightId());
        productData.setChecked(true);

        productData.setNeedPost(product.isNeedPost());
        productData.setHideBalancePay(product.isHideBalancePay());
        productData.setMallId(product.getMall().getObjectId());
        productData.setMallTitle(product.getMall().getName());
        productData.setPostType(product.getPostType());

        productData.setMallScope(product.getMall());

        productData.setSerialNumber(product.getSerialNumber());
        productData.setAdditionalFee(product.getAdditionalFee());

        // A flash sale replaces price, stock and limit with the sale values and forces stock
        // control on, so the order screen checks against sale units.
        if (LimitBuyUtil.isPanicBuying(product)) {
            productData.setPrice(product.getPanicPrice());
            productData.setStock(product.getPanicCount());
            productData.setStockControl(1);
            productData.setLimitBuy(true);
            productData.setLimitBuyNumber(product.getSingleUserLimitCount());
            productData.setPanic(true);
        } else {
            productData.setPanic(false);
            productData.setLimitBuy(product.isLimitBuy());
            productData.setLimitBuyNumber(product.getLimitBuyNumber());
        }
        productData.setSpecialOfferType(0);
        // Special offer type 3 and the first promotion's id are set only when promotions have been
        // loaded; otherwise the type stays 0.
        if (promotions != null && !promotions.isEmpty()) {
            productData.setSpecialOfferId(promotions.get(0).getSpecialOfferObjectId());
            productData.setSpecialOfferType(3);
        }

        // 设置产品的商品分类
        List<Product.Category> categories = product.getCategories();
        // Category names are copied into a list stored as the product type.
        if (categories != null && categories.size() > 0) {
            List<String> productTypes = new ArrayList<>();
            for (Product.Category category : categories) {
                productTypes.add(category.getName());
            }
            productData.setType((ArrayList<String>) productTypes);
        }
        // attrList is joined with ASCII commas. For example, [Red, L] gives "Red,L", and an empty
        // list gives "".
        String attr = "";
        for (String string : attrList) {
            attr = attr + string + ",";
        }
        if (attr.length() < 1) {
            productData.setAttrText("");
        } else {
            productData.setAttrText(attr.substring(0, attr.length() - 1));
        }

        return productData;
    }

    public void onActionClick(int actionId) {
        // With attribute combinations every action goes through the spec dialog. Without them, 1
        // adds to the cart, 3 needs login and opens the count dialog, and 5 and 6 open the count
        // dialog.
        if (hasCustomAttrs) {
            showSpecDialog(actionId);
        } else {
            if (actionId == 1) {
                // When the cart already holds at least the current quantity, the amount added is
                // reset to one step. For example, with 4 in the cart, quantity 1 and step 2, the
                // cart becomes 6.
                ProductData productData = findCartItem();
                if (productData != null && productData.getCount() >= quantity) {
                    quantity = addNumber;
                }
                addToCart(actionId);
            } else if (actionId == 3) {
                if (UserManager.getInstance().needLogin(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    showCountDialog(3);
                }
            } else if (actionId == 5) {
                showCountDialog(5);
            } else if (actionId == 6) {
                showCountDialog(6);
            }
        }
    }

    private void startPreSellOrder() {
        // Presale deposit orders require login, then open PreSellOrderConfirmActivity with the
        // built data and the chosen address id.
        if (UserManager.getInstance().needLogin(activity)) {
            LoginNavigator.toLogin(activity);
            return;
        }
        ProductData productData = buildProductData(quantity);
        Intent intent = new Intent(activity, PreSellOrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("passed_address_id", passedAddressId);
        startActivity(intent);
    }

    public boolean addToCart(int actionId) {
        // Reuses canBuy with the same action id, so types other than 3 include the cart count in
        // the checks.
        if (!canBuy(actionId)) {
            return false;
        }
        CartManager2 manager = CartManager2.getInstance(activity.getApplicationContext());

        // An existing line for the same product and spec gets the new quantity added to its count.
        // Otherwise a new line is built from the current selection.
        ProductData cartProduct = findCartItem();
        if (cartProduct != null) {
            cartProduct.setCount(quantity + cartProduct.getCount());
            manager.update(cartProduct);
            ((ProductDetailActivity) activity).updateCartBadge();
        } else {
            ProductData newProduct = buildProductData(quantity);
            manager.add(newProduct);
            ((ProductDetailActivity) activity).updateCartBadge();
        }

        ToastUtils2.showAddedToCart(activity);
        // The cart event is posted to EventBus after the toast.
        EventBus.getDefault().post(new AMEvent.WaimaiCart());
        return true;
    }

    private ProductData findCartItem() {
        // Returns the first cart line whose id matches the product and whose spec key is null or
        // equal to the resolved key. A null key therefore matches any selection.
        CartManager2 manager = CartManager2.getInstance(activity.getApplicationContext());
        ProductData cartProduct = null;
        if (manager.getProducts() != null && !manager.getProducts().isEmpty()) {
            List<ProductData> data = manager.getProducts();
            for (ProductData pd : data) {
                if (pd.getId() != null && pd.getId().equals(product.getId())) {
                    if (pd.getCustomAttrKey() == null || pd.getCustomAttrKey().equals(resolveSelectedSpecIds())) {
                        cartProduct = pd;
                        break;
                    }
                }
            }
        }
        return cartProduct;
    }
    private TextView depositPriceText;
    private TextView countText;

    public void showCountDialog(final int actionId) {
        // Count dialog for products without attribute combinations; its buttons depend on
        // actionId.
        final Dialog dialog = new Dialog(activity, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mbusiness_layout_count_chose);
        // Touches on the dialog root dismiss it on finger up. Returning true consumes every event
        // the root receives.
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        // Buying requires login. Wholesale products must reach their minimum count; a shortfall
        // returns early and keeps the dialog open, while every other path dismisses it.
        View.OnClickListener buyNowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().needLogin(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    if(isWholesale()){
                        int min = WholesaleUtil.getMinCount(product.getWholesalePricesData(),resolveSelectedSpecIds());
                        if(quantity < min){
                            ToastUtils2.show(activity,
                                    String.format(getString(R.string.text_wholesale_min_count),min));
                            return;
                        }
                    }
                    goToOrderConfirm(actionId);
                }
                dialog.dismiss();
            }
        };

        View.OnClickListener addToCartListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart(actionId);
                dialog.dismiss();
            }
        };

        // Action 5 shows both the cart and buy buttons. Every other action shows a single
        // full-width buy button.
        if (actionId == 5) {
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addToCartListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyNowListener);
        } else {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button buyBtn = (Button) dialog.findViewById(R.id.dialog_buy_btn);
            buyBtn.setBackgroundResource(R.drawable.bg_btn_no_corner);
            buyBtn.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            // Deposit presale (type 2), for action 6 or while in presale, goes to the presale
            // order screen unless the presale has ended.
            if ((actionId == 6 || isPresell) && product.getPresell().getPresellType() == 2) {
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                            ToastUtils2.show(activity, R.string.deposit_price_time_overed);
                        } else {
                            startPreSellOrder();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                buyBtn.setOnClickListener(buyNowListener);
            }
        }

        // A dialog opened to join a group finishes the activity when dismissed, whether or not an
        // order was placed.
        if (groupId > 0) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        // The dialog's views are stored in fields, so updatePriceText and updatePriceAndStock
        // write into the most recently opened dialog.
        priceText = (TextView) dialog.findViewById(R.id.dialog_product_price);
        coverImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        // 定金
        depositPriceText = (TextView) dialog.findViewById(R.id.dialog_deposit_price);
        countLabel = (TextView) dialog.findViewById(R.id.dialog_stock_control);
        if (priceText != null) {
            updatePriceText(actionId);
            // Stock label states: no stock with control on and zero stock, empty with control off,
            // and the count with unit otherwise. A flash sale replaces both price and stock with
            // the sale values.
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else if (product.getStockControl() == 0) {
                countLabel.setText("");
            } else {
                countLabel.setText(String.format(this.activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getStock()));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
            if (LimitBuyUtil.isPanicBuying(product)) {
                priceText.setText(String.format(this.activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.format(product.getPanicPrice())));
                if (product.getPanicCount() == 0) {
                    countLabel.setText(R.string.product_no_stock);
                } else {
                    countLabel.setText(String.format(this.activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                    PriceFormatter.appendUnit(countLabel, product.getUnit());
                }
            }
            // The cover thumbnail is requested at 70 by 70 with a placeholder.
            ImageLoader2.with(activity).load(ImageUrlUtils.getThumbnailUrl(activity, ImageUrlUtils.getFullUrl(product.getCoverIcon()), 70, 70)).placeholder(R.drawable.def_item).into(coverImage);
        }

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        // The quantity row is inflated and appended to the dialog's container.
        RelativeLayout countView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        ImageButton minus = (ImageButton) countView.findViewById(R.id.minus_btn);
        ImageButton plus = (ImageButton) countView.findViewById(R.id.add_btn);
        TextView limitBuyText = (TextView) countView.findViewById(R.id.limit_buy);
        // The limit hint uses the per-user sale limit during a flash sale, otherwise the purchase
        // limit, and only when it is positive.
        if (LimitBuyUtil.isPanicBuying(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitBuyText.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                PriceFormatter.appendUnit(limitBuyText, product.getUnit());
            }
        } else {
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
                limitBuyText.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
                PriceFormatter.appendUnit(limitBuyText, product.getUnit());
            }
        }
        countText = (TextView) countView.findViewById(R.id.product_count);
        countText.setText(String.valueOf(quantity));
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed count goes through updateCount with the current quantity as oldCount, so
                // a rejected value restores it.
                ToastUtils.showCountPicker(activity, quantity, new ToastUtils.CountPickerListener() {
                    @Override
                    public void onCountChosen(int count) {
                        updateCount(count, actionId, quantity);
                    }
                });
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus moves down one step and clamps at the minimum with a toast. For example,
                // minimum 2, step 3: 5 becomes 2, and 2 would become -1, so it stays at 2.
                quantity -= addNumber;
                if (quantity < minBuyNumber) {
                    quantity = minBuyNumber;
                    ToastUtils2.show(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
                }
                countText.setText(String.valueOf(quantity));
                updatePriceText(actionId);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus passes oldCount -1, so a rejected step is undone by subtracting addNumber.
                int toCount = quantity + addNumber;
                updateCount(toCount, actionId, -1);
            }
        });
        container.addView(countView);

        // Products of type 2 hide the add-to-cart button.
        if (product != null && product.getType() == 2) {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void updatePriceText(int actionId) {
        // Does nothing until a dialog has bound priceText.
        if (priceText == null) {
            return;
        }
        if (hasCustomAttrs) {
            updatePriceAndStock();
        } else {
            // Price choice in order: the group price (the argument price when groupId is
            // positive), the member price for actions 3 and 5, the wholesale tier for the current
            // quantity, then the presale text override.
            long price = product.getGroupPrice();
            if (groupId > 0) {
                price = groupPrice;
            }
            if (3 == actionId || actionId == 5) {
                // The long member price is narrowed to int here.
                price = (int) MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
            }
            if(isWholesale()){
                price = WholesaleUtil.getPrice(product.getWholesalePricesData(), resolveSelectedSpecIds(), quantity);
            }
            priceText.setText(String.format(activity.getString(R.string.activity_product_detail_price), PriceFormatter.format(price)));
            if(isWholesale()){
                PriceFormatter.applyPriceStyle(priceText, true);  // 批发价格
            }else{
                PriceFormatter.applyPriceStyle(priceText, product);  // 普通价格
                if (3 == actionId || actionId == 5) {
                    PriceFormatter.applyMemberPriceStyle(priceText);
                }
            }
            // Action 6 or presale shows the full presale price at 0.7 relative size. The deposit
            // line is added unless the presale type is 1.
            if (actionId == 6 || isPresell) {
                price = (int) product.getPresell().getPresellPrice();
                priceText.setText(String.format(activity.getString(R.string.pre_sell_all_price), PriceFormatter.format(price)));
                PriceFormatter.applyRelativeSize(priceText, 0.7f, false);
                if (product.getPresell().getPresellType() != 1) {
                    depositPriceText.setVisibility(View.VISIBLE);
                    depositPriceText.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), PriceFormatter.format(product.getPresell().getDepositPrice())));
                    PriceFormatter.applyRelativeSize(depositPriceText, 0.7f, false);
                }
            }
        }
    }

    private LinearLayout attrContainer;
    private TextView attrSummaryView;
    private TextView bottomTipLabel;

    public void showSpecDialog(final int type) {
        // Type 2 sets buyNowMode so updatePriceAndStock shows the group price. Any other type
        // clears it.
        buyNowMode = type == 2;
        final Dialog dialog = new Dialog(activity, R.style.smart_dialog);
        dialog.setContentView(R.layout.mbusiness_layout_property_chose);
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        // Buying needs login. With favorite set, the wholesale minimum for the resolved
        // combination is enforced before goToOrderConfirm.
        final View.OnClickListener buyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().needsLogin(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    if (favorite) {
                        int wholeSale = WholesaleUtil.getMinCount(product.getWholesalePricesData(), resolveSelectedSpecIds());

                        if (quantity < wholeSale) {
                            ToastUtils2.showText(activity, String.format(getString(R.string.text_wholesale_min_count), wholeSale));
                            return;
                        }
                    }
                    goToOrderConfirm(type);
                    dialog.dismiss();
                }
            }
        };

        final View.OnClickListener addCartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(type);
                // With favorite set on a multi-spec product the dialog stays open for another
                // combination and the count is reset to 1. Otherwise it closes after adding.
                if (favorite && product.isMultiSpec()) {
                    quantity = 1;
                    updateCount(quantity, type, quantity);
                } else {
                    dialog.dismiss();
                }
            }
        };
        // In the type-4 presale dialog the dialog_add_btn is named confirmButton and the
        // dialog_buy_btn cartButton. Both are disabled before presale starts, and deposit mode
        // turns the buy button into a pay-deposit action.
        if (type == 4 && isPresell) { //预售商品
            Button confirmButton = (Button) dialog.findViewById(R.id.dialog_add_btn);
            Button cartButton = (Button) dialog.findViewById(R.id.dialog_buy_btn);

            if (product.getPresell().getPresellStartAt() > System.currentTimeMillis()) {
                confirmButton.setEnabled(false);
                cartButton.setEnabled(false);
                if (product.getPresell().getPresellType() == 2) {
                    cartButton.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                }
                cartButton.setBackgroundColor(activity.getResources().getColor(R.color.bg_btn_disable));
            } else if (product.getPresell().getPresellType() == 2) {//定金模式
                // Deposit mode disables the other button. Paying checks the presale end time
                // first, and the dialog stays open when it has passed.
                confirmButton.setEnabled(false);
                cartButton.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                cartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                            ToastUtils2.showTextRes(activity, R.string.deposit_price_time_overed);
                        } else {
                            startPreSellOrder();
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // Full-payment presale keeps both normal actions.
                dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addCartClickListener);
                dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyClickListener);
            }
        } else if (type == 4 || type == 5 || (type == 1 && hideSinglePrice)) {
            // Types 4 and 5, and type 1 during a group buy, show both the cart and buy buttons.
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addCartClickListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(buyClickListener);
        } else {
            // Every other case shows one full-width button. Type 1 adds to the cart, deposit
            // presale pays the deposit, and the rest buy, finishing the activity when a group
            // dialog closes.
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button cancelButton = (Button) dialog.findViewById(R.id.dialog_buy_btn);
            cancelButton.setBackgroundResource(R.drawable.bg_btn_no_corner);
            cancelButton.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            if (type == 1) {
                cancelButton.setOnClickListener(addCartClickListener); //加入购物车
            } else {
                if (isPresell && product.getPresell().getPresellType() == 2) {//定金模式
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                                ToastUtils2.showTextRes(activity, R.string.deposit_price_time_overed);
                            } else {
                                startPreSellOrder();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    cancelButton.setOnClickListener(buyClickListener);
                    if (type == 2 && groupId > 0) {
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                    }
                }
            }
        }

        // Type 2 products hide the add-to-cart button, as in the count dialog.
        if (product != null && product.getType() == 2) {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        }

        // These fields now point at this dialog's views, including its own tier views, which share
        // ids with the page's tier layout.
        coverImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        cartIcon = (ImageView) dialog.findViewById(R.id.dialog_product_image2);
        priceText = (TextView) dialog.findViewById(R.id.dialog_product_price);
        depositPriceText  = (TextView) dialog.findViewById(R.id.dialog_deposit_price);
        countLabel = (TextView) dialog.findViewById(R.id.dialog_stock_control);
        attrSummaryView = (TextView) dialog.findViewById(R.id.dialog_attr);
        pageBottomView = dialog.findViewById(R.id.rl_wholesale_price);
        bottomBarView = dialog.findViewById(R.id.ll_wholesale1);
        cartBarView = dialog.findViewById(R.id.ll_wholesale2);
        buyBarView = dialog.findViewById(R.id.ll_wholesale3);
        bottomPriceLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_price1);
        bottomCartLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_price2);
        bottomCollectLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_price3);
        bottomBuyLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_limit1);
        bottomShareLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_limit2);
        bottomTipLabel = (TextView) dialog.findViewById(R.id.tv_wholesale_limit3);
        bottomStatusLabel = (TextView) dialog.findViewById(R.id.tv_show_price);
        // Tier slots start INVISIBLE and are revealed by showBottomBarWholesalePrices.
        bottomBarView.setVisibility(View.INVISIBLE);
        cartBarView.setVisibility(View.INVISIBLE);
        buyBarView.setVisibility(View.INVISIBLE);

        // With favorite set the dialog shows wholesale prices; otherwise its tier block and range
        // label are hidden.
        if (favorite) {
            updateWholesalePrice();
        } else {
            bottomStatusLabel.setVisibility(View.GONE);
            pageBottomView.setVisibility(View.GONE);
        }


        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer opens at the selected combination's image. It starts at index 0 when
                // no combination is resolved or its image is not in imageUrls.
                int selectedIndex = selectedAttrs == null ? 0 : imageUrls.indexOf(selectedAttrs.getImage());
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }

                Intent intent = new Intent(activity, ImageSlideViewerActivity.class);
                intent.putStringArrayListExtra("pics", imageUrls);
                intent.putStringArrayListExtra("texts", imageTexts);
                intent.putExtra("show_number", true);
                intent.putExtra("position", selectedIndex);
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                        coverImage,
                        activity.getString(R.string.slide_image_transition_name));
                ActivityCompat.startActivity(activity, intent, transitionActivityOptions.toBundle());
            }
        });

        // Runs after the dialog's price views are bound, so the dialog opens with current price
        // and stock.
        updatePriceAndStock();

        //加入属性
        attrContainer = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        // One row per custom attribute, in order. updateOptionAvailability relies on row i sitting
        // at child index i of attrContainer.
        int index = 0;
        for (CustomAttr attr : product.getCustomAttr()) {
            addAttrRow(attr, index++);
        }
        // The quantity row is added after the attribute rows, so the attribute rows keep child
        // indexes 0 and 1.
        updateOptionAvailability();

        RelativeLayout viewFlowCount = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        final ImageButton minusButton = (ImageButton) viewFlowCount.findViewById(R.id.minus_btn);
        final ImageButton addButton = (ImageButton) viewFlowCount.findViewById(R.id.add_btn);
        countText = (TextView) viewFlowCount.findViewById(R.id.product_count);
        countText.setText(String.valueOf(quantity));
        // A typed count is validated by updateCount, which restores the previous quantity on
        // rejection.
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showCountInput(activity, quantity, new ToastUtils.CountPickerListener() {
                    @Override
                    public void onCountPicked(int count) {
                        updateCount(count, type, quantity);
                    }
                });
            }
        });
        TextView tvLimitBuy = (TextView) viewFlowCount.findViewById(R.id.limit_buy);
        // The limit hint follows the same rule as in the count dialog.
        if (LimitBuyUtil.isPanicBuy(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                tvLimitBuy.setText(String.format(activity.getString(R.string.attr_limit_buy),
                        product.getSingleUserLimitCount()));
                PriceFormatter.applyUnit(tvLimitBuy,product.getUnit());
            }
        } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            tvLimitBuy.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
            PriceFormatter.applyUnit(tvLimitBuy,product.getUnit());
        }
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus clamps to the minimum, then re-validates the new value through updateCount
                // so stock and limits are applied.
                quantity = quantity - addNumber;
                if (quantity < minBuyNumber) {
                    quantity = minBuyNumber;
                    ToastUtils2.showText(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
                }
                countText.setText(String.valueOf(quantity));
                updateSelectionText();
                updateCount(quantity, type, -1);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus asks for one step more and lets updateCount reject it.
                updateCount(quantity + addNumber, type, -1);
            }
        });
        // The quantity row is added last, below the attribute rows.
        attrContainer.addView(viewFlowCount);

        //底部一整条
        Window window = dialog.getWindow();
        //设置弹出位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.dialog_style);
        //设置对话框大小

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The dialog spans the display width at the bottom. The attributes are applied after show
        // so the window keeps this width.
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = display.getWidth();
        dialog.show();
        window.setAttributes(p);

        // A final summary refresh after all rows exist.
        updateSelectionText();
    }

    private void showBottomBarWholesalePrices(List<Product.WholesalePrices> wholesalePricesData) {
        // Dialog counterpart of showWholesalePrices. Each later tier hides the slots after it, so
        // two tiers leave the third INVISIBLE. A null or empty list leaves the slots as they are.
        if (wholesalePricesData != null && wholesalePricesData.size() > 0) {
            String unit;
            if (TextUtils.isEmpty(product.getUnit())) {
                unit = getString(R.string.activity_product_detail_unit);
            } else {
                unit = product.getUnit();
            }
            if (wholesalePricesData.size() >= 1) {
                bottomBarView.setVisibility(View.VISIBLE);
                cartBarView.setVisibility(View.INVISIBLE);
                buyBarView.setVisibility(View.INVISIBLE);
                Product.WholesalePrices data = wholesalePricesData.get(0);
                bottomPriceLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(data.getWholesalePrice())));
                PriceFormatter.scaleText(bottomPriceLabel, 1.8f, true);
                if (data.getStartWholesaleCount() > 0) {
                    bottomBuyLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_start), data.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePricesData.size() >= 2) {
                cartBarView.setVisibility(View.VISIBLE);
                buyBarView.setVisibility(View.INVISIBLE);
                Product.WholesalePrices data = wholesalePricesData.get(1);
                bottomCartLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(data.getWholesalePrice())));
                PriceFormatter.scaleText(bottomCartLabel, 1.8f, true);
                if (data.getStartWholesaleCount() > 0 && data.getEndWholesaleCount() > 0) {
                    bottomShareLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            data.getStartWholesaleCount(), data.getEndWholesaleCount(), unit));
                } else {
                    bottomShareLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_max), data.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePricesData.size() >= 3) {
                buyBarView.setVisibility(View.VISIBLE);
                Product.WholesalePrices data = wholesalePricesData.get(2);
                bottomCollectLabel.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(data.getWholesalePrice())));
                PriceFormatter.scaleText(bottomCollectLabel, 1.8f, true);
                if (data.getStartWholesaleCount() > 0 && data.getEndWholesaleCount() > 0) {
                    bottomTipLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_range),
                            data.getStartWholesaleCount(), data.getEndWholesaleCount(), unit));
                } else {
                    bottomTipLabel.setText(String.format(getString(R.string.text_wholesale_count_limit_max), data.getStartWholesaleCount(), unit));
                }
            }
        }
    }

    private void updateCount(int requestedCount, int type, int oldCount) {
        //最大数量限制为9999
        if (requestedCount > 9999) {
            // Counts above 9999 are refused outright with a toast.
            String limitBuyMax = activity.getString(R.string.limit_buy_max);
            String limitBuyMaxString = PriceFormatter.withUnit(activity, limitBuyMax, product.getUnit());
            ToastUtils2.showText(activity, limitBuyMaxString);
            return;
        }
        //如果(requestedCount - minBuyNumber)不能整除addNumber
        if (requestedCount < minBuyNumber || (requestedCount - minBuyNumber) % addNumber != 0) {
            // A valid count is the minimum plus a whole number of steps. For example, minimum 2
            // and step 3 accept 2, 5 and 8 but reject 6, because (6 - 2) % 3 = 1.
            ToastUtils2.showText(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
            return;
        }

        // The count is accepted first and rolled back on a failed check. Rollback subtracts one
        // step, or restores oldCount when it is not -1 because the value was typed.
        quantity = requestedCount;
        int countMax = quantity;
        //查看购物车中该商品的数量
        if ((type == 1 || type == 4) && findCartItem() != null) {
            // Cart-adding types 1 and 4 include what the cart already holds in the checks.
            countMax += findCartItem().getCount();
        }
        // During a flash sale the total is checked against remaining sale units, then against the
        // per-user limit when that limit is positive.
        if (LimitBuyUtil.isPanicBuy(product)) {//限时抢购限制
            if (countMax > product.getPanicCount()) {//购物车数量+选择数量 > 抢购总数
                quantity -= addNumber;
                if (oldCount != -1) {
                    // 如果是在数量选择框直接输入,应该直接还原原始值
                    quantity = oldCount;
                }
                ToastUtils2.showTextRes(activity, R.string.activity_cart_no_more);
            } else {
                if (product.getSingleUserLimitCount() > 0 && countMax > product.getSingleUserLimitCount()) {
                    quantity -= addNumber;
                    String limitBuy = String.format(activity.getString(R.string.toast_limit_buy),
                            product.getSingleUserLimitCount());
                    String limitBuyString = PriceFormatter.withUnit(activity, limitBuy, product.getUnit());
                    if (oldCount != -1) {
                        quantity = oldCount;
                    }
                    ToastUtils2.showText(activity, limitBuyString);
                } else {
                    // A passing count updates the count text, the summary and the dialog price.
                    countText.setText(String.valueOf(quantity));
                    updateSelectionText();
                    updatePriceText(type);
                }
            }
        } else {
            // With stock control on, the total is checked against the resolved combination's
            // stock, or the product stock when none is resolved.
            if (product.getStockControl() == 1 && countMax > (selectedAttrs == null ? product.getStock() : selectedAttrs.getStock())) {
                quantity -= addNumber;
                if (oldCount != -1) {
                    quantity = oldCount;
                }
                ToastUtils2.showTextRes(activity, R.string.activity_cart_no_more);
                return;
            }
            // The purchase limit applies only when enabled and positive.
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && countMax > product.getLimitBuyNumber()) {
                quantity -= addNumber;
                String limitBuy = String.format(activity.getString(R.string.toast_limit_buy),
                        product.getLimitBuyNumber());
                String limitBuyString = PriceFormatter.withUnit(activity, limitBuy, product.getUnit());
                if (oldCount != -1) {
                    quantity = oldCount;
                }
                ToastUtils2.showText(activity, limitBuyString);
            } else {
                countText.setText(String.valueOf(quantity));
                updateSelectionText();
                updatePriceText(type);
            }
        }
    }
    /**
     * Freight fee text view. loadFreightFee writes the fetched fee into it.
     */
    private TextView freightTextView;
    private LinearLayout contentLayout;
    /**
     * Zone code for the freight request. It starts at 0 and is set by applyAddress and
     * loadDefaultAddress.
     */
    private int zoneCode = 0;

    /**
     * Adds a row of selectable values for one custom attribute
     */
    private void addAttrRow(CustomAttr customAttr, int index) {
        // Builds one attribute row: a title and one selectable view per value in a FlowLayout.
        final LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout attrRow = (LinearLayout) inflater.inflate(R.layout.mbusiness_view_flow, null);
        TextView tvAttrName = (TextView) attrRow.findViewById(R.id.flow_title);
        tvAttrName.setText(customAttr.getText());
        FlowLayout flLayout = (FlowLayout) attrRow.findViewById(R.id.flow_layout);
        List<ProductAttrValue> val = customAttr.getVal();

        for (ProductAttrValue productAttrValue : val) {
            TextView textView = (TextView) inflater.inflate(R.layout.mbusiness_view_attr, flLayout, false);
            textView.setText(productAttrValue.getVal());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected value clears it to "noSelected", empty content and -1.
                    // Tapping another value deselects its siblings and records its text,
                    // "name:value" and child index.
                    if (v.isSelected()) {
                        v.setSelected(false);

                        attrList.set(index, "noSelected");
                        attrContentList.set(index, "");
                        attrIds.set(index, -1);
                    } else {
                        for (int i = 0; i < flLayout.getChildCount(); i++) {
                            flLayout.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);

                        attrList.set(index, ((TextView) v).getText().toString());
                        attrContentList.set(index, customAttr.getText() + ":" + ((TextView) v).getText().toString());
                        attrIds.set(index, flLayout.indexOfChild(v));
                    }
                    // After any change the combination is resolved first, so the price, stock,
                    // tiers, count text, summary and availability that follow all read the new
                    // selection.
                    attrChanged = true;
                    resolveSelectedSpecIds();
                    updatePriceAndStock();
                    updateWholesalePrice();
                    countText.setText(String.valueOf(quantity));
                    updateSelectionText();
                    updateOptionAvailability();
                }
            });
            flLayout.addView(textView);
        }
        // Restores the highlight from attrIds when the dialog is rebuilt. -1 leaves the row
        // unselected.
        if (attrIds.get(index) > -1) {
            flLayout.getChildAt(attrIds.get(index)).setSelected(true);
        }
        // Rows are appended to attrContainer, which showSpecDialog must have bound before this
        // call.
        attrContainer.addView(attrRow);
    }

    private void updateWholesalePrice() {
        /**
         * 主要是为了判断是否满足多属性
         */
        if (isWholesale() && product.isMultiSpec()) {
            // Only multi-spec wholesale products are affected. Without a resolved combination the
            // dialog shows the min-max range; with one it shows that combination's tiers.
            pageBottomView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(resolveSelectedSpecIds())) {
                bottomStatusLabel.setVisibility(View.VISIBLE);
                pageBottomView.setVisibility(View.GONE);
                bottomStatusLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(product.getWholesalePricesData().getMinPrice())) + " - " + String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(product.getWholesalePricesData().getMaxPrice())));
                PriceFormatter.applyPriceStyle(bottomStatusLabel, true);
            } else {
                bottomStatusLabel.setVisibility(View.GONE);
                pageBottomView.setVisibility(View.VISIBLE);
                showBottomBarWholesalePrices(product.getWholesalePricesData().getWholesalePrices().get(resolveSelectedSpecIds()));
            }
        }
    }

    private String getSelectedSummary() {
        // Two outputs. While any value is "noSelected" it returns the names of the unselected
        // attributes; otherwise it returns the chosen values, joined by "、". For example, [Red,
        // noSelected] under Color and Size gives "Size", and [Red, L] gives "Red、L".
        String ret = "";
        if (attrList == null) {
            return "";
        }
        try {
            // The isPreSellMode flag is set as a side effect and read by updateSelectionText.
            if (attrList.contains("noSelected")) {
                isPreSellMode = true;
                for (int i = 0; i < attrList.size(); i++) {
                    if ("noSelected".equals(attrList.get(i))) {
                        ret = ret + product.getCustomAttr().get(i).getText() + "、";
                    }
                }
            } else {
                isPreSellMode = false;
                for (int i = 0; i < attrList.size(); i++) {
                    ret = ret + attrList.get(i) + "、";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The trailing separator is dropped only when the text is longer than one character.
        if (ret.length() > 1) {
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    private int getAvailableStock(ProductAttrs productAttr) {
        // During a limit buy the sale units replace the combination's own stock.
        int availableStock = productAttr.getStock();
        if (LimitBuyUtil.isLimitBuy(product)) {
            availableStock = product.getPanicCount();
        }
        return availableStock;
    }

    private void updateOptionAvailability() {
        // Greys out values that have no stock for the current selection. Only products with one or
        // two attributes are handled; any exception is caught and printed.
        try {
            if (product.getCustomAttrs() == null || product.getCustomAttrs().isEmpty()) {
                return;
            }
            /**
             * 做规格不可点击处理
             */
            if (product.getCustomAttr() == null || product.getCustomAttr().isEmpty()) {
                return;
            } else if (product.getCustomAttr().size() > 2) {
                return;
            } else if (product.getCustomAttr().size() == 1) { // 单属性属性
                // One attribute: the n-th combination's stock enables or disables the n-th value
                // view. The currently chosen value is left as it is.
                String attr1 = attrList.get(0);
                FlowLayout layout = (FlowLayout) attrContainer.getChildAt(0).findViewById(R.id.flow_layout);
                int n = 0;
                for (ProductAttrs productAttr : product.getCustomAttrs()) {
                    if (!attr1.equals(productAttr.getAttrs().get(0))) {
                        if (getAvailableStock(productAttr) > 0) {
                            layout.getChildAt(n).setEnabled(true);
                        } else {
                            layout.getChildAt(n).setEnabled(false);
                        }
                    }
                    n++;
                }
            } else if (product.getCustomAttr().size() == 2) { // 两级属性
                // Two attributes are handled according to which of the two values are chosen.
                String attr1 = attrList.get(0);
                String attr2 = attrList.get(1);
                FlowLayout layout1 = (FlowLayout) attrContainer.getChildAt(0).findViewById(R.id.flow_layout);
                FlowLayout layout2 = (FlowLayout) attrContainer.getChildAt(1).findViewById(R.id.flow_layout);

                // Both chosen: combinations sharing the first value set the second row in order of
                // appearance, and combinations sharing the second value set the first row. The
                // combination exactly matching the selection is skipped.
                if (!"noSelected".equals(attr1) && !"noSelected".equals(attr2)) { // 两个条件都满足的时候就遍历
                    int n1 = 0, n2 = 0;
                    for (ProductAttrs productAttr : product.getCustomAttrs()) {
                        if (attr1.equals(productAttr.getAttrs().get(0))) {
                            if (!attr2.equals(productAttr.getAttrs().get(1))) {
                                if (getAvailableStock(productAttr) > 0) {
                                    layout2.getChildAt(n1).setEnabled(true);
                                } else {
                                    layout2.getChildAt(n1).setEnabled(false);
                                }
                            }
                            n1++;
                        }
                        if (attr2.equals(productAttr.getAttrs().get(1))) {
                            if (!attr1.equals(productAttr.getAttrs().get(0))) {
                                if (getAvailableStock(productAttr) > 0) {
                                    layout1.getChildAt(n2).setEnabled(true);
                                } else {
                                    layout1.getChildAt(n2).setEnabled(false);
                                }
                            }
                            n2++;
                        }
                    }
                } else if (!"noSelected".equals(attr1) && "noSelected".equals(attr2)) { // 选购第一种属性，判断第二属性是否有货
                    // Only the first value chosen: the first row is re-enabled in full, and the
                    // second row follows the stock of combinations with that first value.
                    for (int j = 0; j < layout1.getChildCount(); j++) {
                        layout1.getChildAt(j).setEnabled(true);
                    }
                    int n2 = 0;

                    for (ProductAttrs productAttr : product.getCustomAttrs()) {
                        if (attr1.equals(productAttr.getAttrs().get(0))) {
                            if (getAvailableStock(productAttr) > 0) {
                                layout2.getChildAt(n2).setEnabled(true);
                            } else {
                                layout2.getChildAt(n2).setEnabled(false);
                            }
                            n2++;
                        }
                    }
                } else if ("noSelected".equals(attr1) && !"noSelected".equals(attr2)) {// 选购第二种属性，判断第一属性是否有货
                    // Only the second value chosen: the mirror case, with the second row
                    // re-enabled and the first row following stock.
                    for (int j = 0; j < layout2.getChildCount(); j++) {
                        layout2.getChildAt(j).setEnabled(true);
                    }
                    int n1 = 0;

                    for (ProductAttrs productAttr : product.getCustomAttrs()) {
                        if (attr2.equals(productAttr.getAttrs().get(1))) {
                            if (getAvailableStock(productAttr) > 0) {
                                layout1.getChildAt(n1).setEnabled(true);
                            } else {
                                layout1.getChildAt(n1).setEnabled(false);
                            }
                            n1++;
                        }
                    }
                } else if ("noSelected".equals(attr1) && "noSelected".equals(attr2)) { // 两个都没选的时候
                    // Nothing chosen: every value in both rows is enabled.
                    for (int j = 0; j < layout1.getChildCount(); j++) {
                        layout1.getChildAt(j).setEnabled(true);
                    }
                    for (int j = 0; j < layout2.getChildCount(); j++) {
                        layout2.getChildAt(j).setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the hint and text of the selected specs
     */
    private void updateSelectionText() {
        // With attributes present, the hint shows "choose" or "chosen" from the isPreSellMode flag
        // set by getSelectedSummary on the following line. Multi-spec wholesale also refreshes the
        // page price.
        if (attrList != null && !attrList.isEmpty()) {
            if (isPreSellMode) {
                attrTipView.setText(R.string.text_choose);
            } else {
                attrTipView.setText(R.string.product_attr_tip_choosed);
            }

            attrSelectedView.setText(getSelectedSummary());
            if (isWholesale() && product.isMultiSpec()) {
                refreshPriceDisplay();
            }
            PriceFormatter.appendUnit(attrSelectedView, product.getUnit());
        }
    }

    /**
     * Finds the attrs matching the current selection and returns their ids joined by ".",
     * or an empty string when there is no match
     */
    private String resolveSelectedSpecIds() {
        String specs = "";
        // selectedAttrs is cleared first, so a selection that matches no combination leaves it
        // null.
        selectedAttrs = null;
        for (String attr : attrList) {
            specs = specs + attr + ",";
        }
        if (product.getCustomAttrs() == null || product.getCustomAttrs().size() == 0) {
            return "";
        }
        // The comma-joined text is built only for the debug log.
        specs = specs.substring(0, specs.length() - 1);
        ProductAttrs attrs = new ProductAttrs();
        attrs.setAttrs(attrList);//这是解析出来的集合
        LogUtils.debug("text : " + specs);
        // A probe carrying only the selected values is looked up with indexOf, so the match
        // depends on how ProductAttrs defines equals.
        int index = product.getCustomAttrs().indexOf(attrs);
        String specIds = "";
        if (index >= 0 && index < product.getCustomAttrs().size()) {
            selectedAttrs = product.getCustomAttrs().get(index);
            LogUtils.debug("mProductAttrs : " + selectedAttrs);
            // The matched combination's ids are joined with ".": ids [12, 34] give "12.34".
            for (String attrId : selectedAttrs.getIds()) {
                specIds += attrId + ".";
            }
            return specIds.substring(0, specIds.length() - 1);
        }
        return "";
    }

private void updatePriceAndStock() {
    // Base price is the integral shop price or the regular price, replaced by the presale price
    // for promotion type 7. A resolved combination then supplies its own price, integral amount,
    // stock and image.
    long price;
    if (product.isIntegralShopFlag()) {
        price = product.getIntegralShopPrice();
    } else {
        price = product.getPrice();
    }

    //预售商品使用预售价格
    if (product.getPromotionType() == 7) {
        price = product.getPresell().getPresellPrice();
    }

    int integralShopAmount = product.getIntegralShopAmount();
    int stock = product.getStock();
    String imgUrl = product.getCoverIcon();

    if (selectedAttrs != null) {
        if (product.isIntegralShopFlag()) {
            price = selectedAttrs.getIntegralShopPrice();
        } else {
            price = selectedAttrs.getPrice();
        }
        integralShopAmount = selectedAttrs.getIntegralShopAmount();
        stock = selectedAttrs.getStock();
        imgUrl = selectedAttrs.getImage();
        // During presale a combination with a positive presale price uses it, and the page's
        // presale price view is updated to match.
        if (isPresell && selectedAttrs.getPresellPrice() > 0) {
            price = selectedAttrs.getPresellPrice();
            String originPriceStr = String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_unit_origin), PriceFormatter.formatPrice(price));
            originPriceView.setText(originPriceStr);
            PriceFormatter.applyPriceStyle(originPriceView, true);
        }
    }


    // countLabel is non-null only after a dialog has been opened.
    if (countLabel != null) {
        countLabel.setVisibility(View.VISIBLE);
    }

    // The dialog section runs only when a dialog has bound priceText.
    if (priceText != null) {
        if (attrSummaryView != null) {
            attrSummaryView.setText(getSelectedSummary());
        }
        // Dialog price precedence: limit-buy price and units, then the group price for buy-now or
        // joined groups, then the member price. Wholesale and presale texts may overwrite the
        // result afterwards.
        if (LimitBuyUtil.isLimitBuy(product)) { // 限时购
            priceText.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(product.getPanicPrice())));
            if (product.getPanicCount() == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else {
                countLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
        } else if (buyNowMode || groupId > 0) {
            long groupPrice = product.getGroupPrice();
            if (groupId > 0) {
                groupPrice = this.groupPrice;
            }
            priceText.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price), PriceFormatter.formatPrice(groupPrice)));
            if (stock == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else {
                countLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), stock));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
        } else {
            priceText.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_price),
                    PriceFormatter.formatPrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), price))));
            if (stock == 0) {
                countLabel.setText(R.string.product_no_stock);
            } else {
                countLabel.setText(String.format(activity.getApplicationContext().getString(R.string.activity_product_detail_stock), stock));
                PriceFormatter.appendUnit(countLabel, product.getUnit());
            }
        }
        // Wholesale replaces the dialog price with the tier price for the current quantity.
        // Otherwise integral styling is applied.
        if (isWholesale()) {
            long newPrice = WholesaleUtil.getWholesalePrice(product.getWholesalePricesData(), resolveSelectedSpecIds(), quantity, product.getPrice());
            priceText.setText(String.format(activity.getString(R.string.
                    activity_product_detail_price), PriceFormatter.formatPrice(newPrice)));
            PriceFormatter.applyPriceStyle(priceText, true);
        } else {
            PriceFormatter.applyIntegralPrice(priceText, product.isIntegralShopFlag(), integralShopAmount, price);
        }
        // Presale shows the full price at 0.7 relative size, plus the deposit unless the presale
        // type is 1.
        if (isPresell) {
            priceText.setText(String.format(activity.getString(R.string.pre_sell_all_price), PriceFormatter.formatPrice(price)));
            PriceFormatter.scalePriceText(priceText, 0.7f, false);
            if(product.getPresell().getPresellType() != 1) {
                depositPriceText.setVisibility(View.VISIBLE);
                depositPriceText.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), PriceFormatter.formatPrice(product.getPresell().getDepositPrice())));
                PriceFormatter.scalePriceText(depositPriceText, 0.7f, false);
            }
        }

        // The stock line stays hidden until a full combination is resolved.
        if (selectedAttrs == null) {
            countLabel.setVisibility(View.INVISIBLE);
        }
    }

    // The page price is updated only for non-wholesale products. Integral shop products keep their
    // own typeface, and others are bolded.
    if (!isWholesale()) {
        long memberPricePrice = MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), price);
        this.price.setText(String.format(activity.getApplicationContext().getString(
                R.string.activity_product_detail_price), PriceFormatter.formatPrice(memberPricePrice)));
        PriceFormatter.applyIntegralPrice(this.price, product.isIntegralShopFlag(), integralShopAmount, price);
        if (!product.isIntegralShopFlag()) {
            this.price.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // A visible deduction line is recomputed: presale price or member price, times scale,
        // divided by 100. For example, 1500 * 20 / 100 = 300.
        if (deductionView != null && deductionView.getVisibility() == View.VISIBLE) {
            deductionView.setText(String.format(activity.getString(R.string.product_item_custom_deduction),
                    PriceFormatter.formatPrice((isPresell ? price : memberPricePrice) * product.getIntegralExchangeScale() / 100L)));
            PriceFormatter.styleDeduction(deductionView);
        }

        // Single-price styling is skipped during a flash sale, a group buy and presale.
        if (!hideStock && !hideSinglePrice && !isPresell) {
            PriceFormatter.styleSinglePrice(this.price);
        }
    }

    // With a known member ratio the member line becomes price times ratio divided by 10000. For
    // example, 2000 * 8500 / 10000 = 1700.
    if (memberDiscount != null && showMemberPrice) {
        BigDecimal originBigDecimal = new BigDecimal(price * memberDiscount.floatValue());
        memberPrice.setText(PriceFormatter.toStyledText(activity, String.format(activity.getResources().getString(
                R.string.fragment_product_detail_member_price), originBigDecimal.divide(new BigDecimal(10000))
        )));
    }

    // Page stock is left alone during a flash sale; otherwise it shows no stock or the count with
    // unit.
    if (!hideStock) {
        if (stock == 0) {
            this.bottomStockView.setText(R.string.product_no_stock);
            ((ProductDetailActivity) activity).updateButtonState(false, false);
        } else {
            this.bottomStockView.setText(String.format(activity.getApplicationContext().getString(
                    R.string.activity_product_detail_stock), stock));
            PriceFormatter.appendUnit(bottomStockView, product.getUnit());
            ((ProductDetailActivity) activity).updateButtonState(false, false);
        }
    }
    ((ProductDetailActivity) activity).updatePrice(MemberPriceUtil.getMemberPrice(activity, product.getMemberPriceMap(), price));


    // coverImage is set only after a dialog has opened. Both dialog images load the combination
    // image, or the product cover when it is empty, at 70 by 70.
    if (coverImage != null) {
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = product.getCoverIcon();
        }
        ImageLoader2.with(activity).load(ImageUrlUtils.getSizedUrl(activity, ImageUrlUtils.getFullUrl(imgUrl), 70, 70)).placeholder(R.drawable.def_item).into(coverImage);
        ImageLoader2.with(activity).load(ImageUrlUtils.getSizedUrl(activity, ImageUrlUtils.getFullUrl(imgUrl), 70, 70)).placeholder(R.drawable.def_item).into(cartIcon);
    }
}

    private void loadFreightFee() {
        // Asks the server for the fee of one unit of this product to the current zoneCode, with
        // express set to 0.
        FreightPost freightPost = new FreightPost();
        freightPost.setExpress(0);
        freightPost.setZoneCode(zoneCode);

        FreightPost.Item item = new FreightPost.Item();
        item.setCount(1);
        item.setProductId(product.getId());
        ArrayList<FreightPost.Item> items = new ArrayList<>();
        items.add(item);
        freightPost.setItems(items);

        BusinessApi.getInstance().calcFee(freightPost, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The fee comes from the "fee" field, and optInt gives 0 when it is missing.
                    // IO and JSON errors are printed and leave the text unchanged.
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    LogUtils.debug("calcFee jsonObject : " + jsonObject);
                    int fee = jsonObject.optInt("fee");
                    freightTextView.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), PriceFormatter.formatPrice((long) fee)));
                    PriceFormatter.styleFee(freightTextView);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug("calcFee throwable : " + e.getMessage());
            }
        });
    }



    private void showRegionPicker() {
        // No picker is shown when the activity is finishing.
        if (ActivityUtil.isFinishing(activity)) {
            return;
        }
        final AddressPickerDialog dialog = new AddressPickerDialog(activity);
        dialog.setOnAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onAddressSelected(int zoneCode, String fullAddressName) {
                // A picked region becomes an Address carrying only the zone code and the full
                // region name as street.
                Address address = new Address();
                address.setZoneCode(zoneCode);
                address.setStreet(fullAddressName);
                applyAddress(address);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void showAddressPicker() {
        // Without saved addresses the region picker opens directly. Otherwise a sheet lists them,
        // with an option to pick another region.
        if (addresses == null || addresses.isEmpty()) {
            showRegionPicker();
        } else {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            View layout = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_popup_address, null);
            TextView choose_other = (TextView) layout.findViewById(R.id.choose_other);
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
            recyclerView.setAdapter(new AddressAdapter(addresses, passedAddressId, new AddressAdapter.AddressSelectListener() {
                @Override
                public void onAddressSelected(Address address) {
                    applyAddress(address);
                    dialog.dismiss();
                }
            }));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            choose_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRegionPicker();
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            dialog.show();
        }
    }
    private TextView bottomPriceView;
    private TextView deliverTimeText;

    private void fetchVouchers() {
        // Deposit presale skips vouchers entirely.
        if (isPresell && product.getPresell().getPresellType() == 2) {
            return;
        }
        // Up to 1000 vouchers from the first page, sorted by the server's sort field and then
        // newest first.
        BusinessApi.getInstance().getProductVoucherList(selectedSpec, 0, 1000, "+sort,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Voucher>>() {
            @Override
            public void onSuccess(MaxResponse<Voucher> response) {
                // The strip appears only for a non-empty list outside supply-chain builds. An
                // empty success leaves the strip as it was.
                if (response.getResults() != null && response.getResults().size() > 0
                        && !activity.getResources().getBoolean(R.bool.supplyChain)) {
                    vouchers.clear();
                    vouchers.addAll(response.getResults());
                    voucherLayout.setVisibility(View.VISIBLE);
                    showVoucherViews();
                    voucherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("fetchVoucherData throwable : " + throwable.getMessage());
                // A failed request hides the strip.
                voucherLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showVoucherViews() {
        // The first three vouchers fill the three labels in order. Labels for missing vouchers
        // keep their previous state.
        int i = 0;
        for (Voucher voucher : vouchers) {
            if (i < 3) {
                if (i == 0) {
                    bindVoucher((TextView) voucherLayout.findViewById(R.id.can_minus_1), voucher);
                } else if (i == 1) {
                    bindVoucher((TextView) voucherLayout.findViewById(R.id.can_minus_2), voucher);
                } else if (i == 2) {
                    bindVoucher((TextView) voucherLayout.findViewById(R.id.can_minus_3), voucher);
                }
                i++;
            } else break;
        }
    }

    private void bindVoucher(TextView tv_voucher, Voucher voucher) {

        // Amounts are divided by 100 for display. Full-reduction vouchers show condition and face
        // value; others show only the face value.
        long condition = voucher.getManJianMoney();//起用金额
        long price = voucher.getFaceValue(); //面值
        tv_voucher.setVisibility(View.VISIBLE);

        String text;
        if (voucher.isManJian()) {
            text = String.format(activity.getString(R.string.bbc_voucher_manjian_strip), condition / 100f, price / 100f);
        } else {
            text = String.format(activity.getString(R.string.product_detail_voucher_label), price / 100f);
        }

        // Every ".00" in the text is removed, so "10.00" becomes "10" while "10.50" is kept.
        text = text.replace(".00", "");
        tv_voucher.setText(text);
    }

    private void addFavor() {
        // Users who are not logged in get a sign-in prompt instead of a request.
        if (UserManager.getInstance().isNotLoggedIn(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.activity_product_detail_need_sign_in))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.startLogin(activity);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
            return;
        }
        String token = UserManager.getInstance().getToken(activity);
        // The product id is parsed as an int, and 4 is passed as the favourite type.
        FavorPost post = new FavorPost(Integer.parseInt(product.getId()), 4, "");
        BusinessApi.getInstance().addFavor(token, post, new ResponseHandler.ResultCallback<FavorAddResponse>() {
            @Override
            public void onSuccess(FavorAddResponse favorAddResponse) {
                // The returned id is kept so removeFavor can delete this favourite.
                favorId = String.valueOf(favorAddResponse.getId());
                ToastUtils2.showToast(activity, R.string.toast_favor_add_success);
                favorButton.setSelected(true);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.showErrorToast(activity, R.string.toast_favor_add_fail);

            }
        });
    }

    private void removeFavor() {
        // Deletes the favourite recorded in favorId and unselects the button on success.
        String token = UserManager.getInstance().getToken(activity);
        BusinessApi.getInstance().deleteFavor(token, favorId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                favorButton.setSelected(false);
                ToastUtils2.showToast(activity, R.string.toast_favor_cancel_success);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.showErrorToast(activity, R.string.toast_favor_cancel_fail);
            }
        });
    }

    private void checkFavorStatus() {
        String token = UserManager.getInstance().getToken(activity);
        BusinessApi.getInstance().getFavors(token, selectedSpec, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList favorList) {
                // A non-empty result list marks the button selected. favorId is taken from the
                // first entry only when the list has one.
                if (favorList.getResultList().getProduceBBCResults() != null
                        && favorList.getResultList().getProduceBBCResults().size() > 0) {
                    favorButton.setSelected(true);
                    if (favorList.getResultList().getProduceBBCResults().size() > 0) {
                        favorId = favorList.getResultList().getProduceBBCResults().get(0).getSelfId();
                    }
                } else {
                    favorButton.setSelected(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                favorButton.setSelected(false);
            }
        });
    }

    private void loadAddresses() {
        String token = UserManager.getInstance().getToken(activity);
        // Logged-in users get their saved addresses; any failure or an empty list falls back to
        // loadDefaultAddress.
        if (!TextUtils.isEmpty(token)) {
            CommonRequests.getInstance().getAddressList(token, new ResponseHandler.ResultCallback<AddressList>() {
                @Override
                public void onSuccess(AddressList addressList) {
                    if (addressList == null || addressList.getResults() == null || addressList.getResults().isEmpty()) {
                        loadDefaultAddress();
                    } else {
                        // The list is kept for the picker, and one address is chosen by
                        // findSelectedAddress.
                        addresses = addressList.getResults();
                        applyAddress(findSelectedAddress());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    loadDefaultAddress();
                }
            });
        } else {
            loadDefaultAddress();
        }
    }

    private void loadDefaultAddress() {
        // Builds an address from the local region database: the first province, its first city and
        // that city's first district. Any failure, such as an empty list, is caught and leaves the
        // address unset.
        List<WheelRegion> regions = new ArrayList<>();
        List<District> cities = new ArrayList<>();
        List<WheelDistrict> districts = new ArrayList<>();
        try {
            AddressDbHelper helper = AddressDbHelper.getInstance(activity);
            SQLiteDatabase db = helper.openDatabase();
            if (db == null) return;
            regions = helper.getProvinces(db);
            if (regions.size() > 0) {
                cities = helper.getCities(db, regions.get(0).code);
            }
            if (cities.size() > 0) {
                districts = helper.getAreas(db, cities.get(0).code);
            }
            String provinceName = regions.get(0).name;
            String cityName = cities.get(0).name;
            String districtName = districts.get(0).name;
            String street = AddressFormatUtil.formatAddress(activity, provinceName, cityName, districtName);
            // zoneCode takes the most specific code available: district, then city, then province.
            if (districts != null && !districts.isEmpty()) {
                zoneCode = Integer.valueOf(districts.get(0).code);
            } else if (cities != null && !cities.isEmpty()) {
                zoneCode = Integer.valueOf(cities.get(0).code);
            } else {
                zoneCode = Integer.valueOf(regions.get(0).code);
            }

            Address address = new Address();
            address.setZoneCode(zoneCode);
            address.setStreet(street);
            applyAddress(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Address findSelectedAddress() {
        // Priority is the user's default address, then the last used address, then the first in
        // the list. The loop returns as soon as it reaches the default; a last-used match is only
        // remembered.
        Address address = null;
        String userAddressId = UserManager.getInstance().getDefaultAddressId(activity);
        String preHistoryAddress = AddressPrefUtil.getLastAddressId(activity);
        for (Address a : addresses) {
            if (a.getId().equals(preHistoryAddress)) {
                address = a;
            }
            if (a.getId().equals(userAddressId)) {
                return a;
            }
        }
        if (address != null) {
            return address;
        }
        return addresses.get(0);
    }

    private void showSerialNumberDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_param, null);
        TextView tvVolume = (TextView) layout.findViewById(R.id.serial_num);
        tvVolume.setText(product.getSerialNumber());
        dialog.setContentView(layout);
        dialog.show();
    }

    private void applyAddress(Address address) {
        // deliverTime is read from the product's freight, in minutes, only when a freight id and a
        // freight object are both present; otherwise it stays 0.
        long deliverTime = 0;
        // The chosen address id becomes passedAddressId.
        passedAddressId = address.getId();
        if (!TextUtils.isEmpty(product.getFreightId()) && product.getFreight() != null) {
            deliverTime = product.getFreight().getDeliverTime();
        }

        addressLabel.setText(R.string.mproduct_activity_detail_address_choose_label);
        addressText.setText(address.getZoneAddress() + " " + address.getStreet());
        zoneCode = address.getZoneCode();
        // Post type 2 hides delivery time and fee. Other types show a delivery estimate and
        // freight.
        if (product.getPostType() != 2) {
            deliverTimeText.setVisibility(View.VISIBLE);
            Freight freight = product.getFreight();

            // Minutes are bucketed: 0 or less shows "now", 1440 or more whole days, 60 or more
            // whole hours, otherwise minutes. For example, 3000 gives 2 days and 90 gives 1 hour.
            if (deliverTime <= 0) {
                deliverTimeText.setText(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_now));
            } else if (deliverTime >= 24 * 60) {
                //一天以上
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_day), deliverTime / 24 / 60));
            } else if (deliverTime >= 60) {
                //一小时以上
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_hour), deliverTime / 60));
            } else {
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_minute), deliverTime));
            }
            // No freight or free freight shows a zero fee. Region-limited freight outside its
            // zones shows "not supported" and clears the fee; otherwise the fee is fetched.
            if (freight == null) {
                freightView.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
            } else if (freight.isFree()) {
                freightView.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
            } else if (freight.isRegionSupport()) {
                if (freight.contain(String.valueOf(zoneCode))) {
                    loadFreightFee();
                } else {
                    deliverTimeText.setText(R.string.mproduct_activity_detail_address_choose_not_support);
                    freightView.setText("");
                }
            } else {
                loadFreightFee();
            }
            // Price styling is applied to whatever text the freight view holds now.
            PriceFormatter.formatPrice(freightView);
        } else {
            deliverTimeText.setVisibility(View.GONE);
            deliverFeeLayout.setVisibility(View.GONE);
        }
    }

    private void fetchPromotions() {
        BusinessApi.getInstance().getPromotionByProductId(selectedSpec, new ResponseHandler.ResultCallback<List<Promotion>>() {
            @Override
            public void onSuccess(List<Promotion> items) {
                // An empty or null list hides the row. Otherwise the list is stored and at most
                // three promotion views are shown.
                if (items == null || items.isEmpty()) {
                    promotionLayout.setVisibility(View.GONE);
                } else {
                    promotions = items;
                    promotionLayout.setVisibility(View.VISIBLE);
                    showPromotionItems(activeContainer, 3, R.layout.mbusiness_item_active);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.showError(activity, throwable);
                promotionLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showPromotionItems(ViewGroup container, int visible, int layoutRes) {
        // A positive visible count caps the number of views; zero or less adds every item.
        ArrayList<AttrItem> items = buildPromotionItems(visible);
        container.removeAllViews();
        for (AttrItem item : items) {
            if (visible > 0) {
                if (container.getChildCount() < visible) {
                    container.addView(createPromotionView(item, layoutRes));
                }
            } else {
                container.addView(createPromotionView(item, layoutRes));
            }
        }
    }

    private View createPromotionView(AttrItem item, int layoutRes) {
        // The label comes from the first constructor argument, the content from the second, and
        // the description from the third, shown only when non-empty.
        View view = LayoutInflater.from(activity).inflate(layoutRes, activeContainer, false);
        TextView label = (TextView) view.findViewById(R.id.active_label);
        TextView content = (TextView) view.findViewById(R.id.active_content);
        TextView desc = (TextView) view.findViewById(R.id.active_desc);
        label.setText(item.getCode());
        content.setText(item.getContent());
        if (!TextUtils.isEmpty(item.getName2())) {
            desc.setText(item.getName2());
            desc.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private ArrayList<AttrItem> buildPromotionItems(int visible) {
        // Groups promotions by type in the order of the list. Types 1 and 2 are joined with
        // full-width commas; types 3 and 4 keep their lowest condition, with -1 marking none seen
        // yet.
        ArrayList<AttrItem> items = new ArrayList<>();
        String fullReductionText = "";
        String discountText = "";
        String voucherText = "";
        String giveawayText = "";
        long lowestVoucherCondition = -1;
        long lowestGiveawayCondition = -1;
        for (Promotion promotion : promotions) {
            switch (promotion.getType()) {
                case 1:
                    //满减
                    if (TextUtils.isEmpty(fullReductionText)) {
                        // Full reduction shows condition and reduction divided by 100 in integer
                        // arithmetic. For example, 10000 and "2000" give 100 and 20.
                        fullReductionText = String.format(activity.getString(R.string.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.valueOf(promotion.getPreferential()) / 100);
                    } else {
                        fullReductionText = fullReductionText + "，" + String.format(activity.getString(R.string.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.valueOf(promotion.getPreferential()) / 100);
                    }
                    break;
                case 2:
                    //折扣
                    if (TextUtils.isEmpty(discountText)) {
                        // Discount shows the condition divided by 100 and the preferential value
                        // as given.
                        discountText = StringFormatUtil.formatString(activity, R.string.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential());
                    } else {
                        discountText = discountText + "，" + StringFormatUtil.formatString(activity, R.string.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential());
                    }
                    break;
                case 3:
                    //优惠券
                    if (lowestVoucherCondition < 0) {
                        // Voucher and giveaway texts reflect the smallest condition seen so far,
                        // and are only produced when it is above 0.
                        lowestVoucherCondition = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < lowestVoucherCondition) {
                        lowestVoucherCondition = promotion.getConditionsAmount();
                    }
                    break;
                case 4:
                    //赠品
                    if (lowestGiveawayCondition < 0) {
                        lowestGiveawayCondition = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < lowestGiveawayCondition) {
                        lowestGiveawayCondition = promotion.getConditionsAmount();
                    }
                    break;
                default:
                    break;
            }
            if (lowestVoucherCondition > 0) {
                voucherText = String.format(activity.getString(R.string.active_item_content_voucher), lowestVoucherCondition / 100);
            }
            if (lowestGiveawayCondition > 0) {
                giveawayText = String.format(activity.getString(R.string.active_item_content_giveaway), lowestGiveawayCondition / 100);
            }
        }
        // Items are added in a fixed order: full reduction, discount, giveaway, voucher. Only the
        // voucher item carries the gift-limit description.
        if (!TextUtils.isEmpty(fullReductionText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_full_reduction), fullReductionText, null, 1));
        }
        if (!TextUtils.isEmpty(discountText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_discount), discountText, null, 2));
        }
        if (!TextUtils.isEmpty(giveawayText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_giveaway), giveawayText, null, 4));
        }
        if (!TextUtils.isEmpty(voucherText)) {
            items.add(new AttrItem(activity.getString(R.string.active_item_label_voucher), voucherText, activity.getString(R.string.active_gift_limit), 3));
        }
        return items;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives events only between onStart and onStop; unregistering happens
        // before super.onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined loginedEvent) {
        // The sticky login event is consumed on first delivery, and the product is reloaded only
        // if one was already bound. Removing the event stops it from triggering another reload.
        if (EventBus.getDefault().removeStickyEvent(AMEvent.Logined.class) != null && product != null) {
            reloadProduct();
        }
    }

    private void reloadProduct() {
        // After login the product is fetched again and rebound. Distribution benefits are hidden
        // for limit-buy or not-started limit-buy products and in member price mode. Errors are
        // ignored.
        BusinessApi.getInstance().getProduct(selectedSpec, new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                if (product != null) {
                    ProductDetailFragment.this.product = product;
                    if (LimitBuyUtil.isLimitBuy(ProductDetailFragment.this.product)
                            || LimitBuyUtil.isLimitBuyNotStarted(ProductDetailFragment.this.product)
                            || showMemberPrice) {
                        distributionText.setVisibility(View.GONE);
                    } else {
                        PriceFormatter.showDistributionBenefits(distributionText, ProductDetailFragment.this.product.getDistributionBenefits());
                    }
                    bindProduct();
                    updatePriceAndStock();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

}
