/*
 * Shows a searchable list of country areas and hands the one the user taps back to the calling
 * activity. onCreate builds the toolbar and list, then requests the area list through
 * CommonRequests with the language type from LocaleUtils. When that list arrives non-empty it
 * fills the adapter and the progress bar is hidden; on failure a toast is shown instead. Typing in
 * the search field inside the list header rebuilds filteredCountries and swaps in a new adapter
 * over it. A tap maps the row position back into filteredCountries or countries and finishes with
 * RESULT_OK, placing the chosen CountryArea under intent_key_select_area.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.CountryAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectActivity extends BaseActivity {

    /**
     * Stays null until the server returns a non-empty list, so the search filter checks for null
     * before reading it.
     */
    private List<CountryArea> countries;//所有国家
    /**
     * Created empty in initListView and refilled on every keystroke; whenever it holds items,
     * clicks index into it instead of countries.
     */
    private List<CountryArea> filteredCountries;//过滤后的国家
    private TextView indexView;
    private ListView listView;
    private SideBar sideBar;
    private ProgressBar progressBar;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_country_select);
        initViews();
        loadCountries();
    }

    private void loadCountries() {
        CommonRequests.getInstance().getSmsAreas(LocaleUtils.getLanguageType(CountrySelectActivity.this), new ResponseHandler.ResultCallback<ArrayList<CountryArea>>() {
            @Override
            public void onSuccess(ArrayList<CountryArea> result) {
                // A null or empty result is ignored, so the progress bar only goes away through
                // showCountries or onError.
                if (result != null && result.size() > 0) {
                    countries = result;
                    showCountries();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(CountrySelectActivity.this, R.string.maccount_country_fetch_data_failed);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        initToolbar();
        initListView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_country_select_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        filteredCountries = new ArrayList<>();
        indexView = (TextView) findViewById(R.id.show_index);
        indexView.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.country_list_view);
        headerView = getLayoutInflater().inflate(R.layout.mcommon_list_country_select_head, null);
        final EditText searchEt = (EditText) headerView.findViewById(R.id.search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filtered list is rebuilt from scratch each time, so it never keeps matches
                // from an earlier query.
                filteredCountries.clear();
                if (countries != null) {
                    for (CountryArea item : countries) {
                        // Matching is a case-insensitive substring test on the country name:
                        // typing "an" keeps both "Canada" and "JAPAN". An empty query matches
                        // every item, so clearing the field copies the whole list.
                        if (item.getCountry().toUpperCase().contains(s.toString().toUpperCase()))
                            filteredCountries.add(item);
                    }
                }
                // A fresh adapter is built over filteredCountries on each change rather than
                // notifying the previous one.
                listView.setAdapter(new CountryAdapter(CountrySelectActivity.this, filteredCountries));
                searchEt.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The header takes list position 0 and shifts every country row down by one, which is why
        // the click handler subtracts 1.
        listView.addHeaderView(headerView);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setListView(listView);
        sideBar.setTextView(indexView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Visible from the start; showCountries or the error callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the search header
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                CountryArea countryArea;
                // A non-empty filtered list means filter results are on screen, so position 3 maps
                // to filteredCountries.get(2); otherwise the unfiltered list is indexed the same
                // way.
                if (filteredCountries.size() > 0) {
                    countryArea = filteredCountries.get(position - 1);
                } else {
                    countryArea = countries.get(position - 1);
                }
                Intent intent = new Intent();
                intent.putExtra("intent_key_select_area", countryArea);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showCountries() {
        // Called only from the success callback, after countries has been set to a non-empty list.
        listView.setAdapter(new CountryAdapter(CountrySelectActivity.this, countries));
        progressBar.setVisibility(View.GONE);
    }
}
