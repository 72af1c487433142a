/*
 * Checks that the remark screen shows the incoming remark with a live length counter against 255.
 * When the right toolbar button is pressed, the edited text is returned with RESULT_OK.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.module.common.activities.RemarkActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** An order remark: the earlier remark is shown with its length, the edited one goes back on save. */
@RunWith(RobolectricTestRunner.class)
public class RemarkActivityTest extends AppTest {

    @Test
    public void theEditedRemarkIsCountedAndHandedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class).putExtra("remark", "No onions");
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
        TextView count = remark.findViewById(R.id.tv_count);
        // "No onions" is 9 characters, so the counter reads 9 out of the 255 limit.
        assertEquals("9/255", count.getText().toString());
        ((EditText) remark.findViewById(R.id.edit_text)).setText("Ring twice");
        // The counter follows edits: "Ring twice" is 10 characters.
        assertEquals("10/255", count.getText().toString());
        remark.findViewById(R.id.right).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(remark).getResultCode());
        // The edited text comes back under the same remark key it was passed in with.
        assertEquals("Ring twice", Shadows.shadowOf(remark).getResultIntent().getStringExtra("remark"));
    }
}
