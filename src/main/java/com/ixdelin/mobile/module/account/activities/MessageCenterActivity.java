/*
 * Lists chat conversations in one of two modes chosen by the "INTENT_KEY_IS_BBC" extra: grouped by
 * mall (the default) or by individual customer service. Each resume shows a progress bar when the
 * mode's list is empty, requests an IM login and then lists IM strangers. In mall mode the ids of
 * strangers with a message history go to the mall lookup; otherwise the customer service list is
 * fetched, and either result is annotated with each stranger's last message. A separate request
 * fetches the single newest offline message for the adapter. Three "fetched" flags record which
 * requests have finished, and updateEmptyView shows the empty view only when the relevant ones
 * have finished with nothing to display.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.Stranger;
import com.ixdelin.mobile.module.account.adapters.ServiceMessageAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.MallInfoByService;
import com.ixdelin.mobile.module.account.models.MessageInfo;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.support.api.SupportApiClient;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息Overview
 */
public class MessageCenterActivity extends AccountBaseActivity {

    /**
     * Strangers from the last IM listing; bindMallInfos removes each one from this list once it
     * matches a mall.
     */
    private ArrayList<Stranger> strangers = new ArrayList<>();
    private MLParrot parrot;
    private RecyclerView recyclerView;
    /**
     * True selects mall mode, false customer service mode; only the list for the chosen mode is
     * ever created, so the other stays null.
     */
    private boolean isBbc;
    private ArrayList<MallInfoByService> mallInfos;
    /**
     * Ids of strangers that have a message history, sent to the mall lookup; used in mall mode
     * only.
     */
    private ArrayList<String> cuServiceIds;
    private ServiceMessageAdapter serviceAdapter;
    private View emptyView;
    private ProgressBar progressBar;
    private MessageInfo latestMessage;
    private ArrayList<CustomerService> customerServices;
    /**
     * Set by the mall request, the stranger listing or the uninitialised IM shortcut, and never
     * set back to false in this class, so they stay true for the activity's life.
     */
    private boolean mallFetched;
    private boolean customerFetched;
    private boolean latestFetched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_message_overview);
        isBbc = getIntent().getBooleanExtra("INTENT_KEY_IS_BBC", true);
        initData();
    }

    private void initData() {
        parrot = MLParrot.getInstance();
        initViews();
        StatusBarHelper.setup(this);
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        initToolbar();
        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void refreshData() {
        // Shows the progress bar only when the current mode's list exists and is empty. In mall
        // mode mallInfos is non-null; in customer service mode mallInfos is null, so the
        // customerServices check decides.
        if (!(mallInfos != null && mallInfos.isEmpty())) {
            if (customerServices != null && customerServices.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The login is requested on every resume, before the stranger listing and the
        // latest-message request start.
        CommonApplication.getInstance().loginIm();
        loadStrangers();
        // Runs independently of the listing chain; whichever finishes last decides the empty view
        // through updateEmptyView.
        fetchLatestMessage();
    }

    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {
        super.onNetworkChanged(isNetworkAvailable);

        if (isNetworkAvailable && netErrorShown) {
            // Refreshes only when the network comes back after an error was shown, and only for a
            // logged-out user with no entries loaded for the current mode.
            if (!UserManager.getInstance().isLoggedIn(this) && (isBbc ? mallInfos.isEmpty() : customerServices.isEmpty())) {
                refreshData();
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_message_center);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCenterActivity.this.finish();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.commu_recycle);
        // Lists are created only if absent and only for the current mode, so the adapter receives
        // one null list.
        if (isBbc && mallInfos == null) {
            mallInfos = new ArrayList<>();
            cuServiceIds = new ArrayList<>();
        } else if (!isBbc && customerServices == null) {
            customerServices = new ArrayList<>();
        }
        if (serviceAdapter == null) {
            serviceAdapter = new ServiceMessageAdapter(this, mallInfos, customerServices);
        }
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void fetchMallData() {
        AccountApiClient.getInstance().getMallInfoByService(cuServiceIds, new ResponseHandler.ResultCallback<ArrayList<MallInfoByService>>() {
            @Override
            public void onSuccess(ArrayList<MallInfoByService> result) {
                // Marked finished before the result check so that an empty or null result still
                // counts as done for updateEmptyView.
                mallFetched = true;
                progressBar.setVisibility(View.GONE);
                // An empty or null result leaves the previous mallInfos in place instead of
                // clearing it; only onError clears the list.
                if (result != null && result.size() > 0) {
                    mallInfos.clear();
                    mallInfos.addAll(result);
                    bindMallInfos();
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                mallFetched = true;
                ToastUtils2.logError("fetchMallData throwable : " + e.getMessage());

                mallInfos.clear();
                serviceAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                updateEmptyView();
            }
        });
    }

    private void fetchCustomerServices() {
        // Same pattern as fetchMallData: an empty result keeps the old list, an error clears it.
        SupportApiClient.getInstance().fetchCustomerServiceList(0, 1000, "", new SupportApiClient.ResultCallback<CustomerServiceList>() {
            @Override
            public void onSuccess(CustomerServiceList result) {
                customerFetched = true;
                progressBar.setVisibility(View.GONE);

                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    customerServices.clear();
                    customerServices.addAll(result.getResults());
                    bindCustomerServices();
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                customerFetched = true;

                customerServices.clear();
                serviceAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                updateEmptyView();
            }
        });
    }

    private void fetchLatestMessage() {
        // Asks for one message from offset 0, the same call MessageNoticeActivity pages through
        // ten at a time.
        AccountApiClient.getInstance().getOfflineMessage(1, 0, new ResponseHandler.ResultCallback<MaxResponse<MessageInfo>>() {
            @Override
            public void onSuccess(MaxResponse<MessageInfo> result) {
                latestFetched = true;
                // latestMessage is set only when exactly one result comes back; otherwise it keeps
                // any value from an earlier refresh.
                if (result.getResults() != null && result.getResults().size() == 1) {
                    latestMessage = result.getResults().get(0);
                    serviceAdapter.setLatestMessage(latestMessage);
                    serviceAdapter.notifyDataSetChanged();
                    updateEmptyView();
                } else {
                    updateEmptyView();
                }
            }

            @Override
            public void onError(Throwable e) {
                latestFetched = true;
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // Example in mall mode: mallInfos empty, mallFetched true, latestFetched true and
        // latestMessage null gives the empty view. If any earlier refresh set latestMessage, the
        // view stays hidden. Customer service mode runs the same test with customerServices and
        // customerFetched.
        if (((isBbc && mallInfos.isEmpty() && mallFetched) || (!isBbc && customerServices.isEmpty() && customerFetched)) && latestFetched && latestMessage == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadStrangers() {
        // Without an initialised IM client no strangers can be listed, so every flag the empty
        // view waits on is marked finished at once. fetchLatestMessage, started after this call,
        // may still set latestMessage and hide the empty view again.
        if (!parrot.isInited()) {
            progressBar.setVisibility(View.GONE);
            latestFetched = true;
            if (isBbc) {
                mallFetched = true;
            } else {
                customerFetched = true;
            }
            updateEmptyView();
            return;
        }

        parrot.listStrangers(new DataListHandler<Stranger>() {
            @Override
            public void onSuccess(List<Stranger> results) {
                strangers.clear();
                strangers.addAll(results);
                if (isBbc) {
                    cuServiceIds.clear();
                    for (Stranger stranger : results) {
                        // Strangers without a message history are skipped, so only services with a
                        // conversation are looked up.
                        if (stranger.getMessageHistory() == null) continue;
                        cuServiceIds.add(stranger.getId());
                    }
                    fetchMallData();
                } else {
                    fetchCustomerServices();
                }
            }

            @Override
            public void onError(ParrotException e) {
                progressBar.setVisibility(View.GONE);
                // A failed listing also ends the wait for the latest message, so the empty view
                // can appear before fetchLatestMessage returns.
                latestFetched = true;
                if (isBbc) {
                    mallFetched = true;
                } else {
                    customerFetched = true;
                }
                updateEmptyView();
            }
        });
    }

    /**
     * For each mall, every stranger whose id is among the mall's service ids contributes its last
     * message if that is newer than the mall's current time. The mall then takes that timestamp, a
     * summary text and a read flag. Example: a mall at time 100 with matching strangers at ts 150
     * and then 120 ends at 150, because 120 is not newer.
     */
    private void bindMallInfos() {
        for (int i = 0; i < mallInfos.size(); i++) {
            MallInfoByService mallInfo = mallInfos.get(i);
            for (int j = 0; j < strangers.size(); j++) {
                Stranger stranger = strangers.get(j);
                if (mallInfo.getCuServiceIds().contains(stranger.getId())) {
                    MessageHistory content = stranger.getMessageHistory();
                    if (content != null && content.getTs() > mallInfo.getTime()) {
                        mallInfo.setTime(content.getTs());
                        // Media codes 1, 2, 4, 5 and 6 map to fixed string resources and 0 uses
                        // the message body; any other code keeps the previous text while the time
                        // and read flag still update.
                        if (content.getContent().getMedia() == 1) {
                            mallInfo.setMessage(getString(R.string.media_image_text));
                        } else if (content.getContent().getMedia() == 2) {
                            mallInfo.setMessage(getString(R.string.media_image_audio));
                        } else if (content.getContent().getMedia() == 4) {
                            mallInfo.setMessage(getString(R.string.media_file));
                        } else if (content.getContent().getMedia() == 5 || content.getContent().getMedia() == 6) {
                            mallInfo.setMessage(getString(R.string.media_product));
                        } else if (content.getContent().getMedia() == 0) {
                            mallInfo.setMessage(content.getContent().getBody());
                        }
                        // Stored as the negation of ActivityHelper.hasUnread for this stranger and
                        // timestamp.
                        mallInfo.setRead(!ActivityHelper.hasUnread(this, stranger.getId(), content.getTs()));
                    }
                    // Removing the matched stranger means a stranger listed under two malls
                    // updates only the first one; j-- keeps the index on the element that slid
                    // into this slot.
                    strangers.remove(stranger);
                    j--;
                }
            }
        }
        // Sorts by MallInfoByService's own ordering, after every time has been updated.
        Collections.sort(mallInfos);
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * Matches a stranger to a customer service by objectId equal to the stranger's id. Unlike
     * bindMallInfos it leaves strangers intact, overwrites the timestamp whenever a history exists
     * without comparing it to an older value, and does not sort.
     */
    private void bindCustomerServices() {
        for (Stranger stranger : strangers) {
            for (CustomerService customerService : customerServices) {
                if (stranger.getId().equals(customerService.getObjectId())) {
                    MessageHistory content = stranger.getMessageHistory();
                    if (content != null) {
                        customerService.setLastMessageTs(content.getTs());
                        if (content.getContent().getMedia() == 1) {
                            customerService.setDescription(getString(R.string.media_image_text));
                        } else if (content.getContent().getMedia() == 2) {
                            customerService.setDescription(getString(R.string.media_image_audio));
                        } else if (content.getContent().getMedia() == 4) {
                            customerService.setDescription(getString(R.string.media_file));
                        } else if (content.getContent().getMedia() == 5 || content.getContent().getMedia() == 6) {
                            customerService.setDescription(getString(R.string.media_product));
                        } else if (content.getContent().getMedia() == 0) {
                            customerService.setDescription(content.getContent().getBody());
                        }
                        // Kept as an unread flag here, whereas mall entries store the negated
                        // value as read.
                        customerService.setHasUnreadMessage(ActivityHelper.hasUnread(this, stranger.getId(), content.getTs()));
                    }
                }
            }
        }
        serviceAdapter.notifyDataSetChanged();
    }
}
