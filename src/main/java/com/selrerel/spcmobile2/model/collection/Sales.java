/*
 * Builds lists of Sale objects from two sources, the local SQLite sales table and the server's
 * sales/view endpoint, and asks the server for the export name of an IMEI. Both list builders fill
 * the same fields in the same way: a Dealer from its id and name, a Product from id, name,
 * incentive and dealer incentive, and a dateTime parsed with the pattern yyyy-MM-dd HH:mm:ss. The
 * server wrappers set result only when the response code is 200; for any other code the Result
 * comes back with its response and no parsed result. A missing JSON key or a badly formatted date
 * throws out of the method.
 */
package com.selrerel.spcmobile2.model.collection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;
import com.selrerel.spcmobile2.model.singleton.Sale;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sales collection. Use this class to interact with server-side or local sales.
 */
public class Sales {
    /**
     * Endpoint paths handed to ServerAPI.get.
     */
    private static final String IMEITYPE_API_NODES = "sales/imeitype";
    private static final String VIEW_API_NODES = "sales/view";

    /**
     * Fetch sales from local database.
     *
     * @param context Context; Activity-like object
     * @return ArrayList<Sale>; list of sales, empty if there are no sales
     */
    public static ArrayList<Sale> fetchSales(Context context) {
        // This Sale serves only to open the database and is never added to the list.
        Sale db = new Sale(context);
        SQLiteDatabase sq = db.getReadableDatabase();
        // An empty selection with null arguments selects every row; ordering by the autoincrement
        // id returns rows oldest first.
        Cursor cursor = sq.query("sales", new String[]{"id", "server_id",
                "imei", "dealer_id", "dealer_name", "product_id",
                "product_name", "date_time", "price", "incentive",
                "incentiveDealer", "status"},
                "", null, null, null, "id ASC");

        ArrayList<Sale> sales = new ArrayList<>();
        Sale sale;

        // On an empty table moveToFirst returns false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                sale = new Sale(context);
                sale.id = cursor.getInt(cursor.getColumnIndex("id"));
                sale.serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
                sale.imei = cursor.getString(cursor.getColumnIndex("imei"));
                // The dealer is restored from its stored id and name.
                sale.dealer = new Dealer(cursor.getInt(cursor.getColumnIndex("dealer_id")));
                sale.dealer.setName(cursor.getString(cursor.getColumnIndex("dealer_name")));
                // The product is rebuilt from columns of the sales row itself, so the product
                // table is not read.
                sale.product = new Product(context, cursor.getInt(cursor.getColumnIndex("product_id")),
                        cursor.getString(cursor.getColumnIndex("product_name")),
                        cursor.getInt(cursor.getColumnIndex("incentive")),
                        cursor.getInt(cursor.getColumnIndex("incentiveDealer")));
                // A stored date in any other shape makes DateTime.parse throw, ending the whole
                // fetch.
                sale.dateTime = DateTime.parse(cursor.getString(cursor.getColumnIndex("date_time")), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                sale.price = cursor.getInt(cursor.getColumnIndex("price"));
                sale.status = cursor.getInt(cursor.getColumnIndex("status"));
                sales.add(sale);
                cursor.moveToNext();
            }
        }

        // The cursor is closed before the database it reads from.
        cursor.close();
        sq.close();
        return sales;
    }

    /**
     * Check imei <b>result</b> is String.
     *
     * @param context Context; Activity-like object
     * @param imeinum String; unique value for imei
     * @return Result; API result. <b>result</b> is String object.
     * @throws Exception
     */
    public static ServerAPI.Result checkImei(Context context, String imeinum) throws Exception {
        // Only the IMEI is sent; unlike checkSales, no token goes with it.
        HashMap<String, String> params = new HashMap<>();
        params.put("imeinum", imeinum);

        ServerAPI.Result res = ServerAPI.get(IMEITYPE_API_NODES, params);

        // Logs the response code at info level under the tag Log.d.
        Log.i("Log.d", ""+res.response);

        if (res.response == 200) {
            JSONObject byid = new JSONObject(res.body);
            // getString throws JSONException if export_name is absent.
            res.result = byid.getString("export_name");
        }

        return res;
    }

    /**
     * Get the sales from server. This is a wrapper method for API.
     *
     * @param context Context; Activity-like object
     * @return Result; API result. <b>result</b> is an ArrayList object.
     * @throws Exception
     */
    public static ServerAPI.Result checkSales(Context context) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Both the token and the user id are read from SPO.
        params.put("token", SPO.getToken(context));
        params.put("user_id", SPO.getID(context));

        ServerAPI.Result res = ServerAPI.get(VIEW_API_NODES, params);

        Log.i("Log.d", ""+res.response);

        if (res.response == 200) {
            JSONObject byid = new JSONObject(res.body);
            // The sales sit in the saleList array of the top-level object.
            JSONArray json = byid.getJSONArray("saleList");
            ArrayList<Sale> sales = new ArrayList<>();

            JSONObject jSale;

            // At most 100000 entries are read; any beyond that are dropped.
            for (int i = 0; i < json.length() && i < 100000; i++) {
                jSale = json.getJSONObject(i);
                Sale sale = new Sale(context);
                // Each sale's id is the user's id from SPO, so every sale in the list gets the
                // same value; a non-numeric stored ID makes Integer.valueOf throw
                // NumberFormatException.
                sale.id = Integer.valueOf(SPO.getID(context));
                sale.serverId = jSale.getInt("spv_id");
                sale.imei = jSale.getString("imei");
                sale.dealer = new Dealer(jSale.getInt("dealer_id"));
                sale.dealer.setName(jSale.getString("dealer_name"));
                // The JSON key dealer_incentive supplies the product's dealer incentive, which the
                // local table keeps as incentiveDealer.
                sale.product = new Product(context, jSale.getInt("product_id"),
                        jSale.getString("product_name"),
                        jSale.getInt("incentive"),
                        jSale.getInt("dealer_incentive"));
                sale.dateTime = DateTime.parse(jSale.getString("date_time"), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                sale.price = jSale.getInt("price");
                sale.status = jSale.getInt("status");
                sales.add(sale);
            }

            // The list is attached only after every entry parses; one bad entry throws and no
            // partial list is returned.
            res.result = sales;
        }

        return res;
    }
}
