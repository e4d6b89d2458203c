/*
 * Tests the stock screen for the signed-in user's dealer, against a stub server. setUp signs in
 * and opens the main screen. openStock shows the stock screen and waits until the last row shows a
 * number, and shownStock reads a row's number, or null while that row still loads. Tests cover
 * adding stock through the add screen, a second user's dealer after logout, answers after leaving,
 * and a second visit.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.type;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentStokTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn("budi", "budi123");
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** The stock each row shows, or null while it shows the spinner. */
    private String shownStock(int row) {
        // The list is found through the stok fragment, so this fails when that screen is not
        // attached.
        ListView list = activity.getSupportFragmentManager().findFragmentByTag("stok").getView().findViewById(R.id.stok_listview);
        View view = list.getAdapter().getView(row, null, list);
        TextView number = view.findViewById(R.id.stok_number);
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : null;
    }

    private void openStock() {
        shadowOf(activity).clickMenuItem(R.id.action_stock);
        // Row 2 is the last of the three products; once it shows a number, every stock answer has
        // arrived.
        waitFor(() -> FragmentKatalog.katalogDetail != null && shownStock(2) != null);
    }

    @Test
    public void showsEachProductsStockAndAddingShowsTheNewTotal() {
        openStock();
        assertEquals("12", shownStock(0));
        assertEquals("7", shownStock(1));
        assertEquals("0", shownStock(2));

        // The add button starts the add-stock screen, whose intent is then used to build it.
        activity.findViewById(R.id.btnTambah).performClick();
        Intent addStock = shadowOf(activity).getNextStartedActivity();
        ActivityAddStock add = Robolectric.buildActivity(ActivityAddStock.class, addStock).setup().get();
        ((Spinner) add.findViewById(R.id.add_stok_spinner)).setSelection(0);
        type(add, R.id.ETaddstok, "5");
        add.findViewById(R.id.btnSubmit).performClick();
        waitFor(add::isFinishing);

        // The 12 shown before plus the 5 added gives 17.
        assertEquals("17", shownStock(0));
    }

    @Test
    public void addingOpensOnTheFirstVisitWhenTheFetchStartsAtOnce() {
        // the product fetch starts before execute() returns, as when its thread wins the race
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openStock();

        activity.findViewById(R.id.btnTambah).performClick();
        assertEquals(ActivityAddStock.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterALogoutTheNextPromoterSeesHisOwnDealersStock() throws Exception {
        openStock();
        shadowOf(activity).clickMenuItem(R.id.action_logout);

        // The new user belongs to another dealer, so the rows show that dealer's numbers, not the
        // previous ones.
        TestSupport.addUser(server, "budi", "eka", "5");
        TestSupport.signIn("eka", "budi123");
        activity = Robolectric.setupActivity(MainActivity.class);
        openStock();
        assertEquals("3", shownStock(0));
        assertEquals("0", shownStock(1));
        assertEquals("9", shownStock(2));
    }

    @Test
    public void stockAnsweredOrFetchedAfterTheScreenWasLeftChangesNothing() throws Exception {
        TestSupport.waitForProfile(activity, "Budi Santoso");
        List<Runnable> held = TestSupport.holdTasks();
        TestSupport.show(activity, R.id.action_stock);
        TestSupport.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        // listed, with one stock request per product held: two fail while the list is shown,
        // the third only starts once it was left
        assertEquals(3, held.size());
        // The third request is kept back; the other two run with the server down while leaving.
        Runnable third = held.remove(2);
        TestSupport.serverDown();
        TestSupport.leaveBeforeTheAnswers(activity, held);
        // Runs the third request only after leaving; the screen must stay on profile.
        third.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("profile", MainActivity.CURRENT_TAG);
    }

    @Test
    public void aSecondVisitShowsTheStockAlreadyKnown() {
        openStock();
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        shadowOf(Looper.getMainLooper()).idle();

        // The second visit shows the same numbers as the first.
        openStock();
        assertEquals("12", shownStock(0));
        assertEquals("7", shownStock(1));
    }
}
