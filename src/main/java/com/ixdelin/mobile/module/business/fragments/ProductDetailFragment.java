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

/**
 * Product detail page. Views are bound once per onCreateView, and the product, voucher and address
 * data are requested only after every view field is set.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    public static class InfoItem {
        private String extra;
        private String title;
        private String content;
        private int type;

        /**
         * The constructor takes title, content, extra, type, which is not the field order. Callers
         * must pass extra third.
         */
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

    private ArrayList<String> attrContentList;
    private ArrayList<Integer> attrIds;
    private int quantity;
    private ProductAttrs selectedAttrs;
    private ImageView coverImage;
    private ImageView cartIcon;
    private TextView memberPriceText;
    private TextView productNameText;
    private TextView productCostText;
    private TextView productNoText;
    private TextView countLabel;
    private TextView addressText;
    private TextView freightView;
    private int addNumber;
    private String passedAddressId;
    private TextView saleCountText;
    private TextView addressLabel;
    private TextView deliverHint;
    private RelativeLayout addressLayout;
    private RelativeLayout deliverFeeLayout;
    private RelativeLayout voucherLayout;
    private List<Voucher> vouchers;
    private VoucherAdapter2 voucherAdapter;
    private ArrayList<String> imageUrls;
    private ArrayList<String> imageTexts;
    private LinearLayout serialLayout;
    private Activity activity;
    private boolean favorite;
    private ImageButton favorButton;
    private String favorId;
    private View groupRuleLayout;
    private TextView groupRuleContent;
    private View groupRuleAction;
    private TextView checkInfoText;
    private TextView customField1;
    private TextView customField2;
    private TextView customField3;
    private TextView minBuyText;
    private int currentStock;
    private int minBuyNum;
    private LinearLayout labelContainer;
    private TextView earningText;
    private RelativeLayout promotionLayout;
    private LinearLayout activeContainer;
    private List<Promotion> promotions;
    private WebView webView;
    private String content;
    private String cacheKey;
    private ProgressBar webLoadingBar;
    private View presellInfoLayout;
    private boolean isPresell;
    private View preSellLayout;
    private RelativeLayout panicLayout;
    private TextView panicPrice;
    private TextView originalPriceView;
    private TextView countdownHintView;
    private CountdownView countdownView;
    private TextView panicLeftCount;
    private View leftLayout;
    private boolean isRequestAttr;
    private Level level;
    private int groupId;
    private int groupPrice;
    private boolean attrChanged;
    private LinearLayout groupBuyContainer;
    private TextView groupNoticeText;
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
    private boolean showMemberPrice;
    private ViewPager viewPager;
    private TextView bottomCollectLabel;
    private TextView bottomStatusLabel;
    private FragmentWebChromeClient configHelper;
    private Number memberDiscount;
    /**
     * 拼团活动相关信息
     */
    private GroupRule groupRule;
    private View wholesaleLayout;
    private View firstTierLayout;
    private View secondTierLayout;
    private View thirdTierLayout;
    private TextView firstTierPriceText;
    private TextView firstTierCountText;
    private TextView secondTierPriceText;
    private TextView secondTierCountText;
    private TextView thirdTierPriceText;
    private TextView thirdTierCountText;
    private TextView wholesaleHintText;
    private boolean isPreSellMode;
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
    private TextView memberPrice;
    private TextView memberLevelNameText;
    private TextView memberBuyText;
    private TextView memberBenefits;
    private ConstraintLayout memberBuyLayout;
    private boolean buyNowMode;
    private ConstraintLayout memberFeeLayout;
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
    private TextView price;
    private TextView originPrice;
    private ProgressBar loadingView;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    private TagView tagView;
    private RelativeLayout container;
    private LinearLayout attrLayout;
    private View contentView;
    private AttrValueAdapter attrAdapter;
    private String selectedSpec;
    private Product product;
    private TextView bottomStockView;
    private TextView productLabel;
    private TextView attrSelectedView;
    private TextView attrTipView;
    private RelativeLayout customAttrLayout;
    private ArrayList<String> attrList;
    /**
     * Comments and terms lists are created at declaration, so they exist before any view is bound.
     */
    private List<Comment> comments = new ArrayList<>();
    private List<TermsInfo> terms = new ArrayList<TermsInfo>();
    private boolean hideCheckInfo = false;
    private boolean isRequestTerms = false;
    /**
     * Declared volatile so that a reassignment of the list is visible across threads. Calls on the
     * list itself get no extra synchronisation from this.
     */
    private volatile ArrayList<MemberLevel> memberLevels = new ArrayList<>();

    /**
     * Builds the fragment from its argument bundle. The keys here must match the ones read back in
     * onCreate. The spec goes under "product_id" and the cache key under "simpleDetail", so
     * renaming a key on only one side silently yields null or 0.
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

        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedSpec = bundle.getString("product_id");
            // getInt returns 0 when the key is absent, so groupId and groupPrice default to 0 if
            // the bundle lacks them.
            groupId = bundle.getInt("groupId");
            groupPrice = bundle.getInt("groupPrice");
            content = bundle.getString("content");
            cacheKey = bundle.getString("simpleDetail");

            // Null, empty or whitespace-only content is replaced by the empty string resource.
            // When arguments exist, content is never null past this point. Without arguments it
            // stays null.
            if (content == null || content.trim().isEmpty())
                content = getString(R.string.empty);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_product_info_detail, container, false);
        initViews(view);
        return view;
    }

    /**
     * Runs on every onCreateView, so it may run more than once for one fragment instance. It must
     * bind views before the fetch calls at the end, since their results are written into these
     * fields.
     */
    private void initViews(View view) {
        activity = getActivity();
        AppInitializer.init();
        // These flags are reset on each view creation, unlike the collections below.
        isRequestAttr = false;
        attrChanged = false;
        // A true supplyChain resource hides the shop info area further down.
        hideCheckInfo = activity.getResources().getBoolean(R.bool.supplyChain);
        isPresell = false;
        // attrList doubles as the first-run marker. The lists, quantity and voucher adapter are
        // created only once per fragment instance. Recreating the view keeps them, including any
        // quantity change, and does not reset to 1.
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
        // New params replace the XML ones, so any RelativeLayout rules set on the pager in the
        // layout are dropped. Only the width and the banner height from getBannerHeight remain.
        // The pager's parent must be a RelativeLayout for these params to apply.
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

        // OR-ing keeps the existing paint flags, such as anti-aliasing, and only adds the
        // strike-through.
        originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Called after viewPager and imageIndicator are assigned.
        initPageChangeListener();

        container = (RelativeLayout) view.findViewById(R.id.terms_layout);
        container.setOnClickListener(this);
        attrLayout = (LinearLayout) view.findViewById(R.id.terms_info_list);
        customAttrLayout = (RelativeLayout) view.findViewById(R.id.propery_chose);
        customAttrLayout.setOnClickListener(this);
        attrSelectedView = (TextView) view.findViewById(R.id.attr_title);
        attrTipView = (TextView) view.findViewById(R.id.attr_title_label);

        //comments
        commentRecycler = (RecyclerView) view.findViewById(R.id.product_comment_recyclerview);
        // Disabled before the visibility check, so it also applies when comments are hidden.
        commentRecycler.setNestedScrollingEnabled(false);
        // Comments show only when the integer resource equals exactly 1. Any other value hides the
        // list and skips the request.
        boolean isShowComment = activity.getResources().getInteger(R.integer.business_product_is_show_comment) == 1;
        if (isShowComment) {
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            commentRecycler.setLayoutManager(layoutManager);
            // The adapter gets the comments list that the callback below appends to.
            commentAdapter = new CommentAdapter(comments, selectedSpec, 0, activity);
            commentRecycler.setAdapter(commentAdapter);
            BusinessApi.getInstance().getLatestComments(selectedSpec,
                    new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
                        @Override
                        public void onSuccess(MaxResponse<Comment> response) {
                            // Results are appended only when at least one comes back. A null
                            // response, null results or an empty page leaves the list and total
                            // count unchanged.
                            if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                                comments.addAll(response.getResults());
                                // The total comes from the response count, not from how many
                                // comments were appended.
                                commentAdapter.setTotalCount(response.getCount());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the adapter is redrawn with whatever comments it already
                            // holds.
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
        // Same strike-through as originPrice, for the flash-sale original price.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        countdownHintView = (TextView) view.findViewById(R.id.panic_countdown_label);
        countdownView = (CountdownView) view.findViewById(R.id.panic_countdown);
        panicLeftCount = (TextView) view.findViewById(R.id.panic_left_count);
        leftLayout = view.findViewById(R.id.left_layout);
        // Promotion, flash-sale, group-buy and voucher sections start hidden. Each appears only
        // when loaded data turns it on.
        panicLayout.setVisibility(View.GONE);
        groupBuyContainer = (LinearLayout) view.findViewById(R.id.product_group);
        groupNoticeText = (TextView) view.findViewById(R.id.product_group_notice);
        groupBuyContainer.setVisibility(View.GONE);
        // The page starts in the loading state, with the spinner shown and the real content
        // hidden.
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

        // Driven by the supplyChain flag read at the top of this method.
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
        preSellOriginalPrice.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        preSellCountdownLabel = (TextView) view.findViewById(R.id.pre_sell_countdown_label);
        preSellCountdown = (CountdownView) view.findViewById(R.id.pre_sell_countdown);
        preSellRule = (TextView) view.findViewById(R.id.pre_sell_rule);
        preSellRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rule request needs the product's mall id, so taps before the product is
                // loaded do nothing.
                if (product == null) return;
                CommonRequests.getInstance().getMallPresellLaw(product.getMallObjectId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // This local content shadows the content field. The response body is
                            // parsed as a JSON object and its "content" string is shown in a
                            // WebViewActivity. A malformed body, a missing key or a read failure
                            // all go to the catch and show the empty string toast.
                            String content = new JSONObject(new String(result.bytes())).getString("content");
                            Intent ruleActivity = new Intent(activity, WebViewActivity.class);
                            // The page title reuses the group rule action string.
                            ruleActivity.putExtra("intent_key_title", activity.getString(R.string.pro_activity_detail_group_rule_action));
                            ruleActivity.putExtra("intent_key_content", content);
                            activity.startActivity(ruleActivity);
                        } catch (Exception e) {
                            ToastUtils2.show(activity, R.string.empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or server failures are shown through the error overload of
                        // ToastUtils2.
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

        // Wholesale tiers and the web view are set up before any data request is started.
        initWholesaleViews(view);
        initWebView(view);

        // The product request starts only after every view above is bound, with the spec read from
        // the arguments.
        fetchProductData(selectedSpec);

        // Voucher and address loads start after the product request. The shown code does not make
        // them wait for its response.
        fetchVouchers();

        loadAddresses();
    }

}
