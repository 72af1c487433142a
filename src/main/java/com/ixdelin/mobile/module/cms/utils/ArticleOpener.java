/*
 * Works on behalf of one Activity. open(String) fetches the article through CmsService, then hands
 * it to open(Cms), which picks the screen by type and starts it. checkAccess runs before an
 * article is shown: it answers at once for free or paid articles and otherwise starts login or a
 * non-cancellable payment dialog. The outcome of that dialog comes later, through ReloadListener
 * or by closing the activity.
 */
package com.ixdelin.mobile.module.cms.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.ArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.PicArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.VideoArticleViewActivity;
import com.ixdelin.mobile.module.cms.api.CmsService;
import com.ixdelin.mobile.module.cms.models.Cms;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

/**
 * Opens an article on the screen that fits its type (2 pictures, 3 video, else text), and checks
 * that a paid article has been paid for before it is shown.
 */
public class ArticleOpener {

    private final Activity activity;
    /**
     * Optional; when it is null, a successful payment leaves the screen as it is.
     */
    private ReloadListener reloadListener;

    public ArticleOpener(Activity activity) {
        this.activity = activity;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * Loads the article by id, then opens it.
     */
    public void open(String cmsId) {
        // The request is asynchronous; on failure only an error toast is shown and nothing opens.
        CmsService.getInstance().getCms(cmsId, new ResponseHandler.ResultCallback<Cms>() {
            @Override
            public void onSuccess(Cms cms) {
                open(cms);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(activity, e);
            }
        });
    }

    public void open(Cms cms) {
        Class<?> target;
        // Type 3 opens the video screen and type 2 the picture screen; any other value, including
        // 0 and 1, opens the text screen.
        if (cms.getType() == 3) {
            target = VideoArticleViewActivity.class;
        } else if (cms.getType() == 2) {
            target = PicArticleViewActivity.class;
        } else {
            target = ArticleViewActivity.class;
        }
        Intent intent = new Intent(activity, target);
        // The target screen must read these four extras under the same keys.
        intent.putExtra("id", cms.getId());
        intent.putExtra("title", cms.getTitle());
        intent.putExtra("desc", cms.getDescribe());
        intent.putExtra("imageUrl", cms.getImg());
        activity.startActivity(intent);
    }

    /**
     * True when the article may be shown: it is free, or already paid for. Otherwise the user is
     * sent to log in, or asked to pay the article's points; paying reloads the article, declining
     * closes the screen.
     */
    public boolean checkAccess(final Cms cms) {
        // Non-paid articles pass whatever isPay says. A paid article passes only when isPay is
        // true; otherwise it falls through.
        if (!cms.getPay() || cms.getIsPay()) {
            return true;
        }
        // No dialog is shown here; the caller gets false and must check again once the user is
        // back from login.
        if (UserManager.getInstance().needsLogin(activity)) {
            LoginNavigator.toLogin(activity);
            return false;
        }
        // The message includes the article's point cost, and the dialog cannot be dismissed
        // without choosing.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.mcms_pay_integral_message, cms.getYIntegral()))
                .setPositiveButton(R.string.mcms_pay_integral_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A successful payment does not open anything itself; reloading the
                        // article through the listener gives a new check that should now pass.
                        CmsService.getInstance().payIntegral(cms.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                if (reloadListener != null) {
                                    reloadListener.onReload();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Without payment the article cannot be shown, so a failed payment
                                // closes the screen after the error toast.
                                ToastUtils2.showError(activity, e);
                                activity.finish();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining has the same effect as a failed payment: the screen closes.
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
        // Returns false right away, while the dialog is still open; the user's choice is handled
        // later by the button handlers.
        return false;
    }

    public interface ReloadListener {
        void onReload();
    }
}
