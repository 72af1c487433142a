package com.ixdelin.mobile.module.live.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Gift icons of the live lists. The icons are the files GiftIconDownloader saves in the app's
 * files, named after the last segment of each gift's icon url; the gift list is read once to know
 * which file belongs to which gift.
 */
public class LiveHelper {
    private static LiveHelper instance;
    private final Context context;
    private final Map<String, String> iconFiles = new HashMap<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private LiveHelper(Context context) {
        this.context = context.getApplicationContext();
        CommonRequests.getInstance().getGiftInfo(new ResponseHandler.ResultCallback<MaxResponse<Gift>>() {
            @Override
            public void onSuccess(MaxResponse<Gift> response) {
                if (response != null && response.getResults() != null) {
                    for (Gift gift : response.getResults()) {
                        if (gift.getIcon() != null) {
                            iconFiles.put(gift.getObjectId(), gift.getIcon().substring(gift.getIcon().lastIndexOf("/") + 1));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public static LiveHelper init(Context context) {
        if (instance == null) {
            instance = new LiveHelper(context);
        }
        return instance;
    }

    /**
     * The saved icon of the gift, or null while its file is unknown or not downloaded yet.
     */
    public Bitmap getBitmap(String giftId) {
        Bitmap bitmap = bitmaps.get(giftId);
        if (bitmap == null && iconFiles.containsKey(giftId)) {
            File file = context.getFileStreamPath(iconFiles.get(giftId));
            if (file != null && file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    bitmaps.put(giftId, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows the gift's icon in place of its trailing id in text; text stays as it is without one.
     */
    public SpannableString insertGift(SpannableString text, String giftId) {
        Bitmap bitmap = getBitmap(giftId);
        String value = text.toString();
        if (bitmap != null && value.endsWith(giftId)) {
            text.setSpan(new ImageSpan(context, bitmap), value.length() - giftId.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
