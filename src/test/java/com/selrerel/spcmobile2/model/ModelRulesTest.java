/*
 * Exercises the model singletons and collections against the seeded test server and local storage,
 * after signing in as a seeded user. The sale helper builds a Sale with a fixed product, price and
 * status 100. Tests then submit or save sales, dealers and notifications, and read them back
 * through Sales, Notifications, SPO and a freshly built Dealer to check what is stored and how
 * exactly it returns.
 */
package com.selrerel.spcmobile2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.selrerel.spcmobile2.TestSupport;
import com.selrerel.spcmobile2.model.collection.Notifications;
import com.selrerel.spcmobile2.model.collection.Sales;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.Notification;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;
import com.selrerel.spcmobile2.model.singleton.Sale;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.signIn("budi", "budi123");
    }

    /**
     * Besides IMEI and time, only the dealer id varies, so the server's answer in each test turns
     * on which dealer ids it knows.
     */
    private Sale sale(String imei, int dealerId, DateTime dateTime) {
        Sale sale = new Sale(app);
        sale.imei = imei;
        sale.dealer = new Dealer(dealerId);
        sale.product = new Product(app, 1, "Galaxy A10", 25, 10);
        sale.dateTime = dateTime;
        sale.price = 2000000;
        sale.status = 100;
        return sale;
    }

    @Test
    public void aRefusedSaleIsKeptLocallyUnlessItHasNoDealer() throws Exception {
        Sale accepted = sale("353325101234569", 4, new DateTime());
        // A 200 answer moves status from 100 to 1 and copies the server row id into serverId.
        // Using get(0) works because the reseeded sale table holds no earlier rows.
        assertEquals(200, accepted.submit().response);
        assertEquals(1, accepted.status);
        assertEquals(server.rows("sale").get(0).get("id"), String.valueOf(accepted.serverId));

        // the stand-in answers 404 for a dealer it does not know
        assertEquals(404, sale("353325106543212", 9, new DateTime()).submit().response);
        assertEquals(404, sale("867541031111110", 3, new DateTime()).submit().response);
        assertEquals(404, sale("861885042222226", 0, new DateTime()).submit().response);

        // Only the refused sales for dealers 9 and 3 are kept, in submit order; the accepted one
        // and the dealer-0 one are absent.
        List<Sale> kept = Sales.fetchSales(app);
        assertEquals(2, kept.size());
        assertEquals("353325106543212", kept.get(0).imei);
        assertEquals(9, kept.get(0).dealer.getId());
        assertEquals(3, kept.get(1).dealer.getId());
    }

    @Test
    public void theDealerListIsReadFromTheStoredProfile() throws Exception {
        // Signing in again as another user replaces the stored profile that getDealerList reads,
        // so app now answers for that user.
        TestSupport.signIn("tono", "tono123");
        List<Dealer> dealers = SPO.getDealerList(app);
        assertEquals(2, dealers.size());
        assertEquals("Sinar Ponsel", dealers.get(0).getName());
        assertEquals("ATT-MG-6", dealers.get(1).getAttendToken());
        assertEquals(-6.2250, dealers.get(1).getLatitude(), 0);
    }

    @Test
    public void saleAndNotificationTimesComeBackFromTheTable() {
        // DateTime.equals compares the instant and the chronology, so each table must return the
        // same time in the same zone.
        DateTime afternoon = new DateTime(2026, 12, 17, 15, 4, 5);
        sale("353325101234569", 4, afternoon).save();
        assertEquals(afternoon, Sales.fetchSales(app).get(0).dateTime);

        Notification notification = new Notification(app);
        notification.title = "Target";
        notification.typeHex = "#1565C0";
        notification.dateTime = afternoon;
        notification.save();
        assertEquals(afternoon, Notifications.fetchNotifications(app).get(0).dateTime);
    }

    @Test
    public void dealerCoordinatesComeBackExactly() {
        Dealer saved = new Dealer(5, "Sinar Ponsel", "ATT-SP-5", -6.175123456789, 106.865098765432);
        saved.setThisContext(app);
        saved.saveDetail();

        Dealer loaded = new Dealer(app);
        assertEquals(5, loaded.getId());
        // With twelve decimal places and a delta of 0, any narrowing to float, or rounding through
        // text, on the way through storage would fail these checks.
        assertEquals(-6.175123456789, loaded.getLatitude(), 0);
        assertEquals(106.865098765432, loaded.getLongitude(), 0);
        assertEquals("ATT-SP-5", loaded.getAttendToken());
    }
}
