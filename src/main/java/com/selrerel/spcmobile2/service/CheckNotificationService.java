/*
 * Asks the server for unread notifications, and on a response of 200 saves the returned
 * Notification locally and recounts the unread ones, all on the IntentService worker thread.
 */
package com.selrerel.spcmobile2.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Notifications;
import com.selrerel.spcmobile2.model.singleton.Notification;

public class CheckNotificationService extends IntentService {

    public static final int CHECK_INTERVAL_SECOND = 60;

    private static final int NOTIFY_ID = 321312;

    public CheckNotificationService() {
        super(CheckNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // check new notification
            ServerAPI.Result result = Notifications.checkUnread(this);
            Log.d("Log.d.check.notif", "" + result.response);
            // Any other response is only logged, so nothing is saved and the unread count is not
            // refreshed.
            if (result.response == 200) {
                Notification notification = (Notification) result.result;
                notification.save();

                Notifications.countUnread(this);
            }

        } catch (Exception ex) {
            // Exceptions, including a failed cast of result.result, are printed and logged, then
            // dropped, so the service ends quietly.
            ex.printStackTrace();
            Log.e("Log.e.ex", "" + ex.getMessage());
        }
    }
}
