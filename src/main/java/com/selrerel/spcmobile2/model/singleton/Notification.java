/*
 * Represents one notification as a row of the notification table and also serves as the
 * SQLiteOpenHelper for the app database, creating both the sales and notification tables. Callers
 * set the public fields and call save, which inserts a row when id is 0 and then updates the row
 * by id. It is also Parcelable, so it can be passed between Android components; the parcel carries
 * every public field except dateTime.
 */
package com.selrerel.spcmobile2.model.singleton;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrerel.spcmobile2.helper.Constant;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class Notification extends SQLiteOpenHelper implements Parcelable {
    private static final String TABLE_NAME = "notification";

    private static final String ENTRY_ID = "id";
    /**
     * 0 means the notification is not stored yet; save replaces it with the row id returned by
     * insert.
     */
    public int id = 0;

    private static final String ENTRY_TYPE = "type";
    public String type;

    private static final String ENTRY_TITLE = "title";
    public String title;

    private static final String ENTRY_DESCRIPTION = "description";
    public String description;

    private static final String ENTRY_DATE_TIME = "date_time";
    public DateTime dateTime;

    private static final String ENTRY_TYPE_HEX = "type_hex";
    public String typeHex;

    private static final String ENTRY_STATUS = "status";
    public int status;

    public static final int STATUS_RECEIVED = 0;
    public static final int STATUS_READ = 1;

    private Context _context;

    public Notification(Context context) {
        super(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
        _context = context;
    }

    /**
     * Fields are read in the order writeToParcel writes them, so changing one side without the
     * other shifts every later value; dateTime and _context are not in the parcel and stay null.
     */
    protected Notification(Parcel in) {
        super(null, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        typeHex = in.readString();
        status = in.readInt();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created, so the sales table is
        // created here along with notification; IF NOT EXISTS skips a table that already exists.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS sales (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_id INTEGER," +
                "imei TEXT," +
                "dealer_id INTEGER," +
                "dealer_name TEXT," +
                "product_id INTEGER," +
                "product_name TEXT," +
                "date_time TEXT," +
                "price INTEGER," +
                "incentive INTEGER," +
                "incentiveDealer INTEGER," +
                "status INTEGER" +
            " );"
        );

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS notification (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +
                "title TEXT," +
                "description TEXT," +
                "date_time TEXT," +
                "type_hex TEXT," +
                "status INTEGER" +
            " );"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void save() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ENTRY_TYPE, type);
        values.put(ENTRY_TITLE, title);
        values.put(ENTRY_DESCRIPTION, description);

        // Stored as text in the pattern yyyy-MM-dd HH:mm:ss, which sorts in time order as a plain
        // string.
        values.put(
            ENTRY_DATE_TIME,
            DateTimeFormat
                .forPattern("yyyy-MM-dd HH:mm:ss")
                .print(dateTime)
        );

        values.put(ENTRY_TYPE_HEX, typeHex);
        values.put(ENTRY_STATUS, status);

        if(id == 0){
            // insert returns the new row id as a long, cast to int here; on failure it returns -1,
            // and that id then matches no row in the update below.
            id = (int) db.insert(TABLE_NAME, null, values);
        }

        // Runs for new and existing rows alike; for a row just inserted it writes the same values
        // again.
        db.update(TABLE_NAME, values, ENTRY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(typeHex);
        dest.writeInt(status);
    }
}
