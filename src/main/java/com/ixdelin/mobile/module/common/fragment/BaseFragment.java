/*
 * A base fragment with a network check that toasts an error, empty hooks for network and
 * visibility changes, and a load-error toast. checkNetwork and showLoadError share the errorShown
 * flag. Once an error toast has shown, non-forced checks fail quietly, while forced checks still
 * toast.
 */
package com.ixdelin.mobile.module.common.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class BaseFragment extends Fragment {

    /**
     * Set by the first non-forced network toast or by showLoadError; nothing in this class resets
     * it.
     */
    protected boolean errorShown;

    protected boolean checkNetwork() {
        return checkNetwork(false);
    }

    protected boolean checkNetwork(boolean force) {
        // With no host activity the check passes, so a detached fragment is never blocked.
        FragmentActivity context = getActivity();
        if (context != null) {
            if (!AppInfo.isNetworkAvailable(context)) {
                // With force, every failed check toasts; without it, only the first failed check
                // toasts while errorShown is still false.
                if (force) {
                    ToastUtils2.showToast(context, context.getResources().getString(R.string.mcommon_error_net));

                } else if (!errorShown) {
                    errorShown = true;
                    ToastUtils2.showToast(context, context.getResources().getString(R.string.mcommon_error_net));
                }
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Empty hook, run by onNetworkChanged when the connection comes back.
     */
    public void onNetworkRestored() {

    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onUserVisibleChanged(boolean visible) {

    }

    /**
     * Told by the hosting screen when the network comes and goes; a return counts as restored.
     */
    public void onNetworkChanged(boolean connected) {
        if (connected) {
            onNetworkRestored();
        }
    }

    /**
     * Tells the user that loading from the server failed.
     */
    protected void showLoadError() {
        // Does nothing when detached. Otherwise it also sets errorShown, so a later non-forced
        // network check adds no second toast.
        FragmentActivity context = getActivity();
        if (context != null) {
            errorShown = true;
            ToastUtils2.showToast(context, R.string.server_error);
        }
    }
}
