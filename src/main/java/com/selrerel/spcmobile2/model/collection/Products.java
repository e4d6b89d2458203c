package com.selrerel.spcmobile2.model.collection;

import android.content.Context;

import com.selrerel.spcmobile2.helper.DatabaseHandler;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Products collection. Use this class to proceed any action related to
 * product, such as fetching product based on filter.
 */
public class Products {
    private static final String PRODUCTS_NODE = "product/index";

    /**
     * Fetch all products, from the local database if it has any, otherwise
     * from server. <b>Result</b> is ArrayList object.
     *
     * @param context Context; activity-like object
     * @return Result; result of the request
     * @throws Exception
     */
    public static ServerAPI.Result fetchProducts(Context context) throws Exception {
        // Prefers the local copy.
        return fetchProducts(context, false);
    }

    /**
     * Fetch all products, from the local database if it has any and no update
     * is asked, otherwise from server. <b>Result</b> is ArrayList object.
     *
     * @param context Context; activity-like object
     * @param isUpdate true to fetch from server even when products are stored locally
     * @return Result; result of the request
     * @throws Exception
     */
    public static ServerAPI.Result fetchProducts(Context context, boolean isUpdate) throws Exception {
        ArrayList<Product> prodD = new ArrayList<>();
        ServerAPI.Result res;
        JSONArray json;
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        ArrayList<Product> dbProd;
        dbProd = dbHandler.getProduct();
        // An empty local table always goes to the server, even when isUpdate is false.
        if(dbProd.size() > 0 && !isUpdate) {
            res = new ServerAPI.Result();
            // A 200 is synthesized so callers handle cached and server results alike. The body is
            // left unset.
            res.response = 200;
            prodD = dbProd;
            res.result = prodD;
        } else {
            HashMap<String, String> arg = new HashMap<>();
            arg.put("token", SPO.getToken(context));

            res = ServerAPI.get(PRODUCTS_NODE, arg);

            // On any other response, the result stays unset.
            if (res.response == 200) {
                json = new JSONArray(res.body);
                Product product;

                // Reads at most 100000 entries, and ignores any beyond that.
                for (int i = 0; i < json.length() && i < 100000; i++) {
                    // Only the id is taken from the list. Each product loads its own details, one
                    // call per product, passing isUpdate on.
                    product = new Product(context, json.getJSONObject(i).getInt("id"));
                    product.fetchDetail(isUpdate);
                    prodD.add(product);
                }
                res.result = prodD;
            }
        }
        return res;
    }

}
