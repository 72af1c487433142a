/*
 * Shows the customer service chat list for the platform or for one mall, and asks the user to sign
 * in when needed. onCreate starts a mall-info request whose platformCustomSwitch flag decides
 * between the mall and platform lists, and loadCustomerServices polls until that request finishes.
 * Each onResume re-checks sign-in, reloads the list, and registers the MLParrot presence handlers
 * and a message listener, which onPause removes again. The list is one ArrayList shared with the
 * adapter and changed in place by the load, presence and history callbacks.
 */
package com.ixdelin.mobile.module.support.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.Stranger;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.StatusBarHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.adapters.CustomerServiceAdapter;
import com.ixdelin.mobile.module.support.activities.SupportActivity;
import com.ixdelin.mobile.module.support.api.SupportApiClient;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SupportFragment extends BaseFragment {
    private CustomerServiceAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is only cleared and refilled, never
     * reassigned, keeping the adapter in sync.
     */
    private ArrayList<CustomerService> services;
    private MLParrot parrot;
    private String userId;
    private String title;
    private String mallId;
    private View signInLayout;
    private View imLayout;
    private View emptyView;
    private ProgressBar progressBar;
    private Context context;
    private String phoneNumber;
    /**
     * Read from the mall info; true means the mall defers to the platform service list instead of
     * its own.
     */
    private boolean platformSwitchEnabled = false;
    /**
     * Set once the mall-info request ends, whether it succeeded, failed or could not be parsed;
     * loadCustomerServices waits for it before choosing an endpoint.
     */
    private boolean mallInfoLoaded = false;

    /**
     * Arguments travel in the Bundle so the fragment framework can rebuild them after recreation;
     * onCreate reads them back.
     */
    public static SupportFragment newInstance(String mallId, String title) {
        SupportFragment fragment = new SupportFragment();

        Bundle args = new Bundle();
        args.putString("mallId", mallId);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mallId = args.getString("mallId");
            if (!TextUtils.isEmpty(mallId)) {
                // A support product kept for another mall is dropped so it is not carried into
                // this mall's chats; one with the same mallId is kept.
                if (CommonApplication.getInstance().getSupportProduct() != null &&
                        !mallId.equals(CommonApplication.getInstance().getSupportProduct().getMallId())) {
                    CommonApplication.getInstance().setSupportProduct(null);
                }
                SupportApiClient.getInstance().fetchMallInfo(mallId, new SupportApiClient.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            // A parse failure is swallowed and platformSwitchEnabled keeps false,
                            // so the mall's own list is used.
                            JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                            platformSwitchEnabled = jsonObject.optBoolean("platformCustomSwitch", false);
                        } catch (Exception e) {
                        }
                        mallInfoLoaded = true;
                    }

                    @Override
                    public void onError(Throwable t) {
                        mallInfoLoaded = true;
                    }
                });
            }
            title = args.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured as a field because the callbacks and handlers below need a Context long after
        // this method returns.
        context = getActivity();
        parrot = MLParrot.getInstance();
        View view = inflater.inflate(R.layout.msupport_fragment_support, container, false);
        initViews(view);
        StatusBarHelper.setupStatusBar(context);
        return view;
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        initToolbar(view);
        initRecyclerView(view);
        signInLayout = view.findViewById(R.id.sign_in_layout);

        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.openLogin(context);
            }
        });

    }

    /**
     * Removes the same handler instances refreshSignInState registered, so they stop updating this
     * fragment's list while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        CommonApplication.getInstance().setMessageListener(null);
        if (parrot != null) {
            try {
                parrot.offStrangerOffline(offlineHandler);
                parrot.offStrangerOnline(onlineHandler);
                parrot.offFriendOnline(onlineHandler);
                parrot.offFriendOffline(offlineHandler);
            } catch (Exception e) {
                ToastUtils2.log("onPause off stranger failed");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSignInState();
    }

    /**
     * Each call re-registers the handlers, replaces the message listener and reloads the list.
     * onPause removes the handlers and the listener.
     */
    private void refreshSignInState() {
        // A null userId or a required sign-in shows the sign-in prompt; otherwise the chat list is
        // loaded and live updates are enabled.
        userId = UserManager.getInstance().getUserId(context);
        if (userId == null || UserManager.getInstance().isSignInRequired(context)) {
            signInLayout.setVisibility(View.VISIBLE);
            imLayout.setVisibility(View.GONE);
        } else {
            signInLayout.setVisibility(View.GONE);
            imLayout.setVisibility(View.VISIBLE);
            // The spinner only shows when nothing is listed yet, so a reload keeps old rows
            // visible without a spinner.
            if (services.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            CommonApplication.getInstance().loginIm();
            loadCustomerServices();
            if (parrot != null) {
                try {
                    parrot.onStrangerOffline(offlineHandler);
                    parrot.onStrangerOnline(onlineHandler);
                    parrot.onFriendOffline(offlineHandler);
                    parrot.onFriendOnline(onlineHandler);
                } catch (Exception e) {
                    ToastUtils2.log("onPause on stranger failed");
                }
                // Any incoming message triggers a full list reload, which refreshes previews and
                // unread flags through loadMessageHistory.
                CommonApplication.getInstance().setMessageListener(new CommonApplication.MessageReceivedListener() {
                    @Override
                    public void onMessageReceived() {
                        loadCustomerServices();
                    }
                });
            }
        }
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        // Retries only after a load error was shown, when sign-in is not required and the list is
        // still empty, such as when the network returns.
        if (visible && errorShown && !UserManager.getInstance().isSignInRequired(context) && services.isEmpty()) {
            refreshSignInState();
        }
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // An explicit title from the arguments wins; otherwise NavTitleHelper picks the title from
        // the support nav resources.
        if (TextUtils.isEmpty(title)) {
            NavTitleHelper.setupNavTitle(context, toolbar,
                    R.bool.hidden_nav_title_support, R.string.activity_main_tab_support, R.string.activity_main_nav_support);
        } else {
            toolbar.setTitle(title);
        }
    }

    private void initRecyclerView(View view) {
        imLayout = view.findViewById(R.id.im_layout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.commu_recycle);
        // Both the list and the adapter are created once and reused when the view is rebuilt.
        // phoneNumber is still null at the first creation, so the adapter receives it later
        // through setPhoneNumber.
        if (services == null) {
            services = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new CustomerServiceAdapter(context, phoneNumber, services, mallId);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Presence callbacks give a service id; only the first service with a matching objectId is
     * changed, and the adapter is refreshed even when no service matches.
     */
    private SimpleDataHandler<String> offlineHandler = new SimpleDataHandler<String>() {
        @Override
        public void onSuccess(String id) {
            markOffline(id);
        }

        public void markOffline(String id) {
            for (CustomerService service : services) {
                if (service.getObjectId().equals(id)) {
                    service.setOnline(false);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private SimpleDataHandler<String> onlineHandler = new SimpleDataHandler<String>() {
        @Override
        public void onSuccess(String id) {
            markOnline(id);
        }

        public void markOnline(String id) {
            for (CustomerService service : services) {
                if (service.getObjectId().equals(id)) {
                    service.setOnline(true);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Loads up to 1000 services from offset 0. With no mallId it runs at once with where "" and
     * the platform list. With mallId "m1" it waits until the mall info arrives. Then a false
     * switch sends where "m1" to the mall list and gives the adapter mallId "m1", while a true
     * switch sends "" to the platform list and gives the adapter null.
     */
    private void loadCustomerServices() {
        if (TextUtils.isEmpty(mallId) || mallInfoLoaded) {
            adapter.setMallId(mallInfoLoaded && !platformSwitchEnabled ? mallId : null);
            SupportApiClient.getInstance().fetchCustomerServiceList(0, 1000, mallInfoLoaded && !platformSwitchEnabled ? mallId : "", new SupportApiClient.ResultCallback<CustomerServiceList>() {
                @Override
                public void onSuccess(CustomerServiceList customerServiceList) {
                    progressBar.setVisibility(View.GONE);
                    phoneNumber = customerServiceList.getPhoneNumber();
                    // A phone number with no services means no chat is offered: a dialog shows the
                    // number, and either button closes the host SupportActivity.
                    if (!TextUtils.isEmpty(phoneNumber) && (customerServiceList.getResults() == null || customerServiceList.getResults().size() == 0)) {
                        new AlertDialog.Builder(context)
                                .setMessage(phoneNumber)
                                .setPositiveButton(R.string.text_tel_call, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //创建拨打电话的意图
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still places the call.
                                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                                        context.startActivity(callIntent);
                                        dialog.dismiss();
                                        if (context instanceof SupportActivity) {
                                            ((SupportActivity) context).finish();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (context instanceof SupportActivity) {
                                            ((SupportActivity) context).finish();
                                        }
                                    }
                                }).show();
                    } else {
                        adapter.setPhoneNumber(phoneNumber);
                        if (customerServiceList.getResults() != null && customerServiceList.getResults().size() > 0) {
                            ToastUtils2.log("fetchFriendsData list : " + customerServiceList.getResults());
                            // Refilled in place; the adapter is notified only after
                            // loadMessageHistory's callback, which runs on success and on error.
                            services.clear();
                            services.addAll(customerServiceList.getResults());
                            loadMessageHistory();
                        } else if (services.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils2.log("fetchFriendsData throwable : " + throwable.getMessage());
                    // After clearing, the list is always empty, so the empty view is shown before
                    // the load error.
                    services.clear();
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (services.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    showLoadError();
                }
            });
        } else {
            // mall info not loaded yet; try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCustomerServices();
                }
            }, 1000);
        }
    }

    /**
     * Matches each IM stranger to the service with the same id and copies the last message's time,
     * a preview and an unread flag into it. Media codes 1, 2, 4, 5 or 6 map to the string
     * resources shown, code 0 uses the message body, and any other code keeps the old description.
     * Strangers without history are skipped.
     */
    private void loadMessageHistory() {
        parrot.listStrangers(new DataListHandler<Stranger>() {
            @Override
            public void onSuccess(List<Stranger> strangerList) {
                for (Stranger stranger : strangerList) {
                    for (CustomerService customerService : services) {
                        if (stranger.getId().equals(customerService.getObjectId())) {
                            MessageHistory history = stranger.getMessageHistory();
                            if (history == null) {
                                continue;
                            }
                            customerService.setLastMessageTs(history.getTs());
                            if (history.getContent().getMedia() == 1) {
                                customerService.setDescription(context.getString(R.string.media_image_text));
                            } else if (history.getContent().getMedia() == 2) {
                                customerService.setDescription(context.getString(R.string.media_image_audio));
                            } else if (history.getContent().getMedia() == 4) {
                                customerService.setDescription(context.getString(R.string.media_file));
                            } else if (history.getContent().getMedia() == 5 || history.getContent().getMedia() == 6) {
                                customerService.setDescription(context.getString(R.string.media_product));
                            } else if (history.getContent().getMedia() == 0) {
                                customerService.setDescription(history.getContent().getBody());
                            }
                            // Unread state is worked out from the stranger id and the last
                            // message's timestamp.
                            customerService.setHasUnreadMessage(ActivityHelper.hasUnreadMessage(context, stranger.getId(), history.getTs()));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ParrotException e) {
                // Notifying on error still shows the freshly loaded services, just without message
                // previews.
                adapter.notifyDataSetChanged();
                e.printStackTrace();
            }
        });
    }

    /**
     * Tells the user the list could not be loaded.
     */}
