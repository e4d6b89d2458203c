package com.selrerel.spcmobile2;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen ActivitySales hands to IntentIntegrator.setCaptureActivity to scan an IMEI.
 */
public class ActivitySalesDetail extends CaptureActivity {
}
