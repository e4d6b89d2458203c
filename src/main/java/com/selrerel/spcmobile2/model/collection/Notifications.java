package com.selrerel.spcmobile2.model.collection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.Notification;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * Notifications collection. Use this class to interact with server-side or local notifications.
 */
public class Notifications {
    /**
     * Relative API node, resolved by ServerAPI.
     */
    private static final String NOTIFICATION_API_NODES = "notification/check";

    /**
     * Check if there is new unread notification. This is a wrapper method for API.
     * <p>
     * Notice: check {@link #countUnread(Context)} method to get the notification
     * in local database instead.
     * </p>
     * @param context Context; Activity-like object
     * @return Result; API result. <b>result</b> is Notification object.
     * @throws Exception
     */
    public static ServerAPI.Result checkUnread(Context context) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(context));

        ServerAPI.Result res = ServerAPI.get(NOTIFICATION_API_NODES, params);

        // The result is set only on HTTP 200. Otherwise it stays as ServerAPI returned it, and
        // callers must check the response first.
        if (res.response == 200) {
            JSONObject json = new JSONObject(res.body);
            Notification notification = new Notification(context);
            // getString throws JSONException when a key is absent, and that exception reaches the
            // caller. The server's id is not a local row id: id stays 0, so save() stores the
            // notification as a new row and later saves update that row.
            notification.type = json.getString("type");
            notification.title = json.getString("title");
            notification.description = json.getString("description");
            // The text must match this pattern exactly. Any other format throws
            // IllegalArgumentException.
            notification.dateTime = DateTime.parse(json.getString("dateTime"), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            notification.typeHex = json.getString("typeHex");
            // 0 marks the notification as unread, which is the value countUnread counts.
            notification.status = Notification.STATUS_RECEIVED;
            res.result = notification;
        }

        return res;
    }

    /**
     * Get the number of unread notification. Do notice that the notification may not
     * reflect the one in the server-side.
     *
     * @param context Context; Activity-like object
     * @return long; number of unread notification
     */
    public static long countUnread(Context context) {
        Notification db = new Notification(context);
        // Counts only local rows, so it can differ from the server's count.
        SQLiteDatabase sq = db.getReadableDatabase();
        SQLiteStatement statement = sq.compileStatement("SELECT COUNT(*) FROM notification WHERE status=0");
        long count = statement.simpleQueryForLong();
        statement.close();
        sq.close();
        return count;
    }

    /**
     * Fetch notifications from local database.
     *
     * @param context Context; Activity-like object
     * @return ArrayList<Notification>; list of notification, empty if there is no notification
     */
    public static ArrayList<Notification> fetchNotifications(Context context) {
        Notification db = new Notification(context);
        SQLiteDatabase sq = db.getReadableDatabase();
        // An empty selection returns every row. Rows come newest first, by descending id.
        Cursor cursor = sq.query("notification", new String[]{"id", "type", "title", "description", "date_time", "type_hex", "status"}, "", null, null, null, "id DESC");

        ArrayList<Notification> notifications = new ArrayList<>();
        Notification notification;

        // moveToFirst is false on an empty table, so the list comes back empty.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                notification = new Notification(context);
                notification.id = cursor.getInt(cursor.getColumnIndex("id"));
                notification.type = cursor.getString(cursor.getColumnIndex("type"));
                notification.title = cursor.getString(cursor.getColumnIndex("title"));
                notification.description = cursor.getString(cursor.getColumnIndex("description"));
                // A null or differently formatted date_time throws here and aborts the whole
                // fetch.
                notification.dateTime = DateTime.parse(cursor.getString(cursor.getColumnIndex("date_time")), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
                notification.typeHex = cursor.getString(cursor.getColumnIndex("type_hex"));
                notification.status = cursor.getInt(cursor.getColumnIndex("status"));
                notifications.add(notification);
                cursor.moveToNext();
            }
        }

        // The cursor and the database are both closed before returning, so the Notification
        // objects must not rely on this connection.
        cursor.close();
        sq.close();
        return notifications;
    }
}
