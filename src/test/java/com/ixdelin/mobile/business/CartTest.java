package com.ixdelin.mobile.business;

import android.app.Activity;

import com.google.gson.Gson;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cart (CartActivity with CartFragment and its two pages). */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTest {

    @Test
    public void theCartShowsTheProductsPutInIt() {
        Shop.signIn();
        ProductData tea = new Gson().fromJson("{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1200,\"count\":2,\"mallId\":\"s1\",\"mallTitle\":\"Tea shop\",\"postType\":1,\"valid\":true,\"stock\":10}", ProductData.class);
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(tea);
        Activity cart = Shop.start(CartActivity.class);
        assertTrue(Screens.texts(cart.getWindow().getDecorView()).contains("Green tea"));
    }

    @Test
    public void aGuestIsSentToSignIn() {
        Activity cart = Shop.start(CartActivity.class);
        assertTrue(cart.isFinishing());
        assertEquals("com.ixdelin.mobile.module.account.activities.AccountActivity",
                Shadows.shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
