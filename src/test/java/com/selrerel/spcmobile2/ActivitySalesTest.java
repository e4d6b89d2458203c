package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.click;
import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.type;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.selrerel.spcmobile2.model.collection.Sales;
import com.selrerel.spcmobile2.model.singleton.Sale;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySalesTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = TestSupport.signIn("budi", "budi123");
    }

    /** Opened from the main menu and manual input chosen. */
    private ActivitySales open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_sales);
        ActivitySales sales = Robolectric.buildActivity(ActivitySales.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        return sales;
    }

    /** Opened, the products listed, the IMEI typed and its type found. */
    private ActivitySales openWithImei(String imei) {
        ActivitySales sales = open();
        waitFor(() -> ((Spinner) sales.findViewById(R.id.SPproduk)).getCount() == 3);
        return typeImei(sales, imei);
    }

    private static ActivitySales typeImei(ActivitySales sales, String imei) {
        type(sales, R.id.ETimei, imei);
        waitFor(() -> text(sales.getWindow().getDecorView(), R.id.TVproduk).length() > 0);
        type(sales, R.id.ETharga, "2500000");
        return sales;
    }

    private static void submitFails(ActivitySales sales) {
        click(sales, "Submit");
        waitFor(() -> "Penjualan gagal ditambahkan".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sales.isFinishing());
    }

    @Test
    public void anImeiFindsItsTypeAndSubmitRecordsTheSale() {
        ActivitySales sales = openWithImei("353325101234569");
        assertEquals("Product Type: SAMSUNG GALAXY A10 (SM-A105F)", text(sales.getWindow().getDecorView(), R.id.TVproduk));
        assertEquals("Galaxy A10", ((Spinner) sales.findViewById(R.id.SPproduk)).getSelectedItem());

        click(sales, "Submit");
        waitFor(sales::isFinishing);
        assertEquals("Penjualan berhasil ditambahkan", ShadowToast.getTextOfLatestToast());
        Map<String, String> sale = server.find("sale", "imei", "353325101234569");
        assertEquals("7", sale.get("user"));
        assertEquals("4", sale.get("dealer"));
        assertEquals("1", sale.get("product"));
        assertEquals("2500000", sale.get("price"));
        assertEquals("1", sale.get("status"));
    }

    @Test
    public void anEmptyPriceFailsTheSaleAndKeepsTheForm() {
        ActivitySales sales = openWithImei("353325101234569");
        type(sales, R.id.ETharga, "");
        submitFails(sales);

        assertTrue(server.rows("sale").isEmpty());
        assertTrue(Sales.fetchSales(app).isEmpty());
    }

    @Test
    public void withNoCatalogTheImeisTypeStillShowsAndTheSaleFails() throws Exception {
        // the products could not be fetched; the server is back for the IMEI's type
        TestSupport.serverDown();
        ActivitySales sales = open();
        waitFor(() -> sales.findViewById(R.id.sales_loading).getVisibility() == View.GONE);
        server = TestSupport.server();
        typeImei(sales, "353325101234569");
        assertEquals("Product Type: SAMSUNG GALAXY A10 (SM-A105F)", text(sales.getWindow().getDecorView(), R.id.TVproduk));

        submitFails(sales);
        assertTrue(server.rows("sale").isEmpty());
        assertTrue(Sales.fetchSales(app).isEmpty());
    }

    @Test
    public void anImeiChangedToAnUnknownTypeDropsTheProductFoundBefore() {
        ActivitySales sales = openWithImei("353325101234569");
        type(sales, R.id.ETimei, "350000001234562");
        waitFor(() -> "Tidak dapat menyambung ke server".equals(ShadowToast.getTextOfLatestToast()));

        submitFails(sales);
        assertTrue(server.rows("sale").isEmpty());
    }

    @Test
    public void anImeiFailingLuhnIsRefused() {
        ActivitySales sales = openWithImei("353325101234560");
        click(sales, "Submit");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Imei Invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("sale").isEmpty());
    }

    @Test
    public void withTheServerDownTheSaleIsKeptPending() {
        ActivitySales sales = openWithImei("867541031111110");
        TestSupport.serverDown();
        click(sales, "Submit");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Penjualan gagal ditambahkan", ShadowToast.getTextOfLatestToast());
        List<Sale> pending = Sales.fetchSales(app);
        assertEquals(1, pending.size());
        assertEquals("867541031111110", pending.get(0).imei);
        assertEquals(100, pending.get(0).status);
        assertEquals(4, pending.get(0).dealer.getId());
    }

    @Test
    public void checkImeiIsTheLuhnCheck() {
        ActivitySales sales = Robolectric.buildActivity(ActivitySales.class).get();
        for (String valid : new String[]{"353325101234569", "353325106543212", "867541031111110", "861885042222226"}) {
            assertTrue(valid, sales.checkImei(valid));
        }
        // a changed check digit, a changed digit that is doubled, two digits swapped, nothing
        for (String invalid : new String[]{"353325101234568", "353325101234669", "353325102134569", ""}) {
            assertFalse(invalid, sales.checkImei(invalid));
        }
    }
}
