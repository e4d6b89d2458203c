/*
 * Runs a barcode scan through the ZXing IntentIntegrator and shows the scanned text. The scan
 * button launches ScannerActivity as the capture screen. onActivityResult parses the returned
 * intent, toasts on cancel, and otherwise opens a dialog whose Confirm button copies the text to
 * the clipboard. SubmitAttendanceTask submits a photo with Attendance.submit, passing _dealer when
 * SPO.isTL is true, and maps the server's reply to a toast or a logout.
 */
package com.selrerel.spcmobile2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.Attendance;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.SPO;

public class ActivityHomeScanner extends AppCompatActivity {

    private Dealer _dealer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_scanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // cari button ID scan
        Button buttonBarCodeScan = (Button) findViewById(R.id.buttonScan);

        // tambahin Click Listenernya
        buttonBarCodeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // inisialisai intentnya
                IntentIntegrator scanIntegrator = new IntentIntegrator(ActivityHomeScanner.this);
                // setCaptureActivity swaps the library's default scanner screen for
                // ScannerActivity; the result still comes back through onActivityResult.
                scanIntegrator.setCaptureActivity(ScannerActivity.class).initiateScan();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            //we have a result
            if (scanningResult.getContents() == null) {
                // A null content means the user left the scanner without reading a code.
                Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_LONG).show();
            } else {
                showResultDialogue(scanningResult.getContents());
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    /**
     * result is final because the anonymous Confirm listener reads it after this method returns.
     */
    public void showResultDialogue(final String result) {

        new AlertDialog.Builder(this)
                .setTitle("Scan Result")
                .setMessage("Scanned result is " + result)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Copy the text to clipboard
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The label "Scan Result" only describes the clip; the copied text is the
                        // scanned content unchanged.
                        ClipData clip = ClipData.newPlainText("Scan Result", result);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(ActivityHomeScanner.this, "Result copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private class SubmitAttendanceTask extends AsyncTask<Bitmap, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Bitmap... bitmap) {
            ServerAPI.Result result;
            // The photo arrives as the first vararg; only bitmap[0] is read.
            Bitmap photo = bitmap[0];
            try {
                // When SPO.isTL is false the two-argument submit is used; otherwise the dealer in
                // _dealer is passed as a third argument.
                if (!SPO.isTL(ActivityHomeScanner.this)){
                    result = Attendance.submit(ActivityHomeScanner.this, photo);
                }else{
                    result = Attendance.submit(ActivityHomeScanner.this, photo, _dealer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log.e","" + e.getMessage());
                // Exceptions become a 400 so onPostExecute falls to its last branch and shows the
                // connection toast.
                result = new ServerAPI.Result();
                result.response = 400;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if(result.response == 200) {
                // The success message always says check in; the action text is fixed here.
                String action = "check in";

                Toast.makeText(getApplicationContext(), "Anda telah berhasil "+action, Toast.LENGTH_LONG).show();
            } else if(result.response == 401) {
                // A 401 logs out through SPO and closes the scanner screen.
                SPO.logout(ActivityHomeScanner.this);
                finish();
            } else if(result.response == 403) {
                // A 403 gets its own refusal toast, separate from the connection error used for
                // every other code.
                Toast.makeText(getApplicationContext(), "Absen ditolak", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
        }
    }

}
