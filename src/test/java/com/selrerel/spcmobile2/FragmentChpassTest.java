/*
 * Tests the change-password form reached from the main screen's menu, against a stub server. setUp
 * signs in, opens the main screen and shows the form. submit fills the three fields and clicks
 * submit, after which each test checks the toast, the password the server stores, or which screen
 * is current. Sign-in calls made afterwards confirm which password the server now accepts.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentChpassTest {

    private ApiServer server;
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.device();
        // Signs in with the device IMEI; the same call is used later to see which password the
        // server takes.
        SPO.login(app, "budi", "budi123", TestSupport.DEVICE_IMEI);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Waiting for the profile name means the sign-in fetch has ended before the menu opens.
        TestSupport.waitForProfile(activity, "Budi Santoso");
        shadowOf(activity).clickMenuItem(R.id.action_chpass);
        // idle() commits the fragment transaction, so submit can find the form by its chpass tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(String oldPassword, String newPassword, String repeat) {
        // The form is looked up on every call rather than kept, since it is read again after a
        // refused change.
        View form = activity.getSupportFragmentManager().findFragmentByTag("chpass").getView();
        ((EditText) form.findViewById(R.id.EToldpass)).setText(oldPassword);
        ((EditText) form.findViewById(R.id.ETnewpass)).setText(newPassword);
        ((EditText) form.findViewById(R.id.ETnewpassrepeat)).setText(repeat);
        form.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void aMismatchedRepeatSendsNothing() {
        submit("budi123", "baru456", "baru457");
        // The mismatch is caught without a request; idle lets its toast post.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Konfirmasi tidak sama", ShadowToast.getTextOfLatestToast());
        // The server's password is unchanged, so nothing was sent.
        assertEquals("budi123", server.find("user", "username", "budi").get("password"));
    }

    @Test
    public void aRefusedChangeBringsTheFormBackAndAnAnswerAfterLeavingShowsNothing() {
        submit("salah", "baru456", "baru456");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        View form = activity.getSupportFragmentManager().findFragmentByTag("chpass").getView();
        // After a refusal the form is shown again with loading hidden, and the typed old password
        // is kept.
        assertEquals(View.VISIBLE, form.findViewById(R.id.chpass_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.chpass_loading).getVisibility());
        assertEquals("salah", ((EditText) form.findViewById(R.id.EToldpass)).getText().toString());

        List<Runnable> held = TestSupport.holdTasks();
        submit("budi123", "baru456", "baru456");
        // The right change is answered only after leaving, so the server stores it while the
        // screen stays on profile.
        TestSupport.leaveBeforeTheAnswers(activity, held);
        assertEquals("baru456", server.find("user", "username", "budi").get("password"));
        assertEquals("profile", MainActivity.CURRENT_TAG);
    }

    @Test
    public void aRightChangeLetsTheNewPasswordSignIn() throws Exception {
        submit("budi123", "baru456", "baru456");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Password berhasil diganti", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("profile", MainActivity.CURRENT_TAG);
        // A null result means sign-in succeeded; the old password now gets the error text.
        assertNull(SPO.login(app, "budi", "baru456", TestSupport.DEVICE_IMEI).result);
        assertEquals("Username atau password salah", SPO.login(app, "budi", "budi123", TestSupport.DEVICE_IMEI).result);
    }
}
