/*
 * Robolectric tests for a knowledge course's detail page and the member's bought-courses list.
 * Each test registers the server replies for course 7, its chapters or the bought orders, then
 * opens the screen through ShopTest.open and checks the text shown. Two tests save a member
 * through UserManager first so that member-only content loads, and one checks that a failed course
 * load closes the page.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.MyBoughtActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Knowledge courses: a course's page with its price, the courses a member bought. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest extends AppTest {

    @Test
    public void aCoursePageShowsItsPriceOnTheBuyButton() {
        // The price of 1990 cents must appear on the Buy button as 19.9.
        Backend.put("GET", "mallProducts/client/7", "{\"id\":7,\"title\":\"Java 101\",\"price\":1990}");
        Activity course = ShopTest.open(KnowledgeProductDetailActivity.class, "id", "7");
        String buy = ((TextView) course.findViewById(R.id.buy_now)).getText().toString();
        assertTrue(Screens.describe(course), buy.contains("19.9"));
    }

    @Test
    public void aCourseThatCannotBeLoadedClosesItsPage() {
        // The course request is answered with status 404, and the page must finish instead of
        // staying empty.
        Backend.put("GET", "mallProducts/client/7", 404, "{\"code\":404,\"error\":\"not found\"}");
        Activity course = ShopTest.open(KnowledgeProductDetailActivity.class, "id", "7");
        assertTrue(course.isFinishing());
    }

    @Test
    public void myBoughtListsTheBoughtCourses() throws Exception {
        // The member is saved directly through UserManager with id m1 and a session token, so the
        // screen sees a signed-in member.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"nickName\":\"Lin\"}"));
        // One bought order for product 7, whose title the list must show.
        Backend.put("GET", "mems/findOrderForKnowledge/client",
                "{\"count\":1,\"results\":[{\"orderId\":\"o1\",\"title\":\"Java 101\",\"productId\":7,\"lastChapterTitle\":\"Chapter 3\",\"status\":1}]}");
        Activity bought = ShopTest.open(MyBoughtActivity.class);
        assertTrue(Screens.describe(bought), ShopTest.shown(bought).contains("Java 101"));
    }

    @Test
    public void aSignedInMemberSeesTheCoursesChapters() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"nickName\":\"Lin\"}"));
        Backend.put("GET", "mallProducts/client/7", "{\"id\":7,\"title\":\"Java 101\",\"price\":1990}");
        // One trial text chapter. Its title appearing shows that the chapter list was fetched for
        // the signed-in member.
        Backend.put("GET", "mallProducts/knowledge/findChapters/7/client", "{\"count\":1,\"results\":[{\"id\":\"c1\",\"chapterTitle\":\"Getting started\",\"tryingToRead\":true,\"contentTypes\":[1]}]}");
        Activity course = ShopTest.open(KnowledgeProductDetailActivity.class, "id", "7");
        assertTrue(Screens.describe(course), ShopTest.shown(course).contains("Getting started"));
    }
}
