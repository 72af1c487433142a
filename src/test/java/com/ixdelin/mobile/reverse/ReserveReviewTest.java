/*
 * Tests the review form for a finished reservation order and the screen that lists reviews. form
 * opens the orders list with a status-4 order, serves the given order for o1, and clicks the row's
 * review action to reach CommentActivity. write fills the first data row's text box. The tests
 * check the posted bodies through ReserveBookTest.lastBody, the waiter-rating rule for an order
 * with a server, and the form's state after a failed post. The last two tests open ReviewActivity
 * directly with its "id" extra.
 */
package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.activities.ReviewActivity;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Reviewing a reservation order (from the order list's review action) and reading the reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReserveReviewTest extends AppTest {

    /** The review form as a finished order's review action opens it. */
    static CommentActivity form(String order) throws Exception {
        // ReserveOrdersTest.orders signs in first, so the form opens for member 5.
        Activity orders = ReserveOrdersTest.orders(4);
        Backend.put("GET", "reserves/order/client/o1", order);
        ReserveOrdersTest.row(orders, 0).findViewById(R.id.tv_action_review).performClick();
        Activity next = Screens.next(orders);
        Screens.settle(300);
        return (CommentActivity) next;
    }

    static void write(CommentActivity form, String text) {
        ListView list = form.findViewById(R.id.comment_list);
        // Positions below getHeaderViewsCount() belong to header views, so that count is the index
        // of the first data row.
        int row = list.getHeaderViewsCount();
        ((EditText) list.getAdapter().getView(row, null, list).findViewById(R.id.comment_edit)).setText(text);
    }

    @Test
    public void aReviewIsPostedForTheOrder() throws Exception {
        CommentActivity form = form(ReserveOrdersTest.order(4));
        write(form, "Great cut");
        Backend.put("POST", "reserves/comment/client", "{}");
        form.findViewById(R.id.comment_confirm).performClick();
        Screens.settle(300);
        // The comment endpoint's body is a JSON array. The test reads its first element and
        // expects the typed content, plus the reserveId and billNum taken from the served order.
        JSONObject comment = new JSONArray(ReserveBookTest.lastBody("POST", "reserves/comment/client").getString("body")).getJSONObject(0);
        assertEquals("Great cut", comment.getString("content"));
        assertEquals(7, comment.getInt("reserveId"));
        assertEquals("B7", comment.getString("billNum"));
        // A successful post is expected to set RESULT_OK and finish the form.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    /**
     * A finished order that names server 3, "Mia"; its server fields are what make the form show a
     * waiter-rating section.
     */
    static final String SERVED = "{\"id\":\"o1\",\"billNum\":\"B7\",\"reserveId\":7,\"reserveName\":\"Haircut\",\"status\":4,\"serverId\":3,\"serverName\":\"Mia\"}";

    @Test
    public void aServedOrderNeedsTheWaiterRatedAndPostsBothReviews() throws Exception {
        CommentActivity form = form(SERVED);
        assertTrue(Screens.describe(form), Screens.texts(form.findViewById(R.id.comment_list)).contains("Mia"));
        form.findViewById(R.id.comment_confirm).performClick();
        // With no waiter rating, confirm is expected to toast the rate-first message and send
        // nothing to orderComment.
        assertEquals(form.getString(R.string.activtiy_reserve_comment_waiter_comment_first), ShadowToast.getTextOfLatestToast());
        assertNull(ReserveBookTest.lastBody("POST", "reserves/comment/client/orderComment"));

        ((RatingBar) form.findViewById(R.id.item_comment_rate)).setRating(4);
        ((EditText) form.findViewById(R.id.item_comment_edit)).setText("Kind");
        Backend.put("POST", "reserves/comment/client/orderComment", "{}");
        form.findViewById(R.id.comment_confirm).performClick();
        Screens.settle(300);
        // With a server present, the post goes to orderComment as a single object. The waiter's
        // review sits under serverComment with serverId 3, and billNum is at the top level.
        JSONObject body = new JSONObject(ReserveBookTest.lastBody("POST", "reserves/comment/client/orderComment").getString("body"));
        assertEquals(3, body.getJSONObject("serverComment").getInt("serverId"));
        assertEquals("Kind", body.getJSONObject("serverComment").getString("content"));
        assertEquals("B7", body.getString("billNum"));
    }

    @Test
    public void aFailedPostLetsTheMemberTryAgain() throws Exception {
        CommentActivity form = form(ReserveOrdersTest.order(4));
        Backend.put("POST", "reserves/comment/client", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        form.findViewById(R.id.comment_confirm).performClick();
        Screens.settle(300);
        assertEquals(form.getString(R.string.toast_submit_comment_error), ShadowToast.getTextOfLatestToast());
        // After the 500, the confirm button is enabled again and the form stays open, so the
        // member can submit once more.
        assertTrue(form.findViewById(R.id.comment_confirm).isEnabled());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void theReviewListShowsTheCountsAndTheReviews() {
        // Nothing opens this screen yet (the detail's comment list opens the shop's ReviewActivity);
        // this is the "id" extra it reads.
        Backend.put("GET", "reserves/comment/client/7/100", "{\"3\":1,\"2\":2,\"1\":1,\"0\":0}");
        Backend.put("GET", "reserves/comment/client/7/listType/100", "{\"count\":1,\"results\":[{\"userName\":\"Ann\",\"content\":\"Lovely staff\",\"score\":5}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("id", "7");
        Activity reviews = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        Screens.settle(500);
        List<String> texts = Screens.texts(reviews.getWindow().getDecorView());
        // The "all" label is expected formatted with 3, together with the served review's text.
        assertTrue(texts.toString(), texts.contains(reviews.getString(R.string.activity_review_all, 3)) && texts.contains("Lovely staff"));
    }

    @Test
    public void theReviewListKeepsItsTitleBarWhenTurned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("id", "7");
        ActivityController<ReviewActivity> turned = Robolectric.buildActivity(ReviewActivity.class, intent).setup();
        Screens.settle(300);
        // recreate() rebuilds the activity as a configuration change does, and get() then returns
        // the new instance, whose action bar title must still be set.
        turned.recreate();
        Screens.settle(300);
        ReviewActivity reviews = turned.get();
        assertEquals(reviews.getString(R.string.reserve_activity_review_title), String.valueOf(reviews.getSupportActionBar().getTitle()));
    }
}
