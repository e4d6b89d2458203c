package com.selrerel.spcmobile2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.Attendance;
import com.selrerel.spcmobile2.model.singleton.SPO;

/**
 * Opened by ActivityAttendLocation2 within reach of the dealer. Takes a photo with the camera and
 * submits it as the next check in or check out, then closes.
 */
public class ActivityAttendCamera extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 1888;

    TextView _statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_location);
        _statusTextView = (TextView) findViewById(R.id.status);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // With no EXTRA_OUTPUT given, the camera returns a small bitmap in the "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            _statusTextView.setText("Mengirim absen...");
            new SubmitAttendanceTask().execute(photo);
        } else {
            finish();
        }
    }

    private class SubmitAttendanceTask extends AsyncTask<Bitmap, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Bitmap... bitmap) {
            ServerAPI.Result result;
            Bitmap photo = bitmap[0];
            try {
                // A team leader attends at the dealer selected in FragmentProfile.
                if (!SPO.isTL(ActivityAttendCamera.this)) {
                    result = Attendance.submit(ActivityAttendCamera.this, photo);
                } else {
                    result = Attendance.submit(ActivityAttendCamera.this, photo,
                            FragmentProfile.dlrArray.get(FragmentProfile.dealerSelected));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("log.e", "" + e.getMessage());
                result = new ServerAPI.Result();
                result.response = 400;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                // The server's type is the action it recorded.
                String action = (Integer) result.result == Attendance.TYPE_CHECK_IN ? "check in" : "check out";
                Toast.makeText(getApplicationContext(), "Anda telah berhasil " + action, Toast.LENGTH_LONG).show();
            } else if (result.response == 401) {
                SPO.logout(ActivityAttendCamera.this);
            } else if (result.response == 403) {
                Toast.makeText(getApplicationContext(), "Absen ditolak", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }
}
