/*
 * Opens a category's product list and the product search under Robolectric against canned replies,
 * then checks the texts shown and the requests sent. Each test registers its reply before the
 * screen starts, waits with Screens.settle, and then reads the decor view's texts or
 * Backend.requests().
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Product lists: a category's products (as a category row opens them) and the product search. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest extends AppTest {

    /**
     * One product, p1 "Green tea", which ProductDetailTest also uses as the first row to tap.
     */
    static final String PRODUCTS = "{\"count\":1,\"results\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"stock\":5}]}";

    @Test
    public void aCategoryListsItsProducts() {
        Backend.put("GET", "mallCategory/platform/7/simpleProducts/client", PRODUCTS);
        // As ProductTypeAdapter opens a category's products.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class);
        intent.putExtra("id", 7);
        intent.putExtra("title", "Drinks");
        // setup() runs the screen through create, start and resume, so it asks for category 7 as
        // it opens.
        Activity list = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        Screens.settle(500);
        System.out.println(Screens.describe(list));
        // The list's title comes from the "title" extra, not from the reply.
        assertTrue(Screens.describe(list), Screens.texts(list.getWindow().getDecorView()).contains("Drinks"));
        assertTrue(Screens.describe(list), Screens.texts(list.getWindow().getDecorView()).contains("Green tea"));
    }

    @Test
    public void aSearchListsTheMatchingProducts() {
        Backend.put("GET", "mallProducts/client/get/tag/multi", PRODUCTS);
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Screens.settle(200);
        EditText input = search.findViewById(R.id.search);
        input.setText("tea");
        // Triggers the keyboard's search action on the field, which starts the query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(500);
        System.out.println(Screens.describe(search));
        System.out.println(Backend.requests());
        // The keyword goes to the product search as a title/serial-number pattern.
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("mallProducts/client/get/tag/multi")
                && Backend.requests().toString().contains(".*tea.*"));
    }
}
