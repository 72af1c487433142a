/*
 * Drives the code scanner, opened without extras, by feeding decoded text straight into its
 * capture fragment's callback. A voucher code opens the redeem screen with the code filled in and
 * closes the scanner. Unknown text leaves the scanner open with nothing started. Without camera
 * permission it closes at once.
 */
package com.ixdelin.mobile.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.RedeemCodeActivity;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ph.xph.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The scanner as the voucher list opens it (no extras); the camera reads a code. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest extends AppTest {

    /**
     * When granted is true, the storage and camera permissions are added before the screen starts.
     * A null code skips the scan, so only start-up behaviour is seen.
     */
    private ScannerActivity scan(boolean granted, String code) {
        if (granted) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)).setup().get();
        Screens.settle(0);
        if (code != null) {
            CaptureFragment camera = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
            // Calls the fragment's analyze callback as if the camera had decoded the text; no
            // bitmap is passed.
            camera.getAnalyzeCallback().onAnalyzeSuccess(null, code);
        }
        return scanner;
    }

    @Test
    public void aVoucherCodeOpensTheRedeemScreenWithTheCode() {
        ScannerActivity scanner = scan(true, "voucher=ABCD1234");
        Activity redeem = Screens.next(scanner);
        assertTrue(redeem instanceof RedeemCodeActivity);
        // Only the part after voucher= reaches the redeem screen's code field.
        assertEquals("ABCD1234", ((TextView) redeem.findViewById(R.id.code)).getText().toString());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anUnknownCodeFromTheVoucherListLeavesTheScannerOpen() {
        ScannerActivity scanner = scan(true, "just text");
        assertNull(Shadows.shadowOf(scanner).getNextStartedActivity());
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void withoutCameraPermissionTheScannerCloses() {
        // No permissions are granted, and no code is fed in.
        ScannerActivity scanner = scan(false, null);
        assertTrue(scanner.isFinishing());
    }
}
