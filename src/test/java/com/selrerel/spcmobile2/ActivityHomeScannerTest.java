package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeScannerTest {

    @Test
    public void aScanShowsInTheDialogAndConfirmCopiesIt() {
        ActivityHomeScanner activity = Robolectric.setupActivity(ActivityHomeScanner.class);
        click(activity, "Scan");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8991234567890"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Scanned result is 8991234567890", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8991234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
