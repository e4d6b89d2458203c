/*
 * Shows the stored profile for editing and sends changes, with an optional new photo, to the
 * server. onCreate finds the views, reads the saved values from the SPCMOBILEPREF preferences into
 * string fields and copies them into the form. The photo button starts the system camera; its
 * thumbnail result is shown and written to a new file whose path is kept in mUploadPicPath. Save
 * copies the form back into the fields and runs updateProfileTask, which posts the text fields
 * and, after a 200, uploads the pending photo. A 401 logs out and closes the screen.
 */
package com.selrerel.spcmobile2;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ActivityEditProfile extends AppCompatActivity
implements View.OnClickListener  {

    private static final String ALAMAT_PREF     = "alamat_pref";
    private static final String NO_HP_PREF     = "no_hp_pref";
    /**
     * Request code that ties the camera result in onActivityResult to the intent started from
     * onClick.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final String MOBILE_IMEI = "mobile_imei";

    private ProgressDialog pDialog = null;

    File fUploadPicFile;
    /**
     * mUploadPicPath holds the photo waiting to be uploaded; it is set when a capture is saved and
     * reset to null after a successful upload, so a later save without a new photo sends only the
     * text fields.
     */
    String mUploadPicPath;
    /**
     * Path of the most recently created image file, read by galleryAddPic.
     */
    String mCurrentPhotoPath;

    String avatarUrl;
    String strId;
    String strFullname;
    String strAlamat;
    String strNohp;
    String strBankname;
    String strAccno;
    String strAccname;

    Bitmap bitmap;

    TextView tvFullname;
    EditText etAlamat;
    EditText etNohp;
    EditText etBankname;
    EditText etAccno;
    EditText etAccname;

    ImageView imagePhoto;
    Button btnPhoto;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        getObjFromLayout();
        getStrFromSharedPref();
        setObjValue();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
    }
    private void getObjFromLayout() {
        tvFullname = (TextView) findViewById(R.id.TVfullname);
        etAlamat = (EditText) findViewById(R.id.ETalamat);
        etNohp = (EditText) findViewById(R.id.ETnohp);
        etBankname = (EditText) findViewById(R.id.ETbankname);
        etAccno = (EditText) findViewById(R.id.ETaccno);
        etAccname = (EditText) findViewById(R.id.ETaccname);
        imagePhoto= (ImageView) findViewById(R.id.imagePhoto);
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        // Camera permission is asked for as soon as the views are set up, under request code 101,
        // which onRequestPermissionsResult matches.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 101);
        }
    }
    private void getStrFromSharedPref() {
        SharedPreferences sharedPref = getSharedPreferences(
                "SPCMOBILEPREF", Context.MODE_PRIVATE);

        // Keys missing from the preferences fall back to the text "null", so a never-saved field
        // shows that word in the form and is sent back as such unless edited.
        this.avatarUrl = sharedPref.getString("avatarUrl","null");
        this.strId = sharedPref.getString("id", "null");
        this.strFullname = sharedPref.getString("fullname", "null");
        this.strAlamat = sharedPref.getString(ALAMAT_PREF, "null");
        this.strNohp = sharedPref.getString(NO_HP_PREF, "null");
        this.strBankname = sharedPref.getString("bankname", "null");
        this.strAccno = sharedPref.getString("accno", "null");
        this.strAccname = sharedPref.getString("accname", "null");
    }
    private void setObjValue() {
        tvFullname.setText("nama : "+strFullname);
        etAlamat.setText(strAlamat);
        etNohp.setText(strNohp);
        etBankname.setText(strBankname);
        etAccno.setText(strAccno);
        etAccname.setText(strAccname);
    }
    /**
     * Must run before updateProfileTask starts, because the task reads these string fields, not
     * the views, from its background thread.
     */
    private void getObjValue() {
        strAlamat = etAlamat.getText().toString();
        strNohp = etNohp.getText().toString();
        strBankname = etBankname.getText().toString();
        strAccno = etAccno.getText().toString();
        strAccname = etAccname.getText().toString();
    }
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when external storage is unavailable, and
        // createTempFile then falls back to the system temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path for the media scanner
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // Without EXTRA_OUTPUT the camera returns only a small thumbnail Bitmap in the "data"
            // extra, so that thumbnail is what gets displayed, saved and uploaded.
            bitmap = (Bitmap) data.getExtras().get("data");
            imagePhoto.setImageBitmap(bitmap);

            //Create and Save the bitmap to the  file
            FileOutputStream out = null;
            try {

                fUploadPicFile = createImageFile();
                mUploadPicPath = fUploadPicFile.getAbsolutePath();
                Log.v("Log.d", "file path: "+mUploadPicPath);
                out = new FileOutputStream(fUploadPicFile);
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // the scan is asked for once the picture is in the file
                galleryAddPic();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so the file handle is released even when file
                // creation or compression throws.
                try{
                    if (out != null) {
                        out.close();
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnPhoto) {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } else if(view.getId() == R.id.btnSave) {
            getObjValue();
            // The dialog is shown before the task starts and dismissed in onPostExecute, whatever
            // the result.
            pDialog.show();
            new updateProfileTask().execute();
        }
    }
    private class updateProfileTask extends AsyncTask<Void, Void, ServerAPI.Result>
    {
        @Override
        protected ServerAPI.Result doInBackground(Void... v) {

            ServerAPI.Result result = null;
            try {

                HashMap<String, String> fields = new HashMap<>();
                // Every field is sent as a string, token included; the values come from the string
                // fields that getObjValue filled on the main thread.
                fields.put("token", SPO.getToken(ActivityEditProfile.this));
                fields.put("editprofile", "true");
                fields.put("alamat", strAlamat);
                fields.put("nohp", strNohp);
                fields.put("bankname", strBankname);
                fields.put("accno", strAccno);
                fields.put("accname", strAccname);
                result = ServerAPI.post("spo/update-profile", fields);
                // A photo taken since the last save goes up too; uploadAvatar deletes the file
                // after a 200.
                if (result.response == 200 && mUploadPicPath != null) {
                    // When both calls run, the returned result is the upload's, so a failed upload
                    // is reported as failure even though the text update went through.
                    result = SPO.uploadAvatar(ActivityEditProfile.this, Uri.fromFile(new File(mUploadPicPath)), true);
                    if (result.response == 200) {
                        mUploadPicPath = null;
                    }
                }
            } catch (Exception ex) {
                Log.w("Log.d", "update profile exception ! "+ex.getMessage());
                ex.printStackTrace();
                // Any exception, including a network error, becomes a 400 so onPostExecute shows
                // the connection toast.
                result = new ServerAPI.Result();
                result.response = 400;
            }
            return result;
        }
        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            Log.d("Log.d.r", ""+result.response);
            Log.d("Log.d.r", ""+result.body);

            pDialog.dismiss();
            if(result.response == 200) {
                Toast.makeText(ActivityEditProfile.this, "Success", Toast.LENGTH_LONG).show();

            } else if(result.response == 401) {
                SPO.logout(ActivityEditProfile.this);
                finish();
            } else {
                Toast.makeText(ActivityEditProfile.this, "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
        }
    } //AsyncTasclass

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it is not left attached to a destroyed window.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
