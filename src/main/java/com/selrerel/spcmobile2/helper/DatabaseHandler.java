package com.selrerel.spcmobile2.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrerel.spcmobile2.model.singleton.Product;

import java.util.ArrayList;

/**
 * Local copy of the product catalog, kept in the same database file as the sales and notification
 * tables. Sale and Notification create that file without a product table, so the table is also
 * created on every open.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "product";
    private static final String ENTRY_ID = "id";
    private static final String ENTRY_NAME = "name";
    private static final String ENTRY_TYPE = "type";
    private static final String ENTRY_DESCRIPTION = "description";
    private static final String ENTRY_INCENTIVE = "incentive";
    private static final String ENTRY_INCENTIVE_DEALER = "incentiveDealer";

    private Context _context;

    public DatabaseHandler(Context context) {
        super(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constant.SQL_CREATE_ENTRIES_SALES);
        db.execSQL(Constant.SQL_CREATE_ENTRIES_NOTIFICATION);
        // the product table comes from onOpen, which follows onCreate on the same open
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL(Constant.SQL_CREATE_ENTRIES_PRODUCT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Every stored product, by ascending id; empty when none is stored.
     */
    public ArrayList<Product> getProduct() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{ENTRY_ID, ENTRY_NAME, ENTRY_TYPE,
                ENTRY_DESCRIPTION, ENTRY_INCENTIVE, ENTRY_INCENTIVE_DEALER},
                null, null, null, null, ENTRY_ID + " ASC");

        ArrayList<Product> products = new ArrayList<>();
        while (cursor.moveToNext()) {
            Product product = new Product(_context, cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3));
            product.setIncentive(cursor.getInt(4));
            product.setIncentiveDealer(cursor.getInt(5));
            products.add(product);
        }

        cursor.close();
        db.close();
        return products;
    }

    public void addProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = getValues(product);
        values.put(ENTRY_ID, product.getId());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void updateProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME, getValues(product), ENTRY_ID + " = ?", new String[]{String.valueOf(product.getId())});
        db.close();
    }

    private ContentValues getValues(Product product) {
        ContentValues values = new ContentValues();
        values.put(ENTRY_NAME, product.getName());
        values.put(ENTRY_TYPE, product.getProdType());
        values.put(ENTRY_DESCRIPTION, product.getDescription());
        values.put(ENTRY_INCENTIVE, product.getIncentive());
        values.put(ENTRY_INCENTIVE_DEALER, product.getIncentiveDealer());
        return values;
    }
}
