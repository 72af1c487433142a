/*
 * Lists the user's bank cards and lets the user add and delete them. When the activity is launched
 * with "intent_key_from_is_select" true, it also returns a tapped card to the caller. Cards are
 * loaded once from the server into a list given to BankCardAdapter and then changed in place.
 * Deletions happen after the server confirms them, and additions come from the result of
 * AddCardActivity. After each change, refreshList switches between the card list and the empty
 * view.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.BankCardAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class MyCardActivity extends AccountBaseActivity {
    private String userToken;
    private boolean selectMode;
    /**
     * The same list instance is handed to the adapter in initListView, and every change to it is
     * followed by refreshList.
     */
    private List<BankCardInfo> cards;
    private BankCardAdapter cardAdapter;
    private View emptyView;
    private View progressView;
    private ListView cardListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_my_card);
        selectMode = getIntent().getBooleanExtra("intent_key_from_is_select", false);
        init();
    }

    private void init() {
        initToolbar();
        initListView();
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        ImageButton addBtn = (ImageButton) toolbar.findViewById(R.id.add);

        title.setText(R.string.activity_my_card_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is refused once 10 or more cards are loaded; before loadCards returns the
                // list is still empty, so the check passes.
                if (cards != null && cards.size() >= 10) {
                    ToastUtils2.showToast(MyCardActivity.this, R.string.activity_my_card_toast);
                    return;
                }
                Intent intent = new Intent(MyCardActivity.this, AddCardActivity.class);
                // Request code 10 is matched in onActivityResult, which appends the returned card.
                startActivityForResult(intent, 10);
            }
        });
    }

    private void initListView() {
        progressView = findViewById(R.id.progress_bar_area);
        emptyView = findViewById(R.id.my_card_empty_area);
        cardListView = (ListView) findViewById(R.id.my_card_list);
        userToken = UserManager.getInstance().getUserToken(this);
        cards = new ArrayList<>();
        cardAdapter = new BankCardAdapter(this, cards);
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                final BankCardInfo card = cards.get(i);
                new AlertDialog.Builder(MyCardActivity.this)
                        .setMessage(R.string.activity_my_card_dialog_delete_message)
                        .setPositiveButton(R.string.activity_my_card_dialog_delete_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                progressView.setVisibility(View.VISIBLE);
                                // The card was captured at long-press time. The local list
                                // changes only after the server confirms; a failure leaves it
                                // unchanged.
                                AccountApiClient.getInstance().deleteBankCard(card.getObjectId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(ResponseBody responseBody) {
                                        cards.remove(card);
                                        refreshList();
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils2.showToast(MyCardActivity.this, R.string.activity_my_card_dialog_delete_failed);
                                        progressView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.activity_my_card_dialog_delete_cancel, null)
                        .show();
                // Returning true consumes the long press, so the item-click handler used in select
                // mode does not also fire.
                return true;
            }
        });
        // Only in select mode does a tap return a card. The result carries it as Serializable
        // under "intent_key_card_info", the same key read from the result of AddCardActivity.
        if (selectMode) {
            cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    setResult(RESULT_OK, new Intent().putExtra("intent_key_card_info", (Serializable) cards.get(i)));
                    finish();
                }
            });
        }
        loadCards();
    }

    private void refreshList() {
        // notifyDataSetChanged is called only on the non-empty branch; when the list empties, the
        // list view is hidden instead.
        if (cards != null && cards.size() > 0) {
            emptyView.setVisibility(View.GONE);
            cardListView.setVisibility(View.VISIBLE);
            cardAdapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once, from initListView. Results are appended only when the response count is positive,
     * so a null response or a zero count leads to the empty view.
     */
    private void loadCards() {
        progressView.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getUserBankCards(userToken, new ResponseHandler.ResultCallback<MaxResponse<BankCardInfo>>() {
            @Override
            public void onSuccess(MaxResponse<BankCardInfo> cardMaxResponse) {
                if (cardMaxResponse != null) {
                    if (cardMaxResponse.getCount() > 0) {
                        cards.addAll(cardMaxResponse.getResults());
                    }
                }
                refreshList();
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(MyCardActivity.this, R.string.activity_my_card_get_error);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10) {
            // The new card is appended locally, without reloading the list from the server.
            BankCardInfo info = (BankCardInfo) data.getSerializableExtra("intent_key_card_info");
            cards.add(info);
            refreshList();
        }
    }
}
