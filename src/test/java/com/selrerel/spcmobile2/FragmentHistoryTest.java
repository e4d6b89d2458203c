/*
 * Tests the sales history screen: its rows, its status filter, refresh, and sales kept on the
 * phone while the server was down. Sales are added through SPO.addSales and their server status is
 * set directly. openHistory then shows the screen, and shownStatuses reads the status label of
 * each row. refresh runs background tasks inline so refreshed data is in the list when it returns,
 * while other tests hold tasks back to deliver answers after the screen was left.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;
import com.selrerel.spcmobile2.service.SubmitSalesService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentHistoryTest {

    /**
     * Builds each row with no view to reuse and reads its status label, in adapter order.
     */
    private static List<String> shownStatuses(ListView list) {
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            statuses.add(text(list.getAdapter().getView(i, null, list), R.id.history_status));
        }
        return statuses;
    }

    private static View openHistory(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_history);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first commits the transaction so the history tag resolves.
        return activity.getSupportFragmentManager().findFragmentByTag("history").getView();
    }

    /** Refreshes with the tasks run at once, so the refresh and the fetch after it end here. */
    private static void refresh(MainActivity activity) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSalesWithTheirStatusAndEachFilterNarrowsToItsStatus() throws Exception {
        ApiServer server = TestSupport.server();
        Application app = TestSupport.signIn("budi", "budi123");
        // Parallel arrays: status code i shows label i, for example 3 shows Invalid and 100 shows
        // Pending.
        String[] statuses = {"100", "1", "3", "5", "6", "7"};
        String[] labels = {"Pending", "Recieved", "Invalid", "Double", "Accepted", "Rejected"};
        for (int i = 0; i < statuses.length; i++) {
            // The index keeps each IMEI distinct, and server row i then gets status i.
            SPO.addSales(app, "35332510000000" + i, new Product(app, 1, "Galaxy A10", 25, 10), 2000000);
            server.rows("sale").get(i).put("status", statuses[i]);
        }

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View history = openHistory(activity);
        ListView list = history.findViewById(R.id.history_list);
        waitFor(() -> list.getAdapter() != null);
        // One label per sale, in the order the sales were added.
        assertEquals(List.of(labels), shownStatuses(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("353325100000000", text(row, R.id.history_imei));
        assertEquals("Galaxy A10", text(row, R.id.history_name));
        assertEquals("Cahaya Cell", text(row, R.id.history_dealer));

        Spinner filter = history.findViewById(R.id.history_filter);
        // Filter position p keeps only labels[p-1]: position 1 shows the single Pending sale and
        // position 6 the single Rejected one.
        for (int position = 1; position <= labels.length; position++) {
            filter.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(labels[position - 1]), shownStatuses(list));
        }
        // Position 0 lists all six again.
        filter.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(labels.length, list.getAdapter().getCount());

        SPO.addSales(app, "353325106543212", new Product(app, 1, "Galaxy A10", 25, 10), 2000000);
        // The seventh sale appears only after refresh.
        refresh(activity);
        assertEquals(labels.length + 1, list.getAdapter().getCount());
    }

    @Test
    public void aFilterPickedWhileNoSalesAreLoadedShowsNothing() throws Exception {
        TestSupport.server();
        MainActivity activity = TestSupport.signedInMain();
        TestSupport.serverDown();
        // Opened while the server is down so no sales load; the wait ends when loading hides.
        View history = openHistory(activity);
        waitFor(() -> history.findViewById(R.id.history_loading).getVisibility() == View.GONE);

        ((Spinner) history.findViewById(R.id.history_filter)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a filter with nothing loaded leaves the adapter unset.
        assertNull(((ListView) history.findViewById(R.id.history_list)).getAdapter());
    }

    @Test
    public void thePhonesSalesReadAfterTheScreenWasLeftChangeNothing() throws Exception {
        TestSupport.server();
        MainActivity activity = TestSupport.signedInMain();
        List<Runnable> held = TestSupport.holdTasks();
        TestSupport.show(activity, R.id.action_history);
        // The first round runs the server fetch while history is still the shown screen.
        TestSupport.runHeld(held);
        // the server's sales are shown; the phone's are read only once the screen was left
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.show(activity, R.id.action_profile);
        // The second round runs what the first queued, after profile took over; the current tag
        // must stay profile.
        TestSupport.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("profile", MainActivity.CURRENT_TAG);
    }

    @Test
    public void aSaleKeptWhileTheServerWasDownIsListedOnceUnderPendingAndOnceWhenSent() throws Exception {
        TestSupport.server();
        Application app = TestSupport.signIn("budi", "budi123");
        // With the server down the sale is kept on the phone; a new server and a fresh sign-in
        // follow.
        TestSupport.serverDown();
        SPO.addSales(app, "867541031111110", new Product(app, 2, "Redmi Note 7", 30, 12), 2000000);
        ApiServer server = TestSupport.server();
        TestSupport.signIn("budi", "budi123");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View history = openHistory(activity);
        ListView list = history.findViewById(R.id.history_list);
        // The single row comes from the phone, since the new server has no sales yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((Spinner) history.findViewById(R.id.history_filter)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Pending"), shownStatuses(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("867541031111110", text(row, R.id.history_imei));
        assertEquals("Cahaya Cell", text(row, R.id.history_dealer));

        // Runs the submit service directly; handling its intent sends the kept sale, giving the
        // server one sale row.
        Robolectric.buildIntentService(SubmitSalesService.class, new Intent(app, SubmitSalesService.class)).create().handleIntent();
        assertEquals(1, server.rows("sale").size());
        refresh(activity);
        // After refresh the one row shows the server's status, Recieved, and the kept sale is not
        // listed a second time.
        assertEquals(List.of("Recieved"), shownStatuses(list));
    }
}
