/*
 * Shows a bottom-anchored dialog with two tabs that list the gift cards for one order, split into
 * usable and unusable, and lets the user bind a new card number. The host must call setAdapter
 * before onCreate runs, because onCreate reads several values from that adapter for the order
 * position passed in the arguments: the order's current selection, the IDs chosen by other orders,
 * the gift card fee cap and both candidate ID lists. The two GiftCardListFragment children read
 * those values back through the public getters when they are created. They report their counts
 * through updateTabCount and the chosen IDs through submitSelection, which stores them in the
 * adapter and closes the dialog. Binding a card recalculates the order fees, swaps in new
 * candidate lists and refreshes both tabs.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.OrderFeeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView2;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class GiftCardDialogFragment extends DialogFragment {
    private View rootView;
    BottomSheetDialog bottomSheetDialog;
    private ViewPager viewPager;
    private CommonNavigator navigator;
    private List<Fragment> fragments;
    private OrderFeeAdapter adapter;
    private int orderPosition;
    private String mallId;
    private ArrayList<Long> selectedIds;//当前订单选中的礼品卡ID
    private ArrayList<Long> otherSelectedIds;//其他选中的礼品卡ID
    private long maxGiftCardFee;//当前订单礼品卡最大可用金额
    /**
     * Both candidate lists stay null until onCreate or a fee reload fills them, and the children
     * pass them on as the ID list of their card query.
     */
    private ArrayList<Long> availableCardIds = null;//可用礼品卡ID的候选列表
    private ArrayList<Long> unavailableCardIds = null;//不可用礼品卡ID的列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, orderPosition stays 0 and mallId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderPosition = bundle.getInt("orderPosition");
            mallId = bundle.getString("mallId");
        }
        // If setAdapter was not called before this point, every selection and fee field keeps its
        // default of null or zero.
        if (adapter != null) {
            Map<Integer, ArrayList<Long>> giftCardIdMap = adapter.getGiftCardIdMap();
            // Null when the map is missing or has no entry for this order position.
            selectedIds = giftCardIdMap == null ? null : giftCardIdMap.get(orderPosition);
            otherSelectedIds = collectIdsExcept(orderPosition);
            OrderFee orderFee = adapter.getOrderFee();
            if (orderFee != null && orderFee.getItemsResult() != null) {
                // The item list is indexed by orderPosition, so the position must lie within the
                // list returned for this fee result.
                maxGiftCardFee = orderFee.getItemsResult().get(orderPosition).getMaxGiftCardFee();
                availableCardIds = orderFee.getItemsResult().get(orderPosition).getAvailableGiftCardIds();//订单可用的礼品卡ID候选列表
                unavailableCardIds = orderFee.getItemsResult().get(orderPosition).getNotAvailableGiftCardIds();//订单不可用的礼品卡ID列表
            }
        }
    }

    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    public ArrayList<Long> getOtherSelectedIds() {
        return otherSelectedIds;
    }

    public void setAdapter(OrderFeeAdapter adapter) {
        this.adapter = adapter;
    }

    public long getMaxGiftCardFee() {
        return maxGiftCardFee;
    }

    /**
     * Merges the ID lists of every order except the given one, so the usable tab can hide cards
     * already taken elsewhere. For example, the map {0:[5,6], 1:[7]} with position 0 gives [7]. It
     * returns null rather than an empty list when the map is missing or empty, and it needs the
     * adapter to be set.
     */
    private ArrayList<Long> collectIdsExcept(int position) {
        Map<Integer, ArrayList<Long>> map = adapter.getGiftCardIdMap();
        if (map == null || map.isEmpty()) {
            return null;
        } else {
            ArrayList<Long> list = new ArrayList<>();
            for (int key : map.keySet()) {
                if (key != position) {
                    list.addAll(map.get(key));
                }
            }
            return list;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.smart_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window is configured here, once the dialog exists: it is pinned to the bottom with
        // the slide style and stretched to the full display width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = display.getWidth();
        window.setAttributes(params);
    }

    /**
     * The sheet height is the display height minus 30% of the screen height. For example, with
     * both values at 1920 the result is 1920 - 576 = 1344. With no context the method falls back
     * to 1920, and without a WindowManager it returns the unreduced screen height.
     */
    private int getDialogHeight() {
        if (getContext() == null) {
            return 1920;
        }
        int height = PriceFormatter.getScreenHeight(getContext());
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);
            height = point.y - (int) (height * 0.3);
        }
        return height;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so setupViews and the child fragments are built only once
        // even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mcommon_view_shopping_card_dialog, container, false);
            setupViews();
        }
        return rootView;
    }


    public void setupViews() {
        // This assumes ll_dialog sits inside a CoordinatorLayout; its height is fixed to the
        // computed dialog height.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((LinearLayoutCompat) rootView.findViewById(R.id.ll_dialog)).getLayoutParams();
        params.height = getDialogHeight();

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        MagicIndicator indicator = rootView.findViewById(R.id.indicator);
        TextView useHelp = rootView.findViewById(R.id.tv_help);
        TextView bindNewCard = rootView.findViewById(R.id.tv_bind_new_card);

        useHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpPage();
            }
        });

        bindNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBindNewCardDialog();
            }
        });

        viewPager = rootView.findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        // Tab 0 uses type 1 (usable) and tab 1 uses type 2 (unusable). The index decides which
        // candidate list each child reads from this dialog.
        fragments.add(GiftCardListFragment.newInstance(0, 1, mallId));
        fragments.add(GiftCardListFragment.newInstance(1, 2, mallId));

        List<String> titles = new ArrayList<>();
        // Both titles start with a count of 0 and are rewritten by updateTabCount after each child
        // finishes loading.
        titles.add(String.format(getString(R.string.text_can_use_count), 0));
        titles.add(String.format(getString(R.string.text_can_not_use_count), 0));
        // The child fragment manager makes this dialog the children's parent fragment, which they
        // depend on for every getter and callback.
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments, titles));

        navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(true);
        navigator.setScrollPivotX(0.65f);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionTitleView2 colorTransitionPagerTitleView = new ColorTransitionTitleView2(context);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.r_color_minor));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.r_color_major));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title jumps the pager to that tab.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 50));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(context.getResources().getColor(R.color.text_color_high_light));
                return indicator;
            }
        });

        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
        // A limit of 1 keeps both pages alive, so both lists load at once and both exist when
        // refreshed after a bind.
        viewPager.setOffscreenPageLimit(1);
    }

    private void showHelpPage() {
        CommonRequests.getInstance().getShoppingCardExplain(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody object) {
                // If the response cannot be parsed, the URL stays empty and the web page is still
                // opened with it.
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(object.string());
                    url = jsonObject.optString("explain");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("intent_key_content", url);
                intent.putExtra("intent_key_title", getString(R.string.text_use_help));
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    public void updateTabCount(final int index, int tabCount) {
        // The view comes from the navigator adapter above. Index 0 gets the usable-count text and
        // any other index gets the unusable-count text.
        SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) navigator.getPagerTitleView(index);

        simplePagerTitleView.setText(index == 0 ? String.format(getString(R.string.text_can_use_count), tabCount)
                : String.format(getString(R.string.text_can_not_use_count), tabCount));
    }

    private void showBindNewCardDialog() {
        // A new sheet is built on every tap and kept in the field so the bind callback can dismiss
        // it.
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.mcommon_view_shopping_card_bind_new_dialog);
        bottomSheetDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        final View submit = bottomSheetDialog.findViewById(R.id.tv_bind);
        // The submit button stays disabled until the field holds exactly 16 characters once dashes
        // are ignored.
        submit.setEnabled(false);
        final EditText editText = bottomSheetDialog.findViewById(R.id.et_new_card);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text != null && text.length() > 0) {
                    String str = text.toString();
                    // Input is uppercased, stripped of dashes and cut to 16 characters before
                    // regrouping.
                    String cardNo = str.toUpperCase().replace("-", "");
                    if (cardNo.length() > 16) {
                        cardNo = cardNo.substring(0, 16);
                    }
                    // 每4位插入一个"-"
                    if (cardNo.length() > 4) {
                        // The groups are of four. For example, "abcd12345" becomes "ABCD12345",
                        // which is longer than 8, so it is formatted as "ABCD-1234-5".
                        String first = cardNo.substring(0, 4);
                        String second = cardNo.substring(4);
                        String result = first.concat("-").concat(second);

                        if (cardNo.length() > 8) {
                            second = cardNo.substring(4, 8);
                            String third = cardNo.substring(8);
                            result = first.concat("-").concat(second).concat("-").concat(third);

                            if (cardNo.length() > 12) {
                                third = cardNo.substring(8, 12);
                                String fourth = cardNo.substring(12);
                                result = first.concat("-").concat(second).concat("-").concat(third).concat("-").concat(fourth);
                            }
                        }
                        cardNo = result;
                    }
                    // The text is rewritten only when it differs. setText fires this callback
                    // again, but the second pass yields the same string and stops there, and the
                    // cursor is moved to the end.
                    if (!str.equals(cardNo)) {
                        editText.setText(cardNo);
                        editText.setSelection(cardNo.length());
                    }
                }

                // This reads the field after any rewrite, so the check sees the formatted text.
                String inputText = editText.getText().toString();
                inputText = inputText.replace("-", "");
                if (inputText.length() == 16) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputText = editText.getText().toString();
                inputText = inputText.replace("-", "");

                // Dashes are removed, so the raw 16-character number is sent.
                bindCard(inputText);
            }
        });
        // The sheet container is given the dialog height and forced open so it shows in full
        // rather than at peek height.
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            layoutParams.height = getDialogHeight();
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        bottomSheetDialog.show();
    }

    //重新加载订单费用信息
    private void reloadOrderFee() {
        // Nothing is recalculated without an adapter holding at least one fee request.
        if (adapter == null || adapter.getReqOrderFees() == null || adapter.getReqOrderFees().isEmpty()) {
            return;
        }
        List<ReqOrderFee> reqOrderFeeList = adapter.getReqOrderFees();
        List<ReqOrderFee> toSubmitList = new ArrayList<>();

        for (ReqOrderFee reqOrderFee : reqOrderFeeList) {
            // Each request is cloned, so adjusting express does not change the adapter's own
            // requests. Values below -1 are sent as 0, and -1 or higher pass unchanged.
            ReqOrderFee orderFeeToSubmit = reqOrderFee.clone();
            if (orderFeeToSubmit.getExpress() < -1) {
                orderFeeToSubmit.setExpress(0);
            }
            toSubmitList.add(orderFeeToSubmit);
        }
        BusinessApi.getInstance().calOrderFee(UserManager.getInstance().getUserId(getContext()), toSubmitList, new ResponseHandler.ResultCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee object) {
                if (object != null && object.getItemsResult() != null) {
                    // The candidate lists are replaced for this order position, then both child
                    // tabs are refreshed; they reread the lists through the getters.
                    availableCardIds = object.getItemsResult().get(orderPosition).getAvailableGiftCardIds();//订单可用的礼品卡ID候选列表
                    unavailableCardIds = object.getItemsResult().get(orderPosition).getNotAvailableGiftCardIds();
                    ((GiftCardListFragment) fragments.get(0)).refresh();
                    ((GiftCardListFragment) fragments.get(1)).refresh();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public ArrayList<Long> getAvailableCardIds() {
        return availableCardIds;
    }

    public ArrayList<Long> getUnavailableCardIds() {
        return unavailableCardIds;
    }

    private void bindCard(final String inputText) {
        CommonRequests.getInstance().bindNewShoppingCard(inputText, new ResponseHandler.ResultCallback<ShoppingCard>() {
            @Override
            public void onSuccess(ShoppingCard object) {
                // Only a returned card with a positive ID counts as bound. The sheet closes and
                // fees are recalculated, since the new card may land in either tab. Anything else
                // shows the failure toast.
                if (object != null && object.getId() > 0) {
                    bottomSheetDialog.dismiss();
                    //礼品卡绑定成功，但是并不确定是可用还是不可用，且可能需要重新计算费用
                    reloadOrderFee();
                } else {
                    ToastUtils2.showToast(getContext(), R.string.text_bind_fail);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showErrorOrDefault(getContext(), e, getString(R.string.text_bind_fail));
            }
        });
    }


    public void submitSelection(ArrayList<Long> list) {
        // The list replaces this order's gift card IDs in the adapter before the dialog closes.
        adapter.setGiftCardIds(orderPosition, list);//保存选择的礼品卡到订单费用
        dismiss();
    }

}
