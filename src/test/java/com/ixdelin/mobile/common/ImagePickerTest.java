/*
 * Walks the multi-image picker through taking a photo with the camera while the picker is
 * destroyed and rebuilt, then checks that the photo's path is returned to the caller. A fake
 * camera activity is registered so the capture intent resolves. The first grid cell is clicked,
 * and the capture result is delivered to the recreated picker.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest extends AppTest {

    /** A photo taken from the picker, as a review opens it, while the picker is recreated behind the camera. */
    @Test
    public void aPhotoTakenWhileThePickerIsRecreatedIsReturned() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Without an activity resolving ACTION_IMAGE_CAPTURE the capture intent has no target;
        // this fake entry supplies one.
        Shadows.shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The camera cell is shown, up to nine images may be picked in multi-select mode, and the
        // answer goes to the host under request code 2.
        ImageSelector.create(host).showCamera(true).count(9).multi().start(host, 2);
        ActivityController<? extends Activity> picker = Screens.nextController(host);
        GridView grid = picker.get().findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent capture = Shadows.shadowOf(picker.get()).getNextStartedActivity();
        // The camera gets the file through the app's provider: a file uri would close the app from Android 7.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The expected file sits in the external cache dir, under the uri's last path segment.
        File photo = new File(picker.get().getExternalCacheDir(), output.getLastPathSegment());
        // The rebuild happens before the file exists, so the output path must survive recreation
        // for the result to name it.
        picker.recreate();
        // The file is created only now, as the camera would create it once the picker has been
        // rebuilt.
        photo.createNewFile();
        Shadows.shadowOf(picker.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Intent result = Shadows.shadowOf(picker.get()).getResultIntent();
        assertEquals(Collections.singletonList(photo.getAbsolutePath()), result.getStringArrayListExtra(ImageSelector.EXTRA_RESULT));
    }
}
