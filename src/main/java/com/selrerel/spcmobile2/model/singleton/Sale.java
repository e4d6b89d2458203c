/*
 * Represents one sale, both as fields for building and sending it and as a row in the local SQLite
 * "sales" table it creates. submit sends the sale with the stored login token from SPO; a 200
 * reply records the server id and marks it sent, and any other reply stores it locally if it has a
 * dealer. save writes the row, inserting once and updating afterwards by the local id. onCreate
 * also creates a notification table in the same database. statusMap gives a display label for each
 * status code.
 */
package com.selrerel.spcmobile2.model.singleton;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrerel.spcmobile2.helper.Constant;
import com.selrerel.spcmobile2.helper.ServerAPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class Sale extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "sales";
    private static final String ENTRY_ID = "id";
    private static final String ENTRY_SERVER_ID = "server_id";
    private static final String ENTRY_IMEI = "imei";
    private static final String ENTRY_DEALER_ID = "dealer_id";
    private static final String ENTRY_DEALER_NAME = "dealer_name";
    private static final String ENTRY_PRODUCT_ID = "product_id";
    private static final String ENTRY_PRODUCT_NAME = "product_name";
    private static final String ENTRY_DATE_TIME = "date_time";
    private static final String ENTRY_PRICE = "price";
    private static final String ENTRY_INCENTIVE = "incentive";
    private static final String ENTRY_INCENTIVE_DEALER = "incentiveDealer";
    private static final String ENTRY_STATUS = "status";

    private static final String SUBMIT_API_NODES = "sales/submit";

    public static final int STATUS_PENDING = 100, STATUS_SENT = 1, STATUS_VALID = 2, STATUS_INVALID = 3, STATUS_NOT_DOUBLE = 4, STATUS_DOUBLE = 5, STATUS_ACCEPTED = 6, STATUS_REJECTED = 7;
    /**
     * Read-only label lookup; a code not listed, such as a server value outside these eight,
     * yields null.
     */
    public static final Map<Integer, String> statusMap = Collections.unmodifiableMap(new StatusMap());

    /**
     * id 0 means the sale has no local row yet; save replaces it with the inserted row id.
     */
    public int id = 0, serverId, price, status;
    public String imei;
    public Product product;
    public Dealer dealer;
    public DateTime dateTime;

    private Context _context;

    /**
     * The context is kept for SPO.getToken in submit; the database name and version come from
     * Constant.
     */
    public Sale(Context context_) {
        super(context_, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
        this._context = context_;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file is first created; onUpgrade changes nothing, so a new
        // column here reaches existing installs only if the database is recreated.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ENTRY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ENTRY_SERVER_ID + " INTEGER,"
                + ENTRY_IMEI + " TEXT,"
                + ENTRY_DEALER_ID + " INTEGER,"
                + ENTRY_DEALER_NAME + " TEXT,"
                + ENTRY_PRODUCT_ID + " INTEGER,"
                + ENTRY_PRODUCT_NAME + " TEXT,"
                + ENTRY_DATE_TIME + " TEXT,"
                + ENTRY_PRICE + " INTEGER,"
                + ENTRY_INCENTIVE + " INTEGER,"
                + ENTRY_INCENTIVE_DEALER + " INTEGER,"
                + ENTRY_STATUS + " INTEGER"
                + " );";

        db.execSQL(sql); // Create
        db.execSQL("CREATE TABLE IF NOT EXISTS notification (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +
                "title TEXT," +
                "description TEXT," +
                "date_time TEXT," +
                "type_hex TEXT," +
                "status INTEGER" +
                " );"); // Create
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void fetch() {
    }

    /**
     * product, dealer and dateTime must be set, or this throws before writing. The database is
     * closed at the end of every call.
     */
    public void save() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ENTRY_IMEI, imei);
        values.put(ENTRY_PRODUCT_ID, product.getId());
        values.put(ENTRY_PRODUCT_NAME, product.getName());

        values.put(ENTRY_DEALER_ID, dealer.getId());
        values.put(ENTRY_DEALER_NAME, dealer.getName());
        values.put(ENTRY_DATE_TIME, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(dateTime));
        values.put(ENTRY_PRICE, price);
        values.put(ENTRY_INCENTIVE, product.getIncentive());
        values.put(ENTRY_INCENTIVE_DEALER, product.getIncentiveDealer());
        values.put(ENTRY_STATUS, status);

        // The first save inserts and keeps the new row id; later saves on the same object update
        // that row instead of adding another.
        if (0 == this.id) {
            this.id = (int) db.insert(TABLE_NAME, null, values);
        }
        db.update(TABLE_NAME, values, ENTRY_ID + " = ?", new String[]{String.valueOf(this.id)});

        db.close();
    }

    /**
     * Sends the dealer's and product's ids, the product's incentive figures and the price, with
     * the time in the same format as the stored row.
     */
    public ServerAPI.Result submit() throws Exception {
        ServerAPI.Result result;

        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(_context));
        params.put("dealer_id", String.valueOf(dealer.getId()));
        params.put("product_id", String.valueOf(product.getId()));
        params.put("imei", imei);
        params.put("date", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(dateTime));
        params.put("dealer_price", String.valueOf(price));
        params.put("incentive", String.valueOf(product.getIncentive()));
        params.put("incentive_dealer", String.valueOf(product.getIncentiveDealer()));

        // The parameters go through ServerAPI.get, not post.
        result = ServerAPI.get(SUBMIT_API_NODES, params);
        // On success only the in-memory id and status change; nothing is written to the local
        // table here.
        if (200 == result.response) {
            JSONObject jsonObject = new JSONObject(result.body);
            this.serverId = jsonObject.getInt("id");
            this.status = STATUS_SENT;
        } else {
            // On a non-200 reply the sale is stored locally, to be sent again, when it has a dealer
            // (id above 0); a sale with no dealer is not written.
            if (dealer.getId() > 0) {
                this.save();
            }
        }

        return result;
    }

    /**
     * Built once to back statusMap; put in the constructor fills it before it is wrapped as
     * unmodifiable.
     */
    static class StatusMap extends HashMap<Integer, String> {
        StatusMap() {
            put(STATUS_PENDING, "Pending");
            put(STATUS_SENT, "Recieved");
            put(STATUS_VALID, "Valid");
            put(STATUS_INVALID, "Invalid");
            put(STATUS_NOT_DOUBLE, "Not Double");
            put(STATUS_DOUBLE, "Double");
            put(STATUS_ACCEPTED, "Accepted");
            put(STATUS_REJECTED, "Rejected");
        }
    }

}
