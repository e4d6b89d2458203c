/*
 * Tests the notifications screen against a stub server and the local notification store read
 * through Notifications. open shows the screen and waits for loading to end, and rows are built
 * straight from the adapter. The tests cover marking a notification read and deleting it,
 * resetting the bold style when a row view is reused for a read notification, and answers, a 401
 * among them, that arrive after the screen was left.
 */
package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.collection.Notifications;
import com.selrerel.spcmobile2.model.singleton.Notification;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentNotifTest {

    @Test
    public void aServerNotificationIsListedOnceOpensAsReadAndDeleteRemovesIt() throws Exception {
        TestSupport.server();
        Application app = TestSupport.signIn("budi", "budi123");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View screen = open(activity);
        ListView list = screen.findViewById(R.id.notif_listview);

        // One row, the notification the server returned.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Target Desember", text(row, R.id.notif_title));

        // The tap marks the stored notification read (status 1), bringing the unread count to 0,
        // and starts the detail screen.
        row.findViewById(R.id.notif_layout).performClick();
        List<Notification> stored = Notifications.fetchNotifications(app);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).status);
        assertEquals(0, Notifications.countUnread(app));

        Intent open = shadowOf(activity).getNextStartedActivity();
        // The detail screen is built from the intent the tap started.
        ActivityNotifDetail detail = Robolectric.buildActivity(ActivityNotifDetail.class, open).setup().get();
        assertEquals("Target Desember", text(detail.getWindow().getDecorView(), R.id.notif_det_title));
        detail.findViewById(R.id.notif_delete).performClick();

        // Deleting in the detail screen updates the list screen: the empty text shows and the list
        // hides.
        waitFor(() -> screen.findViewById(R.id.tv_no_notif).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, Notifications.fetchNotifications(app).size());
    }

    @Test
    public void aReadNotificationInARowThatShowedAnUnreadOneIsNotBold() throws Exception {
        TestSupport.server();
        Application app = TestSupport.signIn("budi", "budi123");
        Notification read = new Notification(app);
        read.type = "Info";
        read.title = "Sudah dibaca";
        read.description = "Lama";
        read.dateTime = new DateTime(2026, 11, 1, 8, 0);
        read.typeHex = "#1565C0";
        read.status = 1;
        // Stored locally as already read (status 1).
        read.save();
        ListView list = open(Robolectric.setupActivity(MainActivity.class)).findViewById(R.id.notif_listview);

        // Newest first: the server's unread notification, then the read one, bound into its row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Typeface.BOLD, style(row, R.id.notif_title));
        // Passing row as the view to reuse gives back that same view, so any bold style left from
        // the unread row would show here.
        assertSame(row, list.getAdapter().getView(1, row, list));
        assertEquals("Sudah dibaca", text(row, R.id.notif_title));
        // Both title and description are reset to normal, not only the text.
        assertEquals(Typeface.NORMAL, style(row, R.id.notif_title));
        assertEquals(Typeface.NORMAL, style(row, R.id.notif_desc));
    }

    @Test
    public void unreadChecksAnsweredAfterTheScreenWasLeftKeepTheNotificationAndSignNobodyOut() throws Exception {
        TestSupport.server();
        MainActivity activity = TestSupport.signedInMain();
        Application app = (Application) activity.getApplicationContext();
        List<Runnable> held = TestSupport.holdTasks();
        // 200, and the list is read only after leaving
        TestSupport.show(activity, R.id.action_notif);
        TestSupport.leaveBeforeTheAnswers(activity, held);
        TestSupport.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification fetched after leaving is still stored.
        assertEquals("Target Desember", Notifications.fetchNotifications(app).get(0).title);

        // 401: the token is no longer known
        app.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE).edit().putString("loginToken", "expired").apply();
        TestSupport.show(activity, R.id.action_notif);
        TestSupport.leaveBeforeTheAnswers(activity, held);
        // The 401 answered after leaving neither finishes the activity nor moves it off profile.
        assertFalse(activity.isFinishing());
        assertEquals("profile", MainActivity.CURRENT_TAG);
    }

    private static int style(View row, int id) {
        // getStyle gives the typeface style, such as BOLD or NORMAL.
        return ((TextView) row.findViewById(id)).getTypeface().getStyle();
    }

    private static View open(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_notif);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentByTag("notif").getView();
        // The wait is on the loading view, since its hiding marks the end of the load.
        waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
        return screen;
    }
}
