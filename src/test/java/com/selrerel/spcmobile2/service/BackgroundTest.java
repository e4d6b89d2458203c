/*
 * Fires the two alarm receivers by hand after signing in, takes the service intent each one
 * starts, and runs that IntentService's onHandleIntent directly on the test thread. Results are
 * then read from the server's rows and from local storage.
 */
package com.selrerel.spcmobile2.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selrerel.spcmobile2.TestSupport;
import com.selrerel.spcmobile2.model.collection.Notifications;
import com.selrerel.spcmobile2.model.collection.Sales;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.Sale;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** The receivers as the alarms fire them; each started service then does its work. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.signIn("budi", "budi123");
    }

    /**
     * Calls onReceive with an explicit intent, as an alarm would deliver it, and returns the
     * service the receiver started. A receiver that starts none gives null here.
     */
    private Intent receive(android.content.BroadcastReceiver receiver) {
        receiver.onReceive(app, new Intent(app, receiver.getClass()));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aPendingSaleIsSentOnce() {
        Sale pending = new Sale(app);
        pending.imei = "861885042222226";
        pending.dealer = new Dealer(4, "Cahaya Cell", "ATT-CC-4", -6.2, 106.8166);
        pending.product = new Product(app, 3, "Oppo A5s", 20, 8);
        pending.dateTime = new DateTime();
        pending.price = 1800000;
        pending.status = 100;
        pending.save();

        // Running receiver and service twice checks that an accepted sale is not sent again. The
        // server must end with one row, and the local copy must carry status 1 and keep its dealer
        // name.
        for (int run = 0; run < 2; run++) {
            Intent start = receive(new SubmitSalesReceiver());
            Robolectric.buildIntentService(SubmitSalesService.class, start).create().get().onHandleIntent(start);
        }
        assertEquals(1, server.rows("sale").size());
        assertEquals("861885042222226", server.rows("sale").get(0).get("imei"));
        assertEquals(1, Sales.fetchSales(app).get(0).status);
        assertEquals("Cahaya Cell", Sales.fetchSales(app).get(0).dealer.getName());
    }

    @Test
    public void aNewNotificationIsStored() {
        // The reseeded server offers a notification. One check must store exactly one locally,
        // with the seeded title, and count it as unread.
        Intent start = receive(new CheckNotificationReceiver());
        Robolectric.buildIntentService(CheckNotificationService.class, start).create().get().onHandleIntent(start);

        assertEquals(1, Notifications.fetchNotifications(app).size());
        assertEquals("Target Desember", Notifications.fetchNotifications(app).get(0).title);
        assertEquals(1, Notifications.countUnread(app));
    }
}
