/*
 * Shows a module's content as one tab per category, with a bottom-sheet editor for choosing and
 * ordering those categories. onCreateView copies the module settings from the arguments into
 * CmsConfig, and the rest of the fragment reads that shared config to pick a mode: fetched
 * category tabs, or a single page with no tabs. The cmsTypes list feeds both the ViewPager adapter
 * and the dialog's grid, so every change to it is followed by notifyDataSetChanged. Signed-in
 * users get their categories and recommendations from the server. Other users get the full type
 * list, reordered against a copy saved in SharedPreferences. Closing the dialog saves the order
 * both locally and to the server.
 */
package com.ixdelin.mobile.module.cms.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.SearchActivity;
import com.ixdelin.mobile.module.cms.adapters.CmsTypePagerAdapter;
import com.ixdelin.mobile.module.cms.adapters.MyCategoryAdapter;
import com.ixdelin.mobile.module.cms.adapters.RecommendCategoryAdapter;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.utils.CmsConfig;
import com.ixdelin.mobile.module.cms.models.AllCategories;
import com.ixdelin.mobile.module.cms.models.CategoryData;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.widget.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class CmsFragment extends BaseFragment {

    /**
     * Key in the per-module preferences file that holds the category list as Gson JSON.
     */
    private final String TYPE_KEY = "cms_type_key";
    // Set again in onCreateView once this instance's module is configured
    private String prefName = CmsConfig.getModule() + "_file";
    /**
     * Filled from the arguments by initConfig; it stays null when there are no arguments, and then
     * the toolbar keeps its default title.
     */
    private CmsModule module;
    private Context context;
    private View emptyView;
    private ProgressBar progressBar;
    private View tabContainer;
    private ImageView typeMenu;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CmsTypePagerAdapter pagerAdapter;
    /**
     * Only filled with clear/addAll/add/remove and never reassigned after initViews creates it, so
     * the adapters built from it see the same contents.
     */
    private ArrayList<CmsType> cmsTypes;
    /**
     * Whether the dialog's drag and delete mode is on; each new dialog starts it as false.
     */
    private boolean editing = false;
    /**
     * Categories the user can add from the dialog; filled by the server response, by syncTypes, or
     * by deleting from the user's list.
     */
    private ArrayList<CmsType> recommendTypes;
    private RecommendCategoryAdapter recommendAdapter;
    private MyCategoryAdapter myCategoryAdapter;
    /**
     * Read once per view creation; fetchCategories uses it to choose which endpoint to call.
     */
    private boolean loggedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToastUtils2.log("CmsFragment onCreateView ");
        // Must run before prefName is recomputed, because it is what sets the module name in
        // CmsConfig.
        initConfig();
        prefName = CmsConfig.getModule() + "_file";
        context = getActivity();

        // A non-empty user id counts as signed in.
        loggedIn = !TextUtils.isEmpty(UserManager.getInstance().getUserId(context));

        View view = inflater.inflate(R.layout.mcms_fragment_cms_main, container, false);
        // initToolbar reads the module that initConfig just set.
        initToolbar(view);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty);
        typeMenu = (ImageView) view.findViewById(R.id.type_menu);
        tabContainer = view.findViewById(R.id.tab_container);
        // Null only the first time; when the view is recreated, the earlier lists are kept, so
        // setupViewPager skips the fetch if categories are already loaded.
        if (cmsTypes == null) {
            cmsTypes = new ArrayList<>();
            recommendTypes = new ArrayList<>();
        }
        setupViewPager();
    }

    /**
     * Category mode (layout 1 with categories shown) shows the tab strip and fetches only when
     * nothing is loaded. Any other setting hides the tabs and uses one placeholder page. Either
     * way the pager adapter is built at once over cmsTypes, and a later fetch fills it in place.
     */
    private void setupViewPager() {
        progressBar.setVisibility(View.GONE);
        if (CmsConfig.getLayout() == 1 && CmsConfig.isShowCategory()) {
            tabContainer.setVisibility(View.VISIBLE);
            if (cmsTypes.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                fetchCategories();
            }
        } else {
            tabContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (cmsTypes.isEmpty()) {
                // An empty id marks an entry that is not a real category: saveMyCategories drops
                // it and syncTypes skips it when matching the saved order.
                CmsType cmsType = new CmsType();
                cmsType.setId("");
                cmsTypes.add(cmsType);
            }
        }
        pagerAdapter = new CmsTypePagerAdapter(getChildFragmentManager(), cmsTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected flag on the visible tab, which the dialog uses to restore the
                // tab when it closes.
                setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        typeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
    }

    /**
     * The signed-in path takes both lists from the server. The anonymous path fetches all types
     * with the arguments 0, 1000 and "sort", then applies the locally saved order through
     * syncTypes. Both paths can put an index entry first, and both show the empty view when no
     * category is left.
     */
    private void fetchCategories() {
        if (loggedIn) {
            CmsService.getInstance().getAllCategories(new ResponseHandler.ResultCallback<AllCategories>() {
                @Override
                public void onSuccess(AllCategories allCategories) {
                    if (allCategories != null) {
                        if (allCategories.getMyCategories() != null) {
                            cmsTypes.clear();
                            cmsTypes.addAll(allCategories.getMyCategories());
                            // Stored in CmsConfig because syncTypes and the dialog read this flag
                            // later.
                            CmsConfig.setShowIndex(allCategories.isShowIndex());
                            if (CmsConfig.isShowIndex()) {
                                CmsType firstType = new CmsType();
                                firstType.setId("");
                                firstType.setName(CmsConfig.getShowAlias());
                                // Put at position 0 so it is the first tab; syncTypes assumes it
                                // sits at index 0, and the dialog stops items being dragged above
                                // it.
                                cmsTypes.add(0, firstType);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                        if (allCategories.getRecommendCategories() != null) {
                            recommendTypes.clear();
                            recommendTypes.addAll(allCategories.getRecommendCategories());
                        }
                    }
                    // Visibility depends on the list as it ends up, so a null response keeps any
                    // tabs that were already loaded.
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        tabContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On failure, tabs loaded earlier stay on screen, and the empty view appears
                    // only when there are none.
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    showLoadError();
                }
            });
        } else {
            CmsService.getInstance().getCmsTypeList(0, 1000, "sort", new ResponseHandler.ResultCallback<CmsTypeList>() {
                @Override
                public void onSuccess(CmsTypeList cmsTypeList) {
                    ToastUtils2.log("fetchCmsTypes cmsTypeList : " + cmsTypeList);
                    ArrayList<CmsType> types = (ArrayList<CmsType>) cmsTypeList.getResults();
                    if (types != null) {
                        cmsTypes.clear();
                        cmsTypes.addAll(types);
                        CmsConfig.setShowIndex(cmsTypeList.isShowIndex());
                        if (CmsConfig.isShowIndex()) {
                            CmsType firstType = new CmsType();
                            firstType.setId("");
                            firstType.setName(CmsConfig.getShowAlias());
                            cmsTypes.add(0, firstType);
                        }
                        // Reorders before notifying, so the pager never shows the unsorted server
                        // order; on this path it is also the only source of recommendations.
                        syncTypes();
                        pagerAdapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        tabContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    showLoadError();
                }
            });
        }
    }

    /**
     * When the fragment becomes visible in category mode, it retries the fetch only if an error
     * was shown and nothing loaded. In single-page mode it passes the visibility change on to each
     * child BaseFragment instead.
     */
    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        if (CmsConfig.getLayout() == 1 && CmsConfig.isShowCategory()) {
            if (errorShown && cmsTypes.isEmpty()) {
                // Cleared before the retry, so a new error has to set it again before another
                // retry happens.
                errorShown = false;
                setupViewPager();
            }
        } else {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onUserVisibleChanged(isVisibleToUser);
                    }
                }
            }
        }
    }

    /**
     * Copies the module's display settings into CmsConfig, which is shared by the other cms
     * classes. With no arguments, whatever CmsConfig already held is left as it was.
     */
    private void initConfig() {
        Bundle bundle = getArguments();
        ToastUtils2.log("initConfig args : " + bundle);
        if (bundle != null) {
            module = (CmsModule) bundle.getSerializable("module");
            ToastUtils2.log("initConfig args module : " + module);
            CmsConfig.setModule(module.getModule());
            CmsConfig.setShowCategory(module.isShowCategory());
            CmsConfig.setLayout(module.getLayout());
            CmsConfig.setShowAlias(module.getShowAlias());
            CmsConfig.setTopLevelCategoryDisplay(module.isTopLevelCategoryDisplay());
            CmsConfig.setListLayout(module.getListLayout());
        }
        ToastUtils2.log(CmsConfig.getModule());
        ToastUtils2.log(CmsConfig.isShowCategory() + "");
        ToastUtils2.log(CmsConfig.getLayout() + "");
    }

    /**
     * Uses the module's navigation title when it has one; the search button opens SearchActivity.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (module != null && !TextUtils.isEmpty(module.getNavTitle())) {
            TextView textView = (TextView) toolbar.findViewById(R.id.title);
            textView.setText(module.getNavTitle());
        }
        View searchButton = toolbar.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
    }

    /**
     * Builds a full-height bottom sheet with two four-column grids. Deleting moves an item from
     * the user's list to the head of the recommendations; adding moves it back to the end of the
     * user's list, and each move refreshes both grids and the pager. Closing the sheet switches to
     * the tab flagged as selected and saves the list.
     */
    public void showCategoryDialog() {
        // Flags the current tab first, so closing without a choice returns to the same page.
        setSelectedIndex(viewPager.getCurrentItem());
        editing = false;
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.mcms_view_all_category, null);
        contentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final View recommendView = contentView.findViewById(R.id.recommend_category_layout);
        final DragListView dragListView = (DragListView) contentView.findViewById(R.id.drag_list_view);
        dragListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        myCategoryAdapter = new MyCategoryAdapter(cmsTypes, new MyCategoryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(CmsType cmsType) {
                // At least one category must stay in the list; deleting the last one only shows a
                // toast.
                if (cmsTypes.size() == 1) {
                    ToastUtils2.showToast(context, R.string.mcms_category_dialog_delete_toast);
                } else {
                    // indexOf gives -1 for an item no longer in the list, and in that case nothing
                    // is done.
                    if (myCategoryAdapter.indexOf(cmsType) > -1) {
                        cmsTypes.remove(myCategoryAdapter.indexOf(cmsType));
                        myCategoryAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                        // The recommendation section is shown now because it has at least this one
                        // item.
                        recommendTypes.add(0, cmsType);
                        recommendView.setVisibility(View.VISIBLE);
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new MyCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CmsType cmsType) {
                // Flags the tapped item; the dismiss listener then reads that flag to move the
                // pager.
                setSelectedIndex(myCategoryAdapter.indexOf(cmsType));
                dialog.dismiss();
            }
        });
        dragListView.setAdapter(myCategoryAdapter, true);
        dragListView.setCanDragHorizontally(true);
        // Dragging stays off until edit mode is turned on.
        dragListView.setDragEnabled(false);
        dragListView.setCustomDragItem(null);
        final TextView editView = (TextView) contentView.findViewById(R.id.edit);
        final TextView tipView = (TextView) contentView.findViewById(R.id.my_category_tip);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editing) {
                    editing = false;
                    editView.setText(R.string.mcms_category_dialog_edit);
                    tipView.setText(R.string.mcms_category_dialog_my_hint_hit);
                } else {
                    // Edit mode is refused when only one category is left, since nothing could be
                    // deleted.
                    if (cmsTypes.size() == 1) {
                        ToastUtils2.showToast(context, R.string.mcms_category_dialog_delete_toast);
                        return;
                    } else {
                        editing = true;
                        editView.setText(R.string.mcms_category_dialog_done);
                        tipView.setText(R.string.mcms_category_dialog_my_hint_drag);
                    }
                }
                // Keeps dragging and the adapter's delete mode in step with the flag.
                dragListView.setDragEnabled(editing);
                myCategoryAdapter.setEditMode(editing);
            }
        });
        dragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragEnded(int originalPos, int newPos) {
                // The list order is the tab order, so the pager is refreshed after each drag.
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemDragStarted(int pos) {

            }

            @Override
            public void onItemDragging(int pos, float upX, float upY) {

            }
        });
        // Keeps the index entry pinned as the first tab.
        if (CmsConfig.isShowIndex()) {
            dragListView.setCanNotDragAboveTopItem(true);
        }
        DragListView recommendListView = (DragListView) contentView.findViewById(R.id.drag_list_view2);
        recommendListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        if (recommendTypes.isEmpty()) {
            recommendView.setVisibility(View.GONE);
        } else {
            recommendView.setVisibility(View.VISIBLE);
        }
        recommendAdapter = new RecommendCategoryAdapter(recommendTypes, new RecommendCategoryAdapter.OnAddListener() {
            @Override
            public void onAdd(CmsType item) {
                // Cleared so that an added item cannot be taken as the selection when the sheet
                // closes.
                item.setSelected(false);
                cmsTypes.add(item);
                myCategoryAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                recommendTypes.remove(recommendAdapter.indexOf(item));
                if (recommendTypes.isEmpty()) {
                    recommendView.setVisibility(View.GONE);
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }
                recommendAdapter.notifyDataSetChanged();
            }
        });
        recommendListView.setAdapter(recommendAdapter, true);
        recommendListView.setCanDragHorizontally(true);
        recommendListView.setDragEnabled(false);
        recommendListView.setCustomDragItem(null);

        dialog.setContentView(contentView);
        // The same screen height is used for the view and the peek height, so the sheet opens
        // fully expanded. The sheet's parent exists only after setContentView.
        contentView.getLayoutParams().height = PriceFormatter.getScreenHeight(context);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        bottomSheetBehavior.setPeekHeight(PriceFormatter.getScreenHeight(context));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ToastUtils2.log(myCategoryAdapter.getItems().toString());
                // The first selected item wins. If there is none, for example because the selected
                // tab was deleted, the pager goes back to the first tab.
                boolean selected = false;
                for (CmsType cmsType : myCategoryAdapter.getItems()) {
                    if (cmsType.isSelected()) {
                        selected = true;
                        viewPager.setCurrentItem(myCategoryAdapter.indexOf(cmsType));
                        break;
                    }
                }
                if (!selected) {
                    viewPager.setCurrentItem(0);
                }
                // Saves the edited list locally for syncTypes and sends the ids to the server.
                ArrayList<CmsType> newTypes = (ArrayList<CmsType>) myCategoryAdapter.getItems();
                saveTypes(newTypes);
                saveMyCategories(newTypes);
            }
        });
        dialog.show();
    }

    /**
     * When nothing has been saved the default is an empty string, and Gson returns null for it;
     * syncTypes checks for that.
     */
    private ArrayList<CmsType> loadSavedTypes() {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String json = preferences.getString(TYPE_KEY, "");
        return new Gson().fromJson(json, new TypeToken<ArrayList<CmsType>>() {
        }.getType());
    }

    /**
     * apply() writes in the background, so the call returns before the data is on disk.
     */
    private void saveTypes(ArrayList<CmsType> cmsTypes) {
        Gson gson = new Gson();
        String json = gson.toJson(cmsTypes);

        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TYPE_KEY, json);
        editor.apply();
    }

    // Applies the saved category order; fetched categories missing from the saved list become recommendations
    private void syncTypes() {
        // With nothing fetched there is nothing to order, and the recommendations are left as they
        // are.
        if (cmsTypes.isEmpty()) {
            return;
        }
        ArrayList<CmsType> savedTypes = loadSavedTypes();
        // On the first run the fetched order itself is saved, so every fetched category matches
        // and none become recommendations.
        if (savedTypes == null || savedTypes.isEmpty()) {
            saveTypes(cmsTypes);
            savedTypes = loadSavedTypes();
        }
        ArrayList<CmsType> filterTypes = new ArrayList<>();
        ArrayList<CmsType> newTypes = new ArrayList<>();
        // The index entry has an empty id, which the loop below skips, so it is added first here.
        if (CmsConfig.isShowIndex()) {
            filterTypes.add(cmsTypes.get(0));
        }
        // Walks the saved order but keeps the fetched object, so names and other fields come from
        // the current response.
        for (CmsType type : savedTypes) {
            if (containsType(cmsTypes, type) && !TextUtils.isEmpty(type.getId())) {
                for (CmsType fetched : cmsTypes) {
                    if (fetched.getId().equals(type.getId())) {
                        filterTypes.add(fetched);
                        break;
                    }
                }
            }
        }
        for (CmsType type : cmsTypes) {
            if (!containsType(savedTypes, type)) {
                newTypes.add(type);
            }
        }
        // If no saved category is still served, the fetched order is kept and recommendations are
        // cleared. For example, saved [x] and fetched [a,b] stays [a,b]. Saved [b,a] and fetched
        // [a,b,c] gives tabs [b,a] and recommendation [c].
        if (filterTypes.size() == (CmsConfig.isShowIndex() ? 1 : 0)) {
            recommendTypes.clear();
        } else {
            cmsTypes.clear();
            cmsTypes.addAll(filterTypes);
            recommendTypes.clear();
            recommendTypes.addAll(newTypes);
        }
    }

    /**
     * Matches by id only; assumes every id it compares is non-null.
     */
    private boolean containsType(ArrayList<CmsType> cmsTypes, CmsType type) {
        for (CmsType savedType : cmsTypes) {
            if (savedType.getId().equals(type.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every flag, then sets one; a position at or past the end leaves none selected.
     */
    private void setSelectedIndex(int position) {
        for (CmsType type : cmsTypes) {
            type.setSelected(false);
        }
        if (position < cmsTypes.size()) {
            cmsTypes.get(position).setSelected(true);
        }
    }

    /**
     * Sends only the non-empty ids, tagged with the module name; a success response is ignored,
     * and a failure is shown to the user.
     */
    private void saveMyCategories(ArrayList<CmsType> cmsTypes) {
        CategoryData categoryData = new CategoryData();
        List<String> myCategories = new ArrayList<>();
        for (CmsType type : cmsTypes) {
            if (!TextUtils.isEmpty(type.getId())) {
                myCategories.add(type.getId());
            }
        }
        categoryData.setMyCategories(myCategories);
        categoryData.setModel(CmsConfig.getModule());
        CmsService.getInstance().updateCategories(categoryData, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(context, e);
            }
        });
    }
}
