package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.PresellRuleActivity;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rule pages: a rule longer than the phone scrolls under the bar, so its last line can be read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RuleActivityTest extends AppTest {

    private static String longRule(String separator) {
        StringBuilder rule = new StringBuilder();
        for (int i = 1; i <= 60; i++) rule.append("Rule ").append(i).append(". Pick up within three days.").append(separator);
        return rule.toString();
    }

    /** The rule's text is not cut, and its last line can be brought into the window, as a user scrolls. */
    private static void assertLastLineShows(TextView content) {
        assertTrue(content.getLineCount() >= 60);
        assertTrue("the text is cut at the view's end", content.getHeight() >= content.getLayout().getHeight());
        content.requestRectangleOnScreen(new Rect(0, content.getHeight() - 1, content.getWidth(), content.getHeight()), true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        content.getLocationInWindow(at);
        Rect shown = new Rect();
        content.getGlobalVisibleRect(shown);
        assertEquals(at[1] + content.getHeight(), shown.bottom);
    }

    /** A product's group rule, opened with the extras the product page gives it. */
    @Test
    public void aLongGroupRuleScrollsToItsLastLine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RuleActivity.class)
                .putExtra("intent_key_rule", longRule("\n")).putExtra("intent_key_is_group", true);
        Activity rule = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        assertLastLineShows(rule.findViewById(R.id.group_rule_content));
    }

    @Test
    public void aLongPresaleRuleScrollsToItsLastLine() {
        Backend.put("GET", "product/marketing/presell/getLaw", "{\"content\":\"<p>" + longRule("</p><p>") + "</p>\"}");
        Activity rule = Robolectric.buildActivity(PresellRuleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PresellRuleActivity.class)).setup().get();
        Screens.settle(0);
        assertLastLineShows(rule.findViewById(R.id.rule_content));
    }
}
