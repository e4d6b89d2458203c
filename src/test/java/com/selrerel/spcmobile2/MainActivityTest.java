/*
 * Drives MainActivity under Robolectric against the seeded test server, with TestSupport doing
 * sign-in, device setup and looper waits. Each test reseeds the server, then either signs in
 * through SPO or writes the login preferences by hand, builds the activity, and checks one of four
 * things: what the menu opens, which alarms get scheduled, what the profile screen shows, or how a
 * token the server rejects is handled. Fragment checks idle the main looper first, because a menu
 * click only queues the fragment transaction.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.selrerel.spcmobile2.model.singleton.SPO;
import com.selrerel.spcmobile2.service.CheckNotificationReceiver;
import com.selrerel.spcmobile2.service.SubmitSalesReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * TestSupport.server() starts the server on first use and reseeds it after that. It also
     * clears the static caches of FragmentKatalog and FragmentProfile, so no test sees data left
     * by an earlier one.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Idling the main looper commits any transaction a menu click queued; without it,
     * findFragmentById would still return the previous screen in R.id.frame.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void menuOpensEveryScreenAndLogoutEndsTheSession() throws Exception {
        // Signing in before setupActivity means MainActivity starts logged in and opens on the
        // profile fragment.
        Application app = TestSupport.signIn("budi", "budi123");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof FragmentProfile);

        // Rows with only three entries have no loading view, and the f.length < 4 test in the wait
        // below lets them through at once.
        Object[][] fragments = {
                // menu item, fragment, tag, and the loading view that its first load hides
                {R.id.action_catalog, FragmentKatalog.class, "catalog", R.id.katalog_loading},
                {R.id.action_stock, FragmentStok.class, "stok", R.id.stok_loading},
                {R.id.action_history, FragmentHistory.class, "history", R.id.history_loading},
                {R.id.action_notif, FragmentNotif.class, "notif", R.id.loading},
                {R.id.action_chpass, FragmentChpass.class, "chpass"},
                {R.id.action_profile, FragmentProfile.class, "profile"},
        };
        for (Object[] f : fragments) {
            shadowOf(activity).clickMenuItem((Integer) f[0]);
            Fragment fragment = shown(activity);
            assertEquals(f[1], fragment.getClass());
            // CURRENT_TAG is static on MainActivity, so this reads the tag set by the click just
            // made.
            assertEquals(f[2], MainActivity.CURRENT_TAG);
            // AsyncTasks run one at a time, so each wait also covers the tasks started before it
            waitFor(() -> f.length < 4 || fragment.getView().findViewById((Integer) f[3]).getVisibility() == View.GONE);
        }

        // These items start another activity instead of swapping the fragment; the next started
        // intent names its class.
        Object[][] screens = {
                {R.id.action_sales, ActivitySales.class},
                {R.id.action_edit_profile, ActivityEditProfile.class},
                {R.id.action_attend, ActivityAttendLocation2.class},
                {R.id.action_scanner, ActivityHomeScanner.class},
        };
        for (Object[] s : screens) {
            shadowOf(activity).clickMenuItem((Integer) s[0]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) s[1]).getName(), started.getComponent().getClassName());
            // Of these four, only the sales item is checked for setting CURRENT_TAG.
            if (s[0].equals(R.id.action_sales)) {
                assertEquals("sales", MainActivity.CURRENT_TAG);
            }
        }

        // Logout must start ActivityLogin, finish this activity and clear the stored session, so
        // checkLogin turns false and the token reads as an empty string.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // the signed-in screens behind it are cleared, so Back cannot return to them
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(activity.isFinishing());
        assertFalse(SPO.checkLogin(app));
        assertEquals("", SPO.getToken(app));
    }

    @Test
    public void schedulesBothBackgroundAlarms() throws Exception {
        Application app = TestSupport.device();
        SPO.login(app, "budi", "budi123", TestSupport.DEVICE_IMEI);
        TestSupport.waitForProfile(Robolectric.setupActivity(MainActivity.class), "Budi Santoso");

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Set<String> receivers = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Every scheduled alarm must repeat each 60000 ms. The set below ignores how many
            // alarms name the same receiver: duplicates still pass as long as both receivers
            // appear and no other does.
            assertEquals(60000, alarm.getIntervalMs());
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(SubmitSalesReceiver.class.getName(),
                CheckNotificationReceiver.class.getName())), receivers);
    }

    @Test
    public void profileShowsTheFetchedTextsAndATeamLeadersDealers() throws Exception {
        // one sale whose price times 100 is past the int range
        TestSupport.server().rows("sale").add(new HashMap<>(Map.of("user", "4", "price", "25000000")));
        TestSupport.device();
        SPO.login(RuntimeEnvironment.getApplication(), "tono", "tono123", TestSupport.DEVICE_IMEI);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View profile = shown(activity).getView();
        waitFor(() -> text(profile, R.id.name).equals("Tono Hartono"));
        assertEquals("Tono Hartono", text(profile, R.id.name));
        assertEquals("Jl. Melati 5, Jakarta", text(profile, R.id.prof_alamat_txt));
        assertEquals("081234500004", text(profile, R.id.prof_nohp_txt));
        // The sale added above gives price × 100 = 2,500,000,000, which is past Integer.MAX_VALUE
        // of 2,147,483,647. The expected 31 % holds only if that product does not wrap to a
        // negative int.
        assertEquals("31 %", text(profile, R.id.sales_progress));
        Spinner dealers = profile.findViewById(R.id.prof_dealer);
        // The spinner must list exactly this user's two dealers, in the order the profile gave
        // them.
        assertEquals(2, dealers.getCount());
        assertEquals("Sinar Ponsel", dealers.getItemAtPosition(0));
        assertEquals("Mega Gadget", dealers.getItemAtPosition(1));
    }

    @Test
    public void anUnknownTokenLogsOut() throws Exception {
        Application app = TestSupport.device();
        // Writes the preferences a login would leave, but with a token the server never issued, so
        // MainActivity starts as if signed in.
        app.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("loginToken", "expired").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The rejection comes back from a background request, so the test polls until the activity
        // finishes, then checks that it went to ActivityLogin and cleared the login flag.
        waitFor(activity::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPO.checkLogin(app));
    }
}
