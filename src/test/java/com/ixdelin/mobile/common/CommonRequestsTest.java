/*
 * Each request test calls a CommonRequests method with a callback from record, settles, and then
 * reads what arrived in answers. The last two tests call the app's Gson directly with edge-case
 * text.
 */
package com.ixdelin.mobile.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's requests through its own Retrofit set-up against the backend stand-in: the list
 * envelope, the server's error text, and the lenient numbers of the app's Gson.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestsTest extends AppTest {

    /**
     * Holds callback results in arrival order, with successes and throwables mixed. Tests read
     * element 0.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Both callback paths append to the same list, so a test can tell which one ran by the
     * element's type.
     */
    private <T> ResponseHandler.ResultCallback<T> record() {
        return new ResponseHandler.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                answers.add(throwable);
            }
        };
    }

    @Test
    public void aListEnvelopeGivesCountAndResults() {
        // Worked example: Silver's amount 9900 reads as 9900, and Gold's empty-string amount reads
        // as 0.
        Backend.put("GET", "levels", "{\"count\":2,\"results\":[{\"id\":1,\"name\":\"Silver\",\"amount\":9900},"
                + "{\"id\":2,\"name\":\"Gold\",\"amount\":\"\",\"beforeMemberLevel\":1}]}");
        CommonRequests.getInstance().getMemberLevelListAll(0, 200, "", this.<MaxResponse<MemberLevel>>record());
        Screens.settle(0);
        // This unchecked cast holds only because the callback was typed as
        // MaxResponse<MemberLevel> above.
        MaxResponse<MemberLevel> levels = (MaxResponse<MemberLevel>) answers.get(0);
        assertEquals(2, levels.getCount());
        assertEquals("Gold", levels.getResults().get(1).getName());
        assertEquals(9900, levels.getResults().get(0).getAmount());
        assertEquals(0, levels.getResults().get(1).getAmount());
        assertTrue(Backend.requests().contains("/2.0/levels"));
    }

    @Test
    public void anErrorStatusHandsOnTheServersErrorText() {
        Backend.put("POST", "exchangeCode/exchange", 400, "{\"errorCode\":1,\"errorMessage\":\"Code used\"}");
        CommonRequests.getInstance().exchangeVoucher("ABC", this.<okhttp3.ResponseBody>record());
        Screens.settle(0);
        Throwable error = (Throwable) answers.get(0);
        // The error's message is the whole raw response body, not just its errorMessage field.
        assertEquals("{\"errorCode\":1,\"errorMessage\":\"Code used\"}", error.getMessage());
        // The requests text is JSON, so the body's quotes appear escaped inside it.
        assertTrue(Backend.requests().contains("{\\\"code\\\":\\\"ABC\\\"}"));
    }

    @Test
    public void anExpiredSessionIsStillAnsweredAsAnError() {
        // A 401 with the session-expired code must still reach the callback exactly once, as an
        // error.
        Backend.put("GET", "mems/u1", 401, "{\"errorCode\":90100,\"errorMessage\":\"session expired\"}");
        CommonRequests.getInstance().getUser("u1", this.<okhttp3.ResponseBody>record());
        Screens.settle(0);
        assertTrue(answers.toString(), answers.size() == 1 && answers.get(0) instanceof Throwable);
    }

    @Test
    public void emptyAndNullTextNumbersReadAsZero() {
        Gson gson = CommonApplication.getInstance().getGson();
        // "null" and "" in number fields read as 0 for both int and long, while the text "3" reads
        // as 3.
        MemberLevel level = gson.fromJson("{\"id\":\"null\",\"amount\":\"\",\"expireTime\":\"\",\"level\":\"3\"}", MemberLevel.class);
        assertEquals(0, level.getId());
        assertEquals(0, level.getAmount());
        assertEquals(0L, level.getExpireTime());
        assertEquals(3, level.getLevel());
        assertEquals(Double.valueOf(0d), gson.fromJson("\"\"", Double.class));
    }

    @Test
    public void aRawListTakesTheLenientNumbersAndANonArrayIsNull() {
        Gson gson = CommonApplication.getInstance().getGson();
        // A raw List keeps the number and the string "two". An object where a list is expected
        // gives null instead of throwing.
        List<?> list = gson.fromJson("[1,\"two\"]", List.class);
        assertEquals(2, list.size());
        assertEquals("two", list.get(1));
        assertNull(gson.fromJson("{\"a\":1}", List.class));
        // In a typed Integer list, "" and "null" also become 0.
        List<Integer> numbers = gson.fromJson("[\"\",\"null\",7]", new TypeToken<List<Integer>>() {}.getType());
        assertEquals(java.util.Arrays.asList(0, 0, 7), numbers);
    }
}
