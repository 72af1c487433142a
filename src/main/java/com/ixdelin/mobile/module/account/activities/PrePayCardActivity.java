/*
 * Lists the prepaid card charge options, shows the current prepaid balance and starts a charge for
 * the chosen card. onCreate reads an optional title, builds the views and loads up to 100 options
 * once. onResume reloads the balance each time the screen comes back to the front. Choosing a card
 * in the adapter enables the charge button and shows its recharge and bonus amounts. The button
 * then asks the server to create a charge order, and on status 0 hands that order to PayActivity.
 * The toolbar's right text opens the charge history, and the exchange link opens the exchange
 * screen.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.PrePayCardAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.PrePayBalance;
import com.ixdelin.mobile.module.account.models.PrePayCardChargeInfo;
import com.ixdelin.mobile.module.account.models.PrePayCardInfo;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

public class PrePayCardActivity extends AccountBaseActivity {

    private LinearLayout emptyLayout;
    private Button chargeButton;
    private TextView exchangeView;
    private TextView balanceView;
    private TextView chargeInfoView;
    private RecyclerView recyclerView;
    private PrePayCardAdapter cardAdapter;
    /**
     * Given to the adapter in initViews and refilled in place by loadCards; the charge button and
     * the selection listener index into it by adapter position.
     */
    private List<PrePayCardInfo> cards = new ArrayList<>();
    /**
     * Must be set before initViews runs, because initViews writes it into the toolbar's title
     * view.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        title = getString(R.string.maccount_per_pay_card);
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title", title);
        }
        setContentView(R.layout.maccount_activity_pre_pay_card);
        initViews();
        loadCards();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        TextView rightView = (TextView) toolbar.findViewById(R.id.right);
        titleView.setText(title);
        rightView.setText(getString(R.string.maccount_per_pay_card_record));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrePayCardActivity.this, PrePayCardHistoryActivity.class);
                startActivity(intent);
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.ll_pre_pay_empty);
        chargeButton = (Button) findViewById(R.id.btn_charge);
        exchangeView = (TextView) findViewById(R.id.tv_exchange);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        chargeInfoView = (TextView) findViewById(R.id.tv_charge_info);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Nothing is selected at start, so charging stays disabled and the amount line stays
        // hidden until the adapter reports a selection.
        chargeButton.setEnabled(false);
        chargeInfoView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedPosition is checked against NO_POSITION so that a tap with no
                // selection does nothing.
                int index = cardAdapter.getSelectedPosition();
                if (index != RecyclerView.NO_POSITION) {
                    PrePayCardInfo cardInfo = cards.get(index);
                    startCharge(cardInfo);
                }
            }
        });
        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrePayCardActivity.this, PrePayCardExchangeActivity.class);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        cardAdapter = new PrePayCardAdapter(cards);
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A NO_POSITION callback, such as a cleared selection, disables the button and
                // hides the amount line again.
                if (position != RecyclerView.NO_POSITION) {
                    chargeButton.setEnabled(true);
                    chargeInfoView.setVisibility(View.VISIBLE);
                    PrePayCardInfo cardInfo = cards.get(position);
                    String chargeInfoStr = getString(R.string.maccount_per_pay_card_charge_send);
                    String chargeInfoLimitStr = getString(R.string.maccount_per_pay_card_charge_send_limit);
                    // Amounts are kept in cents
                    if (cardInfo.getLimitCount() > 0) {
                        // A card with a limit uses the limited template with the count as a third
                        // argument. For example, recharge 10000 and complimentary 1500 are passed
                        // as 100.0 and 15.0.
                        chargeInfoView.setText(String.format(chargeInfoLimitStr, (float) cardInfo.getRecharge() / 100f, (float) cardInfo.getComplimentary() / 100f, cardInfo.getLimitCount()));
                    } else {
                        chargeInfoView.setText(String.format(chargeInfoStr, (float) cardInfo.getRecharge() / 100f, (float) cardInfo.getComplimentary() / 100f));
                    }
                } else {
                    chargeButton.setEnabled(false);
                    chargeInfoView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void startCharge(PrePayCardInfo cardInfo) {
        // Without a stored token no request is made and the tap has no visible effect.
        String token = UserManager.getInstance().getToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The charge is created from the card's recharge amount, the user token and the card's
        // objectId.
        AccountApiClient.getInstance().chargePrePayCard(cardInfo.getRecharge(), token, cardInfo.getObjectId(), new ResponseHandler.ResultCallback<PrePayCardChargeInfo>() {
            @Override
            public void onSuccess(PrePayCardChargeInfo prePayCardChargeInfo) {
                // Only a non-null reply with status 0 goes on to payment; any other status is
                // silently ignored.
                if (prePayCardChargeInfo != null && prePayCardChargeInfo.getStatus() == 0) {
                    Intent intent = new Intent(PrePayCardActivity.this, PayActivity.class);
                    // The charge id is sent as both orderId and objectId. PayActivity is started
                    // for a result with payType 15 and request code 10.
                    intent.putExtra("orderId", prePayCardChargeInfo.getId());
                    intent.putExtra("objectId", prePayCardChargeInfo.getId());
                    intent.putExtra("bilNum", prePayCardChargeInfo.getBillNum());
                    intent.putExtra("order_price", prePayCardChargeInfo.getRechargePrice());
                    intent.putExtra("payType", 15);
                    intent.putExtra("order_subject", prePayCardChargeInfo.getPrepayCardName());
                    startActivityForResult(intent, 10);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(PrePayCardActivity.this, e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
    }

    private void loadCards() {
        // Asks for the first 100 options at offset 0 with both leading arguments null; options
        // beyond 100 are not fetched.
        AccountApiClient.getInstance().getPrePayCardChargeList(null, null, 100, 0, new ResponseHandler.ResultCallback<MaxResponse<PrePayCardInfo>>() {
            @Override
            public void onSuccess(MaxResponse<PrePayCardInfo> response) {
                // Clearing before adding keeps a reload from duplicating options; a null response
                // or null results leaves the list empty, so the empty layout shows.
                cards.clear();
                if (response != null && response.getResults() != null) {
                    cards.addAll(response.getResults());
                }
                cardAdapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the empty state reflects whatever the list already holds, which is
                // nothing on the first load.
                updateEmptyState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the balance on every return to the screen, for example after
        // coming back from PayActivity.
        loadBalance();
    }

    private void loadBalance() {
        String token = UserManager.getInstance().getToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AccountApiClient.getInstance().getPrePayCardBalance(token, new ResponseHandler.ResultCallback<PrePayBalance>() {
            @Override
            public void onSuccess(PrePayBalance prePayBalance) {
                if (prePayBalance != null) {
                    long amount = prePayBalance.getAmount();
                    // The balance is held in cents and shown with two decimals; for example, 12345
                    // becomes "123.45".
                    balanceView.setText(String.format("%.2f", (float) amount / 100f));
                }
            }

            // Failures are ignored, so the balance keeps its previous text, or the layout's text
            // if none has loaded.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Shows exactly one of the empty layout and the card list, based on whether cards holds
     * anything.
     */
    private void updateEmptyState() {
        if (cards.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
