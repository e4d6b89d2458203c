package com.selrerel.spcmobile2.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.selrerel.spcmobile2.model.collection.Sales;
import com.selrerel.spcmobile2.model.singleton.Sale;

import java.util.ArrayList;

public class SubmitSalesService extends IntentService {

    public static final int SUBMIT_INTERVAL_SECOND = 60;

    public SubmitSalesService() {
        super(SubmitSalesService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.w("Log.d.sale.submit", "auto submit");
        ArrayList<Sale> list = Sales.fetchSales(this);

        for (int i = 0; i < list.size(); i++) {
            Sale sale = list.get(i);
            // Only pending sales are submitted. All others are skipped.
            if (sale.status == Sale.STATUS_PENDING) {
                // The try sits inside the loop, so one failing sale does not stop the remaining
                // sales from being submitted.
                try {
                    // submit changes serverId and status in memory only; saving stores the row as
                    // sent, so the next run skips it.
                    if (sale.submit().response == 200) {
                        sale.save();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("Log.e.sale.submit", "" + ex.getMessage());
                }
            }
        }
    }
}
