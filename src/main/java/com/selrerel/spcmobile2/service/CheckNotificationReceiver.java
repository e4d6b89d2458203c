/*
 * On every broadcast it receives, starts CheckNotificationService, which does the server check off
 * the main thread.
 */
package com.selrerel.spcmobile2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckNotificationReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 12346;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CheckNotificationService.class));
    }
}
