/*
 * Tests the product catalog screen and the stock screen that lists the same products. Tests wait
 * on the static FragmentKatalog.katalogDetail, which is non-null once a product list arrived and
 * is cleared by hand before each new load so the wait sees the next one. They check the listed
 * rows, the detail dialog, a screen chosen twice while its answer is held, and that a reopen shows
 * the local copy while refresh takes the server's.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.selrerel.spcmobile2.model.collection.Notifications;

import java.util.List;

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
        // A non-null katalogDetail means the product list has loaded.
        waitFor(() -> FragmentKatalog.katalogDetail != null);

        ListView list = activity.findViewById(R.id.katalog_listview);
        String[] names = {"Galaxy A10", "Redmi Note 7", "Oppo A5s"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.textName));
        }

        // Position 1 opens the detail dialog of the second product.
        list.performItemClick(null, 1, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Redmi Note 7", text(detail.getWindow().getDecorView(), R.id.detail_title));
    }

    @Test
    public void aProductScreenChosenAgainBeforeItsListCameShowsItsOwnList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitForProfile(activity, "Budi Santoso");
        List<Runnable> held = TestSupport.holdTasks();
        for (int[] screen : new int[][]{{R.id.action_catalog, R.id.katalog_listview}, {R.id.action_stock, R.id.stok_listview}}) {
            // Cleared because the static field outlives each screen and would otherwise still hold
            // the previous load.
            FragmentKatalog.katalogDetail = null;
            TestSupport.show(activity, screen[0]);
            // the list comes for the first screen after a second one took its place
            TestSupport.runHeld(held);
            // The same screen is chosen again before the rest of held runs; each screen must end
            // up listing all three products.
            TestSupport.show(activity, screen[0]);
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.runHeld(held);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, ((ListView) activity.findViewById(screen[1])).getAdapter().getCount());
        }
    }

    @Test
    public void aReopenShowsTheLocalCopyAndRefreshShowsTheServers() {
        // the notification helper creates the database file, without a product table
        Notifications.countUnread(app);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_catalog);
        waitFor(() -> FragmentKatalog.katalogDetail != null);
        // The first product is renamed only on the server, after the first load.
        server.find("product", "id", "1").put("name", "Galaxy A10s");

        FragmentKatalog.katalogDetail = null;
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        // Reopening the catalog reads the local copy, so the old name is still listed.
        shadowOf(activity).clickMenuItem(R.id.action_catalog);
        waitFor(() -> FragmentKatalog.katalogDetail != null);
        assertEquals("Galaxy A10", FragmentKatalog.katalogDetail.get(0).getName());

        // Refresh fetches from the server, so the list changes to the new name.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "Galaxy A10s".equals(FragmentKatalog.katalogDetail.get(0).getName()));
        ListView list = activity.findViewById(R.id.katalog_listview);
        assertEquals("Galaxy A10s", text(list.getAdapter().getView(0, null, list), R.id.textName));
    }
}
