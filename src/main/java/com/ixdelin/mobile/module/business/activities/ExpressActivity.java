/*
 * Shows the tracking history of one shipment. onCreate reads the vendor from the Intent extra
 * "type" and the tracking number from "id", writes both into the header labels, shows the progress
 * bar and asks ExpressManager to query them. On success the callback hides the bar, binds the
 * returned entries to the RecyclerView through a new ExpressAdapter and turns the numeric state
 * into a status label. On error it hides the bar and shows a server-error toast. The view fields
 * set in initViews are shared with that callback, which reads them when the result arrives.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ExpressAdapter;
import com.ixdelin.mobile.module.business.api.ExpressManager;
import com.ixdelin.mobile.module.business.models.ExpressInfo;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * 查看物流
 */
public class ExpressActivity extends BusinessBaseActivity {

    /**
     * Application context taken in onCreate; the adapter and the error toast get this instead of
     * the activity.
     */
    private Context appContext;
    private Toolbar toolbar;
    private TextView expressNoText, vendorText, statusText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private String vendor;//快递公司
    private String expressNo;//快递单号

    /**
     * Both extras are read before initViews runs, because it formats expressNo and vendor into
     * their labels. A missing extra stays null and is passed to the labels and the query
     * unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_express);
        appContext = getApplicationContext();
        vendor = getIntent().getStringExtra("type");
        expressNo = getIntent().getStringExtra("id");
        // initViews is also where progressBar is looked up, so it must run before the progress
        // bar is shown, or that call throws a NullPointerException.
        initViews();
        progressBar.setVisibility(View.VISIBLE);
        loadExpress(vendor, expressNo);//得到状态列表
    }


    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_express_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon closes the screen directly by finishing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        statusText = (TextView) findViewById(R.id.express_status_info);
        vendorText = (TextView) findViewById(R.id.express_vendor);
        expressNoText = (TextView) findViewById(R.id.express_no);
        // Both labels are filled once here from the extras, so initViews must run after vendor and
        // expressNo are assigned.
        expressNoText.setText(String.format(getString(R.string.activity_express_no), expressNo));
        vendorText.setText(String.format(getString(R.string.activity_express_vendor), vendor));

        recyclerView = (RecyclerView) findViewById(R.id.express_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off and the size is not fixed, because the list starts with no
        // adapter and is filled only when a result arrives.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    }

    //加载状态
    private void loadExpress(String vendor, String expressNo) {

        // Each call creates a new adapter on success instead of updating an existing one. If the
        // query fails, no adapter is ever set and the list stays empty.
        ExpressManager.getInstance().queryExpress(vendor, expressNo, new ExpressManager.ExpressCallback<ExpressInfo>() {
            @Override
            public void onSuccess(ExpressInfo expressInfo) {
                progressBar.setVisibility(View.GONE);
                ToastUtils2.log("fetch express success" + expressInfo.getCom() + "  " + expressInfo.getState());
                ExpressAdapter mExpressAdapter = new ExpressAdapter(expressInfo.getData(), appContext);
                recyclerView.setAdapter(mExpressAdapter);
                updateStatus(expressInfo);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("fetch express onFail");
                progressBar.setVisibility(View.GONE);
                ToastUtils2.showToast(appContext, R.string.server_error);
            }
        });
    }


    /**
     * Maps the state codes 0 to 4 to their labels; for example state 3 selects the delivered text.
     * Any other code leaves statusText as the layout defined it.
     */
    private void updateStatus(ExpressInfo expressInfo) {
        switch (expressInfo.getState()) {
            case 0:
                statusText.setText(R.string.activity_express_state_prcess);
                break;
            case 1:
                statusText.setText(R.string.activity_express_state_ship);
                break;
            case 2:
                statusText.setText(R.string.activity_express_state_issue);//有问题
                break;
            case 3:
                statusText.setText(R.string.activity_express_state_delived);
                break;
            case 4:
                statusText.setText(R.string.activity_express_state_return);
                break;

            default:
                break;
        }
    }


}
