/*
 * Robolectric tests for booking an item. They pick a date slot and a waiter on
 * ReserveDetailActivity through child screens started for result, then confirm the order on the
 * confirm screens, post it and follow what opens after paying or skipping payment. Replies come
 * from Backend.put, and the requests the app sent are read back from Backend.requests() as JSON
 * through lastBody. Robolectric runs no screen started for result, so forResult builds the child
 * from its captured intent, and answer, called after the child has set its result, hands that
 * result back to the caller.
 */
package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.reverse.activities.ChooseWaiterActivity;
import com.ixdelin.mobile.module.reverse.activities.DateChooseActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveConfirmActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveConfirmOldActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveOrderDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReservePaySuccessActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Booking: a time slot and a waiter chosen on the detail, the confirm screen, paying (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ReserveBookTest extends AppTest {

    /**
     * Item 7 with deposit 1000 and a single reserveDuration of 09:00-10:00; used both as the
     * detail JSON and as the reserveItem extra.
     */
    static final String BOOKABLE = "{\"id\":\"7\",\"name\":\"Haircut\",\"type\":0,\"deposit\":1000,\"reserveDuration\":{\"1\":\"09:00-10:00\"},\"visualizeServer\":true}";

    /**
     * Walks the recorded requests newest first and returns the latest one whose method matches and
     * whose path is "/2.0/" plus the given path, or null; callers chain getString("body"), so a
     * request that was never sent fails with a NullPointerException.
     */
    static JSONObject lastBody(String method, String path) throws Exception {
        JSONArray all = new JSONArray(Backend.requests());
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("method").equals(method) && r.getString("path").equals("/2.0/" + path)) return r;
        }
        return null;
    }

    /** Starts the screen the given one started for a result, and hands its result back. */
    static <T extends Activity> T forResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult sent = Shadows.shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the screen started for result is not the expected type.
        assertEquals(type.getName(), sent.intent.getComponent().getClassName());
        // Also takes this start off the plain started-activity queue, so a later
        // getNextStartedActivity or Screens.next sees only starts made after it.
        Shadows.shadowOf(from).getNextStartedActivity();
        // Built from the captured intent so the child gets the caller's extras and answer can
        // match the request.
        T screen = Robolectric.buildActivity(type, sent.intent).setup().get();
        Screens.settle(300);
        return screen;
    }

    static void answer(Activity from, Activity screen) {
        ShadowActivity s = Shadows.shadowOf(screen);
        // screen.getIntent() is the same intent forResult captured, which lets receiveResult match
        // it to the pending request.
        Shadows.shadowOf(from).receiveResult(screen.getIntent(), s.getResultCode(), s.getResultIntent());
        Screens.settle(300);
    }

    static View shownRow(RecyclerView list, int i) {
        // A RecyclerView makes no view holders until measured and laid out, so it is forced to
        // 480x1600 px; a row beyond that height has no holder and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void aChosenSlotAndWaiterGoToTheConfirmScreen() throws Exception {
        ReserveDetailTest.signIn();
        ReserveDetailActivity detail = ReserveDetailTest.open(BOOKABLE);

        // Tapping the time row starts DateChooseActivity for result.
        detail.findViewById(R.id.time_layout).performClick();
        DateChooseActivity dates = forResult(detail, DateChooseActivity.class);
        // The first line of the date label is parsed as yyyy-MM-dd, so tomorrow follows from it,
        // e.g. 2030-01-02 gives 2030-01-03.
        String today = ((TextView) dates.findViewById(R.id.date_choose_date)).getText().toString().split("\n")[0];
        String tomorrow = LocalDate.parse(today).plusDays(1).toString();
        // Registered before "next" is tapped, which loads tomorrow; offsets 32400 and 36000
        // seconds are 9:00 and 10:00, the span the detail then shows.
        Backend.put("GET", "reserves/duration/7/" + tomorrow, "[{\"durationKey\":\"k9\",\"startOffset\":32400,\"endOffset\":36000,\"enable\":true,\"person\":5}]");
        dates.findViewById(R.id.date_choose_next).performClick();
        Screens.settle(300);
        GridView slots = dates.findViewById(R.id.date_choose_duration);
        // Clicks position 0, the only slot, with a freshly made item view.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        dates.findViewById(R.id.date_choose_confirm).performClick();
        // The date screen must have set RESULT_OK before its result is passed back.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dates).getResultCode());
        answer(detail, dates);
        // The detail shows the date, a space, then the slot's time span.
        assertEquals(tomorrow + " 09:00-10:00", ((TextView) detail.findViewById(R.id.time_display)).getText().toString());

        // One waiter, id 3 named Mia, for item 7.
        Backend.put("GET", "reserves/order/client/servers/7", "{\"count\":1,\"results\":[{\"id\":3,\"username\":\"Mia\"}]}");
        detail.findViewById(R.id.waiter_layout).performClick();
        ChooseWaiterActivity waiters = forResult(detail, ChooseWaiterActivity.class);
        shownRow((RecyclerView) waiters.findViewById(R.id.recycler_view), 0).performClick();
        answer(detail, waiters);
        assertTrue(Screens.describe(detail), Screens.texts(detail.findViewById(R.id.container)).contains("Mia"));

        // The fee reply must exist before "reserve now" is tapped.
        Backend.put("POST", "reserves/order/client/calc_fee/new", "{\"originPrice\":1000,\"finalAmount\":1000}");
        detail.findViewById(R.id.reserve_now).performClick();
        Activity confirm = Screens.next(detail);
        Screens.settle(300);
        assertTrue(ShadowToast.getTextOfLatestToast(), confirm instanceof ReserveConfirmActivity);
        // The confirm screen receives the booking as a serialized ReserveOrder under the "order"
        // extra.
        ReserveOrder order = (ReserveOrder) confirm.getIntent().getSerializableExtra("order");
        assertEquals(tomorrow, order.getDurationDate());
        assertEquals("09:00-10:00", order.getDurationTime());
        assertEquals(3, order.getServerId());
        // The slot's durationKey k9 is sent in the fee request body.
        assertTrue(Backend.requests(), lastBody("POST", "reserves/order/client/calc_fee/new").getString("body").contains("k9"));
    }

    @Test
    public void aDayThatFailsToLoadOffersNoSlotOfTheDayBefore() throws Exception {
        // The date screen is built directly with reserve id 7.
        DateChooseActivity dates = Robolectric.buildActivity(DateChooseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DateChooseActivity.class).putExtra("intent_key_reserve_id", "7")).setup().get();
        LocalDate today = LocalDate.parse(((TextView) dates.findViewById(R.id.date_choose_date)).getText().toString().split("\n")[0]);
        Backend.put("GET", "reserves/duration/7/" + today.plusDays(1), "[{\"durationKey\":\"k9\",\"startOffset\":32400,\"endOffset\":36000,\"enable\":true,\"person\":5}]");
        // Day one after today has a slot and day two fails with 500.
        Backend.put("GET", "reserves/duration/7/" + today.plusDays(2), 500, "{}");
        dates.findViewById(R.id.date_choose_next).performClick();
        Screens.settle(300);
        GridView slots = dates.findViewById(R.id.date_choose_duration);
        // A slot is chosen on day one, then "next" moves to the failing day two; confirming there
        // must not return OK, so day one's choice must not carry over.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        dates.findViewById(R.id.date_choose_next).performClick();
        Screens.settle(300);
        dates.findViewById(R.id.date_choose_confirm).performClick();
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(dates).getResultCode());
    }

    @Test
    public void anItemOpenEveryDayTakesATimeInItsHours() throws Exception {
        ReserveDetailTest.signIn();
        ReserveOrder order = new ReserveOrder();
        order.setOrderQuantity(1);
        order.setReserveId(7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveConfirmActivity.class).putExtra("order", order)
                .putExtra("reserveItem", "{\"id\":\"7\",\"name\":\"Haircut\",\"type\":0,\"deposit\":1000,\"validDate\":\"\",\"validTime\":\"09:00-18:00\"}");
        Backend.put("POST", "reserves/order/client/calc_fee/new", "{\"originPrice\":1000,\"finalAmount\":1000}");
        ReserveConfirmActivity confirm = Robolectric.buildActivity(ReserveConfirmActivity.class, intent).setup().get();
        Screens.settle(300);
        confirm.findViewById(R.id.time_layout).performClick();
        LocalDate day = LocalDate.now().plusDays(1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, hence getMonthValue() - 1.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Pressing positive on the date dialog opens the time dialog, which becomes the latest
        // dialog.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // The date part is not zero-padded, e.g. 2030-1-5; the time comes from the screen's own
        // format string with 10 and 0.
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth() + " " + confirm.getString(R.string.activity_reserve_time_format, 10, 0),
                ((TextView) confirm.findViewById(R.id.time_display)).getText().toString());
    }

    @Test
    public void theHotelDatesChosenLastAreTheOnesBooked() throws Exception {
        ReserveDetailTest.signIn();
        ReserveOrder order = new ReserveOrder();
        order.setType(2);
        // A hotel order (type 2) keeps its dates joined by underscores.
        order.setDurationDate("2030-01-02_2030-01-03");
        order.setOrderQuantity(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveConfirmOldActivity.class).putExtra("order", order)
                .putExtra("reserveItem", "{\"id\":\"7\",\"name\":\"Room\",\"type\":2,\"deposit\":1000}");
        Backend.put("POST", "reserves/order/client/calc_fee/new", "{\"originPrice\":1000,\"finalAmount\":1000}");
        ReserveConfirmOldActivity confirm = Robolectric.buildActivity(ReserveConfirmOldActivity.class, intent).setup().get();
        Screens.settle(300);
        confirm.findViewById(R.id.hotel_time_layout).performClick();
        // Answers the date pick with RESULT_OK and three new dates without running the picker
        // screen.
        Shadows.shadowOf(confirm).receiveResult(Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_duration_date", "2030-02-01_2030-02-02_2030-02-03"));
        ((TextView) confirm.findViewById(R.id.username_et)).setText("Lin");
        ((TextView) confirm.findViewById(R.id.phone_et)).setText("13800138000");
        confirm.findViewById(R.id.reserve_now).performClick();
        Screens.settle(300);
        // The posted durationDate must be the newly chosen range, not the one the order arrived
        // with.
        assertEquals("2030-02-01_2030-02-02_2030-02-03", new JSONObject(lastBody("POST", "reserves/order/client").getString("body")).getString("durationDate"));
    }

    @Test
    public void anItemOpenOnEveryWeekdayTakesAPickedDateAndTime() {
        // Adds a validTime to ReserveDetailTest.DETAIL by inserting it before the "notice" key.
        ReserveDetailActivity detail = ReserveDetailTest.open(ReserveDetailTest.DETAIL.replace("\"notice\"", "\"validTime\":\"09:00-18:00\",\"notice\""));
        detail.findViewById(R.id.time_layout).performClick();
        LocalDate day = LocalDate.now().plusDays(1);
        DatePickerDialog dates = (DatePickerDialog) Screens.dialog();
        dates.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle(0) runs the tasks the button click posted, after which the time dialog is the
        // current one.
        Screens.settle(0);
        TimePickerDialog times = (TimePickerDialog) Screens.dialog();
        times.updateTime(10, 30);
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0);
        // Unlike the confirm screen, the detail writes the time as plain "10:30".
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth() + " 10:30", ((TextView) detail.findViewById(R.id.time_display)).getText().toString());
    }

    /** The confirm screen with the intent ReserveDetailInfoFragment.confirmOrder builds. */
    static ReserveConfirmActivity confirm() throws Exception {
        ReserveDetailTest.signIn();
        ReserveOrder order = new ReserveOrder();
        order.setDurationDate("2030-01-02");
        order.setDurationKey("k9");
        order.setDurationTime("09:00-10:00");
        order.setDurationMax(5);
        order.setOrderQuantity(1);
        order.setRange("0");
        order.setPayType(4);
        order.setMemId(5);
        order.setPayMoney(1000);
        order.setReserveDeposit(1000);
        order.setReserveId(7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveConfirmActivity.class)
                .putExtra("order", order).putExtra("reserveItem", BOOKABLE);
        // Registered before the screen is built so a fee request made during setup is answered.
        Backend.put("POST", "reserves/order/client/calc_fee/new", "{\"originPrice\":1000,\"finalAmount\":1000}");
        ReserveConfirmActivity confirm = Robolectric.buildActivity(ReserveConfirmActivity.class, intent).setup().get();
        Screens.settle(300);
        return confirm;
    }

    @Test
    public void confirmingPostsTheOrderAndAnUnpaidOrderOpensItsDetail() throws Exception {
        ReserveConfirmActivity confirm = confirm();
        ((TextView) confirm.findViewById(R.id.username_et)).setText("Lin");
        ((TextView) confirm.findViewById(R.id.phone_et)).setText("13800138000");
        // Order o1 comes back with status 1 and 1000 to pay.
        Backend.put("POST", "reserves/order/client", "{\"id\":\"o1\",\"billNum\":\"B7\",\"status\":1,\"finalAmount\":1000,\"reserveName\":\"Haircut\"}");
        confirm.findViewById(R.id.reserve_now).performClick();
        Screens.settle(300);
        JSONObject posted = new JSONObject(lastBody("POST", "reserves/order/client").getString("body"));
        assertEquals("Lin", posted.getString("contactName"));
        // The durationKey k9 comes from the order extra built in confirm().
        assertEquals("k9", posted.getString("durationKey"));

        PayActivity pay = forResult(confirm, PayActivity.class);
        // The amount to pay reaches PayActivity as the long extra order_price, here 1000.
        assertEquals(1000L, pay.getIntent().getLongExtra("order_price", 0));
        ListView list = pay.findViewById(R.id.pay_list_view);
        // Picks the first payment method; performItemClick accepts a null view.
        list.performItemClick(null, 0, 0);
        pay.findViewById(R.id.fill_money_confirm).performClick();
        Screens.settle(0);
        // Payment does not complete here, so the pay screen must not report OK.
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
        // Registered before the result is handed back, which leads to o1's order detail.
        Backend.put("GET", "reserves/order/client/o1", "{\"id\":\"o1\",\"billNum\":\"B7\",\"status\":1,\"finalAmount\":1000,\"reserveName\":\"Haircut\"}");
        answer(confirm, pay);
        Intent detail = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(ReserveOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After an unpaid result the confirm screen opens the detail of order o1.
        assertEquals("o1", detail.getStringExtra("id"));
    }

    @Test
    public void aFreeOrderSkipsPayingAndShowsTheSuccessScreen() throws Exception {
        ReserveConfirmActivity confirm = confirm();
        ((TextView) confirm.findViewById(R.id.username_et)).setText("Lin");
        ((TextView) confirm.findViewById(R.id.phone_et)).setText("13800138000");
        // Status 2 with finalAmount 0 is a free order that needs no payment.
        Backend.put("POST", "reserves/order/client", "{\"id\":\"o1\",\"billNum\":\"B7\",\"status\":2,\"finalAmount\":0,"
                + "\"contactName\":\"Lin\",\"phone\":\"13800138000\",\"durationDate\":\"2030-01-02\",\"durationTime\":\"09:00-10:00\"}");
        confirm.findViewById(R.id.reserve_now).performClick();
        Screens.settle(300);
        Activity done = Screens.next(confirm);
        assertTrue(String.valueOf(done), done instanceof ReservePaySuccessActivity);
        assertTrue(confirm.isFinishing());
        String shown = Screens.texts(done.getWindow().getDecorView()).toString();
        // Name and phone appear separated by six spaces, and the date and time slot appear
        // together.
        assertTrue(shown, shown.contains("Lin      13800138000") && shown.contains("2030-01-02 09:00-10:00"));
    }

    @Test
    public void theTotalReadsWithItsLabel() throws Exception {
        ReserveConfirmActivity confirm = confirm();
        List<String> shown = Screens.texts(confirm.getWindow().getDecorView());
        String total = ((TextView) confirm.findViewById(R.id.reserve_money)).getText().toString();
        // lastIndexOf is used because the same amount may appear earlier on the screen; the text
        // just before its last occurrence must be the "Total:" label.
        assertEquals(shown.toString(), "Total:", shown.get(shown.lastIndexOf(total) - 1));
    }

    @Test
    public void confirmingWithoutAValidPhoneIsNotOffered() throws Exception {
        ReserveConfirmActivity confirm = confirm();
        ((TextView) confirm.findViewById(R.id.username_et)).setText("Lin");
        ((TextView) confirm.findViewById(R.id.phone_et)).setText("12ab");
        // A phone number with letters leaves "reserve now" disabled.
        assertTrue(!confirm.findViewById(R.id.reserve_now).isEnabled());
    }

    @Test
    public void aFullTimeSlotIsToldApart() throws Exception {
        ReserveConfirmActivity confirm = confirm();
        ((TextView) confirm.findViewById(R.id.username_et)).setText("Lin");
        ((TextView) confirm.findViewById(R.id.phone_et)).setText("13800138000");
        // Error code 623 in a 400 reply marks the slot as full.
        Backend.put("POST", "reserves/order/client", 400, "{\"errorCode\":623,\"errorMessage\":\"full\"}");
        confirm.findViewById(R.id.reserve_now).performClick();
        Screens.settle(300);
        assertEquals(confirm.getString(R.string.activity_do_reserve_time_full), ShadowToast.getTextOfLatestToast());
        // The full-slot toast is shown and the screen stays open.
        assertTrue(!confirm.isFinishing());
    }
}
