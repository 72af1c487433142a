/*
 * A form for choosing a courier and entering a tracking number. It is prefilled from the optional
 * "name", "code" and "number" arguments. The courier is chosen through a lazily created
 * ExpressPicker, which sets both the shown name and the stored code. Save checks both fields and
 * returns them under the same three keys as the activity result, then closes the activity.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ExpressPicker;
import com.ixdelin.mobile.module.common.utils.MessageUtils;

public class ExpressChooseFragment extends BaseFragment {

    private View rootView;
    private View expressLayout;
    private TextView expressTypeView;
    private EditText numberInput;

    private ExpressPicker expressPicker;
    /**
     * The code of the chosen courier, taken from the arguments or the picker. Save needs it, so a
     * visible name without a code is rejected.
     */
    private String expressCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.maccount_fragment_express_choose, container, false);
        initViews();
        return rootView;
    }

    private void initToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Casts the host to BaseActivity to install the toolbar as its action bar. The up arrow
        // simply finishes the activity, with no result set.
        toolbar.setTitle(R.string.text_express_info);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private void initViews() {
        initToolbar();

        expressLayout = rootView.findViewById(R.id.rl_express_layout);
        expressTypeView = rootView.findViewById(R.id.tv_express_type);
        numberInput = rootView.findViewById(R.id.et_express_number);

        // The arguments are optional. When absent, the form starts blank.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String name = bundle.getString("name");
            expressCode = bundle.getString("code");
            String number = bundle.getString("number");
            if (!TextUtils.isEmpty(name)) {
                expressTypeView.setText(name);
            }
            if (!TextUtils.isEmpty(number)) {
                numberInput.setText(number);
                // Puts the cursor after the prefilled number so typing continues at its end.
                numberInput.setSelection(number.length());
            }
        }
        rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type = expressTypeView.getText().toString();
                // Checks the courier first and the number second. Each failure shows a message and
                // returns without setting a result.
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(expressCode)) {
                    MessageUtils.showMessage(getActivity(), getString(R.string.text_choose_express_type));
                    return;
                }
                String number = numberInput.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    MessageUtils.showMessage(getActivity(), getString(R.string.text_input_express_number));
                    return;
                }
                Intent intent = new Intent();
                // The result keys match the argument keys, so a caller can pass the result back in
                // to prefill the form next time.
                intent.putExtra("name", type);
                intent.putExtra("code", expressCode);
                intent.putExtra("number", number);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        expressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpressPicker();
            }
        });
    }

    private void showExpressPicker() {
        // Built and wired on the first tap and then reused. The listener writes the fragment field
        // through the qualified this, because its parameter has the same name.
        if (expressPicker == null) {
            expressPicker = new ExpressPicker(getActivity());
            expressPicker.setOnExpressSelectedListener(new ExpressPicker.OnExpressSelectedListener() {

                @Override
                public void onExpressSelected(String expressCode, String expressName) {
                    expressTypeView.setText(expressName);
                    ExpressChooseFragment.this.expressCode = expressCode;
                }
            });
        }
        expressPicker.show();
    }
}
