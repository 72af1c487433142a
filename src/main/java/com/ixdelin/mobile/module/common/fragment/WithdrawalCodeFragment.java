/*
 * A screen where the user types a pickup code to check off a community order. The confirm button
 * trims the input. Empty input gets a toast saying no code was given; otherwise the code goes to
 * CommonRequests.offOrderByPickUpCode. Success posts a sticky CommunityOrderVerified event, shows
 * a toast and closes the host activity; failure shows the error as a toast.
 */
package com.ixdelin.mobile.module.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

public class WithdrawalCodeFragment extends Fragment {
    /**
     * Saved in onAttach and used for toasts, including those from the request callbacks.
     */
    private Context context;
    private EditText codeInput;
    private Button confirmButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root view are not applied.
        return inflater.inflate(R.layout.mcommon_fragment_withdrawal_code, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeInput = (EditText) view.findViewById(R.id.ed_withdrawal_code);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                // Input made only of whitespace counts as empty once trimmed.
                if (!TextUtils.isEmpty(code)) {
                    verifyCode(code);
                } else {
                    ToastUtils2.showToast(context, context.getResources().getString(R.string.community_no_pick_up_code));
                }
            }
        });
    }

    private void verifyCode(String code) {
        CommonRequests.getInstance().offOrderByPickUpCode(code, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Posting it as sticky keeps the event for subscribers that register after this
                // screen closes.
                EventBus.getDefault().postSticky(new AMEvent.CommunityOrderVerified());
                ToastUtils2.showToastRes(context, R.string.community_toast_check_off_success);
                // The callback can arrive after the fragment has left its activity, so finish runs
                // only when an activity is attached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(context, e);
            }
        });
    }
}
