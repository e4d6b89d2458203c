package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Products;
import com.selrerel.spcmobile2.model.singleton.Product;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentKatalogTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.signIn("budi", "budi123");
    }

    @Test
    public void listsTheProductsAndATapShowsItsDetail() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_catalog);
        waitFor(() -> FragmentKatalog.katalogDetail != null);

        ListView list = activity.findViewById(R.id.katalog_listview);
        String[] names = {"Galaxy A10", "Redmi Note 7", "Oppo A5s"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.textName));
        }

        list.performItemClick(null, 1, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Redmi Note 7", text(detail.getWindow().getDecorView(), R.id.detail_title));
    }

    private static String name(ServerAPI.Result result, int index) {
        return ((ArrayList<Product>) result.result).get(index).getName();
    }

    @Test
    public void fetchPrefersTheLocalCopyUnlessAnUpdateIsAsked() throws Exception {
        assertEquals("Galaxy A10", name(Products.fetchProducts(app), 0));
        server.find("product", "id", "1").put("name", "Galaxy A10s");

        ServerAPI.Result local = Products.fetchProducts(app);
        assertNull(local.body);
        assertEquals("Galaxy A10", name(local, 0));

        assertEquals("Galaxy A10s", name(Products.fetchProducts(app, true), 0));
        assertEquals("Galaxy A10s", name(Products.fetchProducts(app), 0));
    }
}
