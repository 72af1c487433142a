/*
 * Runs the product review screens under Robolectric against canned backend replies: the product
 * page's latest comments, the review list with its per-kind counts and tabs, and the order review
 * form. Each test first registers the replies for the paths the screen will request. It then
 * starts the screen and lets queued work run with Screens.settle. Last, it checks the shown texts,
 * the request log from Backend.requests() or whether the screen is finishing. productPage and
 * reviewOrder build the shared starting points, and productPage reuses ProductDetailTest.TEA for
 * the product itself.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ReviewActivity;
import com.ixdelin.mobile.module.business.models.DistInfo;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Comments: a product's reviews (product page, ReviewActivity with its tabs) and reviewing an order. */
@RunWith(RobolectricTestRunner.class)
public class ProductCommentTest extends AppTest {

    /**
     * One page of comments whose count field says 3 while it holds a single entry; the tests look
     * for that entry's content text on screen.
     */
    static final String COMMENTS = "{\"count\":3,\"results\":[{\"username\":\"Ann\",\"content\":\"Fresh and fragrant\",\"score\":5,\"createdAt\":1700000000000}]}";

    /**
     * Both replies are registered before the product is opened, since the page asks for the
     * product and its comments as it starts; it returns the ProductDetailActivity that
     * ProductNavigator started.
     */
    static Activity productPage() {
        Backend.put("GET", "mallProducts/client/p1", ProductDetailTest.TEA);
        Backend.put("GET", "mallProducts/p1/comment", COMMENTS);
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        return BusinessCategoryTest.started(ProductDetailActivity.class);
    }

    @Test
    public void theProductPageShowsTheLatestComments() {
        Activity page = productPage();
        assertTrue(Screens.describe(page), BusinessCategoryTest.texts(page).contains("Fresh and fragrant"));
        // The request log records each path with the "/2.0/" prefix, so the comment list must have
        // been fetched from the server, not only taken from the product reply.
        assertTrue(Backend.requests(), Backend.requests().contains("\"path\":\"/2.0/mallProducts/p1/comment\""));
    }

    @Test
    public void allReviewsShowTheirCounts() {
        // Counts per comment kind, keyed "3" to "0"; the asserted All figure of 3 leaves out the
        // key "3" entry, and the bad count of 1 comes from key "0".
        Backend.put("GET", "mallProducts/p1/comment/100", "{\"3\":1,\"2\":2,\"1\":0,\"0\":1}");
        Backend.put("GET", "mallProducts/p1/comment", COMMENTS);
        // Nothing in the app opens ReviewActivity; it is started with the product id it reads.
        Activity page = Shop.start(ReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("id", "p1"));
        Activity reviews = page;
        // Waits for the count and comment replies to reach the screen before its texts are read.
        Screens.settle(500);
        // All counts the good, normal and bad ones: 2 + 0 + 1.
        assertTrue(Screens.describe(reviews), BusinessCategoryTest.texts(reviews).containsAll(java.util.Arrays.asList(
                String.format(page.getString(R.string.mproduct_activity_review_all), 3),
                String.format(page.getString(R.string.activity_review_bad), 1), "Fresh and fragrant")));
    }

    @Test
    public void aReviewTabAsksForItsKindOnly() {
        Backend.put("GET", "mallProducts/p1/comment/100", "{\"3\":1,\"2\":2,\"1\":0,\"0\":1}");
        Backend.put("GET", "mallProducts/p1/comment", COMMENTS);
        // The product id as ReviewActivity reads it.
        Activity reviews = Shop.start(ReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("id", "p1"));
        // "%22type%22" is the URL-encoded quoted key "type"; no request may carry it while the
        // first tab is shown, so the opening list is unfiltered.
        assertFalse(Backend.requests(), Backend.requests().contains("%22type%22"));
        reviews.findViewById(R.id.bad).performClick();
        Screens.settle(500);
        // After the bad tab is tapped, the comment request filters with type 0, the same key whose
        // count the bad tab shows.
        assertTrue(Backend.requests(), Backend.requests().contains("%22type%22:0"));
    }

    /**
     * The Intent OrderItemFragment builds for an order's "review" action. CommentActivity sizes its
     * picture cache as (int) Runtime.maxMemory() / 8, so the tests' heap is 5g (4g would give 0).
     */
    static Intent reviewOrder(DistInfo rider) {
        // A one-item order for product id 42, passed as a serializable list extra; the order id
        // and bill number must match the order reply the tests register for
        // "mems/m1/mallOrders/o1".
        ProductData tea = new ProductData();
        tea.setId("42");
        tea.setTitle("Green tea");
        tea.setCount(1);
        ArrayList<ProductData> items = new ArrayList<>();
        items.add(tea);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("intent_order_id_key", "o1");
        intent.putExtra("intent_order_bill_num", "B100");
        intent.putExtra("intent_product_data_key", items);
        // A null rider means there is no rider to rate, so the review can be sent without a rider
        // score.
        intent.putExtra("intent_order_dist_info", rider);
        return intent;
    }

    @Test
    public void aReviewOfAnOrderItemIsPosted() {
        Shop.signIn();
        // The order item's own id 9001 differs from its product id 42; the assertion below expects
        // the posted review to carry 9001 and the bill number B100.
        Backend.put("GET", "mems/m1/mallOrders/o1", "{\"id\":\"o1\",\"billNum\":\"B100\",\"items\":[{\"id\":9001,\"productId\":42,\"title\":\"Green tea\",\"count\":1}]}");
        Backend.put("POST", "mallProducts/comment", "{}");
        Activity review = Shop.start(CommentActivity.class, reviewOrder(null));
        ((EditText) review.findViewById(R.id.comment_edit)).setText("Lovely leaves");
        review.findViewById(R.id.comment_confirm).performClick();
        Screens.settle(500);
        String requests = Backend.requests();
        assertTrue(requests, requests.contains("\"path\":\"/2.0/mallProducts/comment\"") && requests.contains("Lovely leaves")
                && requests.contains("9001") && requests.contains("B100"));
        // A successful post closes the review screen.
        assertTrue(review.isFinishing());
    }

    @Test
    public void aRiderMustBeRatedBeforeTheReviewIsSent() throws Exception {
        Shop.signIn();
        Backend.put("GET", "mems/m1/mallOrders/o1", "{\"id\":\"o1\",\"items\":[{\"id\":9001,\"productId\":42}]}");
        // A rider with a name and phone makes the screen show a rider rating, which is left unset
        // here.
        DistInfo rider = new com.google.gson.Gson().fromJson("{\"shipperName\":\"Bo\",\"shipperPhone\":\"13900000000\"}", DistInfo.class);
        Activity review = Shop.start(CommentActivity.class, reviewOrder(rider));
        // Confirming with no rider score must stop at the toast, before any request is made.
        review.findViewById(R.id.comment_confirm).performClick();
        Screens.settle(300);
        assertEquals(review.getString(R.string.activity_comment_rider_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.requests(), Backend.requests().contains("POST"));
    }

    @Test
    public void aRefusedReviewCanBeSentAgain() {
        Shop.signIn();
        Backend.put("GET", "mems/m1/mallOrders/o1", "{\"id\":\"o1\",\"items\":[{\"id\":9001,\"productId\":42}]}");
        // The post answers with status 500, so the review is refused.
        Backend.put("POST", "mallProducts/comment", 500, "{\"errorCode\":500,\"errorMessage\":\"busy\"}");
        Activity review = Shop.start(CommentActivity.class, reviewOrder(null));
        review.findViewById(R.id.comment_confirm).performClick();
        Screens.settle(500);
        // After the failure the screen stays open and its confirm button is enabled again, so the
        // user can resend.
        assertFalse(review.isFinishing());
        assertTrue(review.findViewById(R.id.comment_confirm).isEnabled());
    }

    @Test
    public void leavingTheReviewsBeforeTheirCountsArriveIsNoCrash() {
        Backend.put("GET", "mallProducts/p1/comment/100", "{\"3\":1,\"2\":2,\"1\":0,\"0\":1}");
        // The screen is driven through its whole lifecycle to destroy before the count reply
        // arrives; settling afterwards delivers that reply to a destroyed screen, and the test
        // passes if nothing throws.
        org.robolectric.Robolectric.buildActivity(ReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("id", "p1"))
                .create().start().resume().pause().stop().destroy();
        Screens.settle(500);
    }
}
