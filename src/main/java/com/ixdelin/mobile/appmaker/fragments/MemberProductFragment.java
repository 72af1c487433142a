package com.ixdelin.mobile.appmaker.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixdelin.mobile.appmaker.activities.MemberLevelBenefitsActivity;
import com.ixdelin.mobile.appmaker.adapters.MemberLevelPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ScrollToBottomEvent;
import com.ixdelin.mobile.module.common.utils.BbcProductRouter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ph.xph.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One product tab of the member level benefits screen: the goods of the level shown in the
 * screen's level pager. Type 0 lists the level's special-price goods, type 1 its exclusive goods.
 * The screen tells every tab the level with refreshLevel and reloads the visible one with refresh;
 * the next page (20 goods, the page size CommonRequests fixes) loads when the screen's scroll view
 * reaches the bottom while this tab is selected (ScrollToBottomEvent with this tab's index).
 */
public class MemberProductFragment extends BaseFragment {
    private static final String ARG_TYPE = "type";
    private static final int PAGE_SIZE = 20;

    private int type;
    private int levelId = -1;
    private int skip;
    private boolean loading;
    private boolean hasMore;
    private final List<Product> products = new ArrayList<>();
    private ProductAdapter adapter;
    private TextView emptyText;

    public static MemberProductFragment newInstance(int type) {
        MemberProductFragment fragment = new MemberProductFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mcommon_fragment_member_product, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_member_product);
        emptyText = (TextView) view.findViewById(R.id.tv_member_product_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list scrolls with the screen's scroll view, which pages it by its bottom.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ProductAdapter(products);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View v, int position) {
                if (getActivity() != null) {
                    BbcProductRouter.openProductDetail(getActivity(), products.get(position).getId());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        showProducts();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Records the level whose goods this tab lists; the goods load on the next refresh.
     */
    public void refreshLevel(int levelId) {
        this.levelId = levelId;
    }

    /**
     * Loads the first page of the level's goods again. Nothing happens before a level is known.
     */
    public void refresh() {
        if (levelId < 0) {
            return;
        }
        load(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onScrollToBottom(ScrollToBottomEvent event) {
        if (event.getmCurrentFragment() != type) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        if (!loading && hasMore && levelId >= 0) {
            load(skip);
        }
    }

    private void load(final int from) {
        loading = true;
        final int level = levelId;
        ResponseHandler.ResultCallback<MaxResponse<Product>> callback = new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> response) {
                loading = false;
                // An answer for a level that is no longer shown is dropped.
                if (level != levelId) {
                    return;
                }
                List<Product> results = response != null ? response.getResults() : null;
                if (from == 0) {
                    products.clear();
                }
                int count = results != null ? results.size() : 0;
                if (results != null) {
                    products.addAll(results);
                }
                skip = from + count;
                hasMore = count >= PAGE_SIZE;
                showProducts();
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                // A failed reload empties the list so goods of the previous level don't stay.
                if (from == 0 && level == levelId) {
                    products.clear();
                    hasMore = false;
                    showProducts();
                }
            }
        };
        if (type == 0) {
            CommonRequests.getInstance().getBargainGoodsByLevelId(from, level, callback);
        } else {
            CommonRequests.getInstance().getExclusiveGoodsByLevelId(from, level, callback);
        }
    }

    private void showProducts() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        // The product pager is as tall as its current page, so it measures again.
        if (getActivity() instanceof MemberLevelBenefitsActivity) {
            MemberLevelBenefitsActivity activity = (MemberLevelBenefitsActivity) getActivity();
            if (activity.productViewPager != null) {
                activity.productViewPager.requestLayout();
            }
        }
    }

    private static class ProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {

        ProductAdapter(List<Product> products) {
            super(R.layout.mcommon_item_member_product, products);
        }

        @Override
        protected void convert(BaseViewHolder helper, Product item) {
            helper.setText(R.id.tv_member_product_title, item.getTitle());
            helper.setText(R.id.tv_member_product_price,
                    PriceFormatter.formatPrice(mContext, mContext.getString(R.string.acc_activity_my_voucher_value, PriceFormatter.formatPrice(item.getPrice()))));
            ImageView icon = helper.getView(R.id.iv_member_product_icon);
            Glide.with(mContext)
                    .load(ImageUrlUtils.getImageUrl(mContext, item.getCoverIcon(), -1, 0))
                    .apply(MemberLevelPagerAdapter.requestOptions)
                    .into(icon);
        }
    }
}
