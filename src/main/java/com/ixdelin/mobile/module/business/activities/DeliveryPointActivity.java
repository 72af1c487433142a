/*
 * Lists delivery points for a mall near a location, and returns the tapped point with the order
 * position to the caller. The location comes from the intent when an address id is given, and from
 * the application's current location otherwise. The toolbar's search button opens a search screen,
 * whose keyword reloads the list. Any other return from that screen clears the keyword and reloads
 * everything. An empty view appears whenever the list ends up empty.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.DeliveryPointAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.DeliveryPointSearchActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class DeliveryPointActivity extends BusinessBaseActivity {

    private RecyclerView recyclerView;
    private ArrayList<DeliveryPoint> points;
    private DeliveryPointAdapter adapter;
    private TextView emptyView;
    /**
     * Id of the point to show as selected, passed in by the caller.
     */
    private String selectedId;
    /**
     * Order position given by the caller and sent back unchanged as "orderPosition".
     */
    private int position;
    private String mallId;
    private String addressId;
    /**
     * Filter sent with each load. It is null at first, set from a successful search, and reset to
     * empty otherwise.
     */
    private String searchKeyword;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_delivery_point);
        init();
    }

    private void init() {
        addressId = getIntent().getStringExtra("address_id");
        // With an address id, the coordinates come from the intent and default to 0 if missing.
        // Without one, the application's current location is used.
        if (!TextUtils.isEmpty(addressId)) {
            latitude = getIntent().getDoubleExtra("intent_key_latitude", 0);
            longitude = getIntent().getDoubleExtra("intent_key_longitude", 0);
        } else {
            latitude = CommonApplication.getInstance().getLatLng().latitude;
            longitude = CommonApplication.getInstance().getLatLng().longitude;
        }
        selectedId = getIntent().getStringExtra("selected_id");
        position = getIntent().getIntExtra("position", 0);
        mallId = getIntent().getStringExtra("mall_id");

        setupToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // points is always null when init runs, so this creates the list and the load below always
        // starts.
        if (points == null) {
            points = new ArrayList<>();
        }
        if (points.isEmpty()) {
            // The load starts before adapter and emptyView are assigned further down, and its
            // callback uses both. It relies on the response arriving after init has returned.
            loadPoints();
        }

        // Tapping a point returns it with the caller's order position and closes the screen.
        adapter = new DeliveryPointAdapter(points, new DeliveryPointAdapter.OnPointClickListener() {
            @Override
            public void onPointClick(DeliveryPoint point) {
                Intent intent = new Intent();
                intent.putExtra("point", point);
                intent.putExtra("orderPosition", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        adapter.setSelectedId(selectedId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));

        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.activity_delivery_point_empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.ic_site_empty, 0, 0);
        emptyView.setCompoundDrawablePadding(PriceFormatter.dpToPx(this, 24));
    }

    private void loadPoints() {
        // Fetches with the fixed arguments 0 and 1000, plus the address id, keyword and
        // coordinates.
        BusinessApi.getInstance().getDeliveryPointList(mallId, 0, 1000, addressId, searchKeyword, latitude, longitude, new ResponseHandler.ResultCallback<MaxResponse<DeliveryPoint>>() {
            @Override
            public void onSuccess(MaxResponse<DeliveryPoint> pointMaxResponse) {
                // The list is replaced only when the response has results. A null response or an
                // error keeps the previous points on screen.
                if (pointMaxResponse != null && pointMaxResponse.getResults() != null) {
                    points.clear();
                    points.addAll(pointMaxResponse.getResults());
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }

            @Override
            public void onError(Throwable e) {
                updateEmptyState();
            }
        });
    }

    /**
     * Shows the empty message only when there are no points left after a load, whether it
     * succeeded or failed.
     */
    private void updateEmptyState() {
        if (points.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.activity_delivery_point_title);

        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(new Intent(DeliveryPointActivity.this, DeliveryPointSearchActivity.class), 1);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful search sets the keyword. Cancelling, or any other request, clears the
        // keyword and reloads the full list.
        if (resultCode == RESULT_OK && requestCode == 1) {
            searchKeyword = data.getExtras().getString("intent_key_result_txt");
            loadPoints();
        } else {
            searchKeyword = "";
            loadPoints();
        }
    }
}
