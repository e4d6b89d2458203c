package com.selrerel.spcmobile2;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen ActivityHomeScanner hands to IntentIntegrator.setCaptureActivity.
 */
public class ScannerActivity extends CaptureActivity {
}
