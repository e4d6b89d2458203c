/*
 * Checks attendance by location and photo against a stub server, with a user signed in before each
 * test. locate plants a GPS fix, starts the location screen and returns the intent it started: the
 * camera screen when the fix is near the dealer, or null when it is far. attendWithPhoto hands
 * that intent to the camera screen, answers its capture request with a bitmap and returns the
 * toast shown once it finishes. The server's attend rows show what was recorded.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Budi's dealer, Cahaya Cell, stands at -6.2000, 106.8166. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.signIn("budi", "budi123");
    }

    /** The location screen with this fix; what it started, or null. */
    private Intent locate(double latitude, double longitude) {
        // The fix is stamped with the current time and set as the GPS provider's last known
        // location before the screen starts, so it is in place when the screen opens.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ActivityAttendLocation2 activity = Robolectric.setupActivity(ActivityAttendLocation2.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The location screen finishes whether the fix is near or far; only the started intent
        // tells the two apart.
        assertTrue(activity.isFinishing());
        // Null when nothing was started, as in the far case.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String attendWithPhoto(Intent camera) {
        ActivityAttendCamera activity = Robolectric.buildActivity(ActivityAttendCamera.class, camera).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // Cleared first so the toast returned is the one this attendance raised.
        ShadowToast.reset();
        // Answers the capture request with a 640x480 bitmap in the data extra, the way a capture
        // intent returns its thumbnail.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, photo);
        waitFor(activity::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void nearTheDealerThePhotoChecksInThenOut() {
        // About 0.001 degrees of latitude and 0.0004 of longitude off the dealer, roughly 120 m.
        Intent camera = locate(-6.2010, 106.8170);
        assertEquals(ActivityAttendCamera.class.getName(), camera.getComponent().getClassName());

        assertEquals("Anda telah berhasil check in", attendWithPhoto(camera));
        // The same intent used a second time checks out, so the check-in state outlives the
        // finished camera screen; each visit adds one attend row.
        assertEquals("Anda telah berhasil check out", attendWithPhoto(camera));
        assertEquals("4", server.rows("attend").get(0).get("dealer"));
        assertEquals(2, server.rows("attend").size());
    }

    @Test
    public void aCancelledPhotoFinishesAndSendsNothing() {
        ActivityAttendCamera activity = Robolectric.buildActivity(ActivityAttendCamera.class, locate(-6.2010, 106.8170)).setup().get();
        // A cancelled result comes back with no data intent at all.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertTrue(server.rows("attend").isEmpty());
    }

    @Test
    public void afterALogoutASecondTeamLeaderIsCheckedAgainstHisOwnPickedDealer() throws Exception {
        // Tasks run inline so the main screen's work ends before the logout is clicked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.signIn("tono", "tono123");
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(first).clickMenuItem(R.id.action_logout);
        // Consumes the sign-in screen's intent so it does not stand in for the next started
        // activity.
        shadowOf(first).getNextStartedActivity(); // the sign-in screen

        TestSupport.addUser(server, "tono", "agus", "6");
        TestSupport.signIn("agus", "tono123");
        Robolectric.setupActivity(MainActivity.class);
        // 45 m from Mega Gadget, his first and picked dealer
        assertEquals(ActivityAttendCamera.class.getName(), locate(-6.2254, 106.8000).getComponent().getClassName());
    }

    @Test
    public void farFromTheDealerNothingOpens() {
        // 0.01 degrees south of the dealer, about 1.1 km away.
        assertNull(locate(-6.2100, 106.8166));
        assertEquals("Anda terlalu jauh dari dealer.", ShadowToast.getTextOfLatestToast());
    }
}
