/*
 * On every broadcast it receives, starts SubmitSalesService, which submits pending sales off the
 * main thread. The receiver itself does no other work.
 */
package com.selrerel.spcmobile2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SubmitSalesReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 12345;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SubmitSalesService.class));
    }
}
