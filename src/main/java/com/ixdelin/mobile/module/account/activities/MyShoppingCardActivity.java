/*
 * Lists the user's shopping cards in three swipeable tabs, and lets the user bind a new card or
 * open a usage help page. A ViewPager holds three ShoppingCardListFragment pages whose tab titles
 * start with a count of zero and are rewritten through updateTabTitle. A MagicIndicator navigator
 * draws clickable titles and an underline bound to the pager. Binding happens in a bottom sheet
 * whose input box formats the number into dash-separated groups of four and enables the bind
 * button only at 16 characters. A successful bind jumps to the first tab and reloads it.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.fragments.ShoppingCardListFragment;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTransitionTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MyShoppingCardActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Kept as a field so updateTabTitle can reach the title views this navigator created.
     */
    private CommonNavigator navigator;
    /**
     * Order matches tab index 0 to 2, and bindCard casts entry 0 to reload it.
     */
    List<Fragment> fragments;
    /**
     * A new dialog replaces this one on every tap of the bind link, and bindCard dismisses
     * whichever dialog is current.
     */
    BottomSheetDialog bindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_my_shopping_card);

        setupToolbar();

        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.text_shopping_card));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initViews() {
        MagicIndicator indicator = (MagicIndicator) findViewById(R.id.indicator);
        TextView tvHelp = (TextView) findViewById(R.id.tv_help);
        TextView tvBindNewCard = (TextView) findViewById(R.id.tv_bind_new_card);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });
        tvBindNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBindDialog();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        // Each page receives its tab position as the first argument. The titles below follow the
        // same order.
        fragments.add(ShoppingCardListFragment.newInstance(0, 3));
        fragments.add(ShoppingCardListFragment.newInstance(1, 4));
        fragments.add(ShoppingCardListFragment.newInstance(2, 5));
        List<String> titles = new ArrayList<>();
        // Counts start at zero and are replaced later through updateTabTitle.
        titles.add(String.format(getString(R.string.text_can_use_count), 0));
        titles.add(String.format(getString(R.string.text_use_out_count), 0));
        titles.add(String.format(getString(R.string.text_time_out_count), 0));
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, titles));
        navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setScrollPivotX(0.65F);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.r_color_minor));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.r_color_major));
                // Tapping a title moves the pager straight to that title's index.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The underline is a fixed bar 50 dp wide and 3 dp tall, with square ends, in the
                // highlight color.
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0D));
                indicator.setLineWidth(UIUtil.dip2px(context, 50.0D));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0.0D));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0F));
                indicator.setColors(context.getResources().getColor(R.color.text_color_high_light));
                return indicator;
            }
        });
        indicator.setNavigator(this.navigator);
        ViewPagerHelper.bind(indicator, this.viewPager);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
    }

    private void showHelp() {
        CommonRequests.getInstance().getShoppingCardExplain(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // Content starts empty, so the help page still opens, blank, when the body cannot
                // be parsed. A request error opens nothing.
                String content = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    content = jsonObject.optString("explain");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(MyShoppingCardActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_content", content);
                intent.putExtra("intent_key_title", getString(R.string.text_use_help));
                startActivity(intent);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Index 0 and index 1 each get their own title, and any other index gets the time-out title.
     * For example, (2, 5) sets the third tab to the time-out text with 5. The title view at that
     * index must already have been created by the navigator.
     */
    public void updateTabTitle(int index, int count) {
        SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) navigator.getPagerTitleView(index);
        String title = "";
        if (index == 0) {
            title = String.format(getString(R.string.text_can_use_count), count);
        } else if (index == 1) {
            title = String.format(getString(R.string.text_use_out_count), count);
        } else {
            title = String.format(getString(R.string.text_time_out_count), count);
        }
        simplePagerTitleView.setText(title);
    }

    private void showBindDialog() {
        bindDialog = new BottomSheetDialog(this);
        bindDialog.setContentView(R.layout.mcommon_view_shopping_card_bind_new_dialog);
        bindDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDialog.dismiss();
            }
        });
        View tvBindCard = bindDialog.findViewById(R.id.tv_bind);
        // Stays disabled until the typed number reaches 16 characters without dashes.
        tvBindCard.setEnabled(false);
        EditText etNewCard = (EditText) bindDialog.findViewById(R.id.et_new_card);
        etNewCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, pasting "abcd1234efgh5678" is uppercased to "ABCD1234EFGH5678".
                // Being longer than 12 characters, it becomes "ABCD-1234-EFGH-5678".
                if (s != null && s.length() > 0) {
                    String text = s.toString();
                    String value = text.toUpperCase().replace("-", "");
                    // 为方便从剪贴板字符串复制粘帖，
                    // 此处加个 value 字符串长度大于 16 的判断,
                    // （ value 里已经过滤掉 '-' 和转大写）
                    // 直接将超过 17 位的部分截掉
                    if (value.length() > 16) {
                        value = value.substring(0, 17);
                    }
                    // Grouping builds up in stages: more than 4 characters adds a dash after the
                    // 4th, more than 8 adds a second after the 8th, and more than 12 adds a third
                    // after the 12th.
                    if (value.length() > 4) {
                        String formatted = value.substring(0, 4) + "-" + value.substring(4);
                        if (value.length() > 8) {
                            formatted = value.substring(0, 4) + "-" + value.substring(4, 8) + "-" + value.substring(8);
                            if (value.length() > 12) {
                                formatted = value.substring(0, 4) + "-" + value.substring(4, 8) + "-"
                                        + value.substring(8, 12) + "-" + value.substring(12);
                            }
                        }
                        value = formatted;
                    }
                    // setText fires this listener again. On that second pass the formatted text
                    // equals its own reformat, so it stops after one extra call. The cursor is
                    // moved to the end because replacing the text resets it.
                    if (!text.equals(value)) {
                        etNewCard.setText(value);
                        etNewCard.setSelection(value.length());
                    }
                }
                // Counted without dashes, so "ABCD-1234-EFGH-5678" counts as 16 and enables
                // binding, while an empty box disables it.
                String number = etNewCard.getText().toString().replace("-", "");
                if (number.length() == 16) {
                    tvBindCard.setEnabled(true);
                } else {
                    tvBindCard.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvBindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dashes are for display only; the request gets the bare characters.
                String number = etNewCard.getText().toString().replace("-", "");
                bindCard(number);
            }
        });
        // The bottom sheet's container is resized and forced into the expanded state, so the
        // dialog opens fully at the computed height instead of partly.
        FrameLayout frameLayout = (FrameLayout) bindDialog.getDelegate().findViewById(
                android.support.design.R.id.design_bottom_sheet);
        if (frameLayout != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) frameLayout
                    .getLayoutParams();
            params.height = getDialogHeight();
            BottomSheetBehavior.from(frameLayout).setState(
                    BottomSheetBehavior.STATE_EXPANDED);
        }
        bindDialog.show();
    }

    private void bindCard(String number) {
        CommonRequests.getInstance().bindNewShoppingCard(number, new ResponseHandler.ResultCallback<ShoppingCard>() {
            @Override
            public void onSuccess(ShoppingCard shoppingCard) {
                bindDialog.dismiss();
                // An id above zero counts as a bound card, and a null card or a non-positive id is
                // reported as a failure. Either way the dialog is dismissed before the result is
                // shown.
                if (shoppingCard != null && shoppingCard.getId() > 0) {
                    ToastUtils2.showToast(MyShoppingCardActivity.this, R.string.text_bind_success);
                    // Switches to the first tab and reloads its list so the new card shows there.
                    viewPager.setCurrentItem(0, true);
                    ((ShoppingCardListFragment)fragments.get(0)).reload();
                } else {
                    ToastUtils2.showErrorToast(MyShoppingCardActivity.this, R.string.text_bind_fail);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On a request error the dialog stays open, so the number can be sent again.
                ToastUtils2.showErrorToast(MyShoppingCardActivity.this, throwable, getString(R.string.text_bind_fail));
            }
        });
    }

    private int getDialogHeight() {
        // Falls back to the status bar height alone if the window service is unavailable.
        int standHeight = PriceFormatter.getStatusBarHeight(this);
        int dialogHeight = standHeight;
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        if (m != null) {
            m.getDefaultDisplay().getSize(p);
            // Screen height minus 30% of the status bar height. For example, 1920 − (int)(60 ×
            // 0.3) = 1902 px.
            dialogHeight = p.y - (int) (standHeight * 0.3); // 对话框高度
        }
        return dialogHeight;
    }
}
