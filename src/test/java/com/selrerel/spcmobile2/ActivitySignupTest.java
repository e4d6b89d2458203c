/*
 * Drives the sign-up screen against a stub server under Robolectric. It checks that each chosen
 * level stores a user with the right level and parent, that form checks block a submit, and that a
 * request answered after the screen was destroyed still lands. pickLevel builds the screen with
 * tasks run inline, chooses a level and waits until the needed parent picker has entries. fill
 * then types the form with a chosen username, and a click ends in waitForSuccess or assertMessage.
 * Each test reads the stub server's user rows to see what was stored.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.type;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySignupTest {

    /**
     * Stub server made fresh in setUp; its user table is where every sign-up is looked up with
     * find.
     */
    private ApiServer server;
    /**
     * Controller for the screen pickLevel built last, kept so a test can drive that screen through
     * pause, stop and destroy.
     */
    private ActivityController<ActivitySignup> screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.device();
    }

    /** Picks the level, and the parent pickers down to pickerId fill and pick their first. */
    private ActivitySignup pickLevel(int position, int pickerId) {
        // The level spinner may report its selection twice as it is laid out, restarting the
        // chain; with the requests run at once, settle() delivers every selection that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so the level spinner exists
        // before a position is chosen.
        screen = Robolectric.buildActivity(ActivitySignup.class).setup();
        ActivitySignup activity = screen.get();
        settle();
        ((Spinner) activity.findViewById(R.id.user_level_spinner)).setSelection(position);
        settle();
        // Fails here if the picker the chosen level needs got no entries, rather than later at
        // submit.
        assertTrue(((Spinner) activity.findViewById(pickerId)).getCount() > 0);
        return activity;
    }

    private static void settle() {
        // idleFor advances the paused main looper's clock by one second, running delayed work that
        // falls due in that span as well as what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Password and confirmation match so the form checks pass; only the username varies, so each
     * sign-up makes its own user row.
     */
    private void fill(ActivitySignup activity, String username) {
        type(activity, R.id.ETusername, username);
        type(activity, R.id.ETpass, "dewi123");
        type(activity, R.id.ETconfpass, "dewi123");
        type(activity, R.id.ETname, "Dewi Lestari");
        type(activity, R.id.ETalamat, "Jl. Mawar 1");
        type(activity, R.id.ETnohp, "0812999");
        type(activity, R.id.ETbankname, "BNI");
        type(activity, R.id.ETaccno, "998877");
        type(activity, R.id.ETaccname, "Dewi Lestari");
    }

    /** Waits for the dialog that ends a sign-up the server took, then closes it. */
    private static void waitForSuccess() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from the dialog's alertTitle view, so a dialog with any other title
        // fails here.
        assertEquals("Success Register", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void signUpRecordsAnUnconfirmedUserUnderThePickedParent() {
        // first launch: the phone permission is granted only once the form is open
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Position 2 needs a supervisor, so the admin, asm and spv pickers above it each fill in
        // turn.
        ActivitySignup activity = pickLevel(2, R.id.select_spv);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_admin_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_asm_layout).getVisibility());
        assertEquals("Sari Dewi", ((Spinner) activity.findViewById(R.id.select_spv)).getSelectedItem());

        fill(activity, "dewi");
        activity.findViewById(R.id.btnSignup).performClick();
        waitForSuccess();
        Map<String, String> user = server.find("user", "username", "dewi");
        // Position 2 stores level tl under the first supervisor's id 3, unconfirmed, with the IMEI
        // readable once the permission was granted.
        assertEquals("tl", user.get("level"));
        assertEquals("3", user.get("parent"));
        assertEquals("0", user.get("confirmed"));
        assertEquals(TestSupport.DEVICE_IMEI, user.get("imei"));
    }

    @Test
    public void eachLevelTakesItsParentFromTheLevelAbove() {
        String[][] cases = {
                // position, username, expected level and parent
                {"0", "asm2", "asm", "1"},
                {"1", "spv2", "spv", "2"},
                {"3", "spo2", "spo", "4"},
        };
        // Indexed by level position, with Math.min capping the index at 3: position 1 waits on
        // select_asm, whose first entry gives parent id 2, and position 3 waits on select_tl.
        int[] pickers = {R.id.select_admin, R.id.select_asm, R.id.select_spv, R.id.select_tl};
        for (String[] c : cases) {
            int position = Integer.parseInt(c[0]);
            ActivitySignup activity = pickLevel(position, pickers[Math.min(position, 3)]);
            fill(activity, c[1]);
            activity.findViewById(R.id.btnSignup).performClick();
            waitForSuccess();
            assertEquals(c[2], server.find("user", "username", c[1]).get("level"));
            // The username is the failure message, so a failing row names its case.
            assertEquals(c[1], c[3], server.find("user", "username", c[1]).get("parent"));
        }
    }

    @Test
    public void formChecksShowTheirMessageAndSendNothing() {
        ActivitySignup activity = pickLevel(3, R.id.select_tl);
        // User count before any submit, compared at the end to show no rejected form reached the
        // server.
        int users = server.rows("user").size();
        // The third row has both a space and a mismatched confirmation yet expects the
        // confirmation message, so that check is reported ahead of the username checks.
        String[][] cases = {
                {"de wi", "dewi123", "username tidak boleh ada spasi"},
                {"Dewi", "dewi123", "username tidak boleh ada huruf besar"},
                {"de wi", "lain", "confirm password is wrong !"},
        };
        for (String[] c : cases) {
            fill(activity, c[0]);
            // Overwrites the confirmation fill() typed, so it matches or not per case.
            type(activity, R.id.ETconfpass, c[1]);
            activity.findViewById(R.id.btnSignup).performClick();
            assertMessage(c[2]);
        }

        // the TL level's supervisor list comes back empty: no parent, not the TL picked before
        server.find("user", "username", "sari").put("confirmed", "0");
        ((Spinner) activity.findViewById(R.id.user_level_spinner)).setSelection(2);
        settle();
        // The hidden supervisor layout shows the empty list was applied before the submit.
        assertEquals(View.GONE, activity.findViewById(R.id.select_spv_layout).getVisibility());
        fill(activity, "dewi");
        activity.findViewById(R.id.btnSignup).performClick();
        assertMessage("isi semua kolom !");
        assertEquals(users, server.rows("user").size());
    }

    private static void assertMessage(String message) {
        // idle() runs only work already queued, which is enough here because these messages appear
        // without a server call.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // These dialogs carry their text in the platform message view, not a custom layout.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void aSignUpAnsweredAfterTheScreenWasDestroyedIsStillRecorded() {
        ActivitySignup activity = pickLevel(3, R.id.select_tl);
        fill(activity, "dewi");
        // Tasks collect in held from here instead of running, so the sign-up request is still
        // pending when the screen is destroyed.
        List<Runnable> held = TestSupport.holdTasks();
        activity.findViewById(R.id.btnSignup).performClick();

        screen.pause().stop().destroy();
        // The held request runs only after destroy; parent 4, the tl picked at position 3, shows
        // its result was still stored.
        TestSupport.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", server.find("user", "username", "dewi").get("parent"));
    }
}
