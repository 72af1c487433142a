/*
 * Shows a cart screen with a deliver page and an express page in a pager, where the tab strip and
 * swiping are turned on only while both carts hold items. onCreateView inflates the layout once
 * and reuses it, and initViews builds the pages, registers them with CartManager and installs a
 * count listener that picks the page and the tab visibility. The edit controls edit_deliver and
 * edit_express follow the current page: page 0 shows the deliver control, any other page the
 * express one. onResume asks CartManager to refresh, and onDestroy releases it for the activity.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.BusinessPagerAdapter;
import com.ixdelin.mobile.module.business.manager.CartManager;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

public class CartFragment extends Fragment {

    private View rootView;
    private Toolbar toolbar;
    private BusinessPagerAdapter adapter;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private CartDeliverFragment deliverFragment;
    private CartExpressFragment expressFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so a later onCreateView on the same instance returns it without
        // inflating again or rebuilding the pages.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_cart, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(final View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        NavTitleHelper.setupNavTitle(getActivity(), textView,
                R.bool.hidden_nav_title_bcart,R.string.activity_main_tab_bcart, R.string.activity_main_nav_bcart);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        // Pages are created and registered with CartManager only once per fragment instance, so
        // register is not called again for new page objects.
        if (adapter == null || deliverFragment == null || expressFragment == null) {
            adapter = new BusinessPagerAdapter(getChildFragmentManager());
            deliverFragment = new CartDeliverFragment();
            expressFragment = new CartExpressFragment();
            adapter.addFragment(deliverFragment, getString(R.string.bbc_frag_cart_pager_title_deliver));
            adapter.addFragment(expressFragment, getString(R.string.bbc_frag_cart_pager_title_express));
            CartManager.getInstance(getActivity()).register(deliverFragment);
            CartManager.getInstance(getActivity()).register(expressFragment);
            CartManager.getInstance(getActivity()).setCountChangeListener(new CartManager.CountChangeListener() {
                @Override
                public void onCountChanged(int expressCount, int deliverCount) {
                    // Tabs are shown and swipeable only when both carts contain items
                    if (expressCount > 0 && deliverCount > 0) {
                        viewPager.setScroll(true);
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Reached when at most one cart has items, and this turns off the tabs and
                        // swiping in that case.
                        if (expressCount == 0 || deliverCount == 0) {
                            viewPager.setScroll(false);
                            tabLayout.setVisibility(View.GONE);
                        }
                        // With express items only (say express 3, deliver 0), it jumps to page 1
                        // with no animation; with deliver only or both empty (0, 0), it goes to
                        // page 0.
                        if (expressCount > 0 && deliverCount == 0) {
                            viewPager.setCurrentItem(1, false);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }

                    // The edit controls are synced here too, because ViewPager fires
                    // onPageSelected only when the item actually changes, and the page may have
                    // stayed the same.
                    if (viewPager.getCurrentItem() == 0) {
                        view.findViewById(R.id.edit_express).setVisibility(View.GONE);
                        view.findViewById(R.id.edit_deliver).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.edit_deliver).setVisibility(View.GONE);
                        view.findViewById(R.id.edit_express).setVisibility(View.VISIBLE);
                    }

                }
            });
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The deliver page was added first, so position 0 is deliver and position 1 is
                // express.
                if (position == 0) {
                    view.findViewById(R.id.edit_express).setVisibility(View.GONE);
                    view.findViewById(R.id.edit_deliver).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.edit_deliver).setVisibility(View.GONE);
                    view.findViewById(R.id.edit_express).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted to the view's queue, so this initial deliver-control state is applied after the
        // work already pending there.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.edit_express).setVisibility(View.GONE);
                view.findViewById(R.id.edit_deliver).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the cart is refreshed each time the screen comes back, not
        // only at creation.
        CartManager.getInstance(getActivity()).refresh(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The release is keyed to the activity at destroy time, so it pairs with the getInstance
        // calls made with the same activity.
        CartManager.release(getActivity());
    }
}
