/*
 * Runs the sign-in screen: on create it reads or requests the device id, compares the stored
 * server version with 10 to decide whether the form is shown, and prefills the last user name.
 * Tapping sign in copies the fields and device id into activity fields that SendPostRequest reads
 * on a background thread. The outcome is then taken from the isLoggedIn and problem values in the
 * SPCMOBILEPREF preferences, not from the text the login call returns. A stored isLoggedIn also
 * skips the form straight to MainActivity once the version check lets the user on.
 */
package com.selrerel.spcmobile2;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.SPO;

public class ActivityLogin extends Activity{

    // UI references.
    private EditText username;
    private EditText password;
    private String strUsername,strPsw, strImei;
    public static String strimei = "";
    private ProgressDialog pDialog = null;
    LinearLayout loginLayout;
    RelativeLayout loginLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AppFacade.getInstance().startup(this);

        //initialize progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        // Set up the login form.
        username = (EditText) findViewById(R.id.ETusername);
        password = (EditText) findViewById(R.id.ETpassword);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        loginLoading = (RelativeLayout) findViewById(R.id.login_loading);

        TextView msg = (TextView) findViewById(R.id.msg);

        // Read before checkingVersion so that a missing id sets off the permission request at
        // start; signInCall reads it again on each attempt.
        strImei = getMobileImei();
        // Must come after the findViewById calls, since the equal and lower branches switch
        // loginLoading and loginLayout.
        checkingVersion();

        //get saved username
        SharedPreferences sharedPref;
        sharedPref = this.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        // Empty until a sign-in succeeds, because SendPostRequest writes this key only on success.
        String currUser = sharedPref.getString("user_login","");
        username.setText(currUser);
    }

    /**
     * Reached only after the version check lets the user on; a stored isLoggedIn of true skips the
     * form and finishes this screen so Back does not return to it.
     */
    private void onCreateContinue(){
        SharedPreferences sharedPref = this.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("isLoggedIn",false)){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }
    }

    /**
     * The three values go into fields rather than task arguments; SendPostRequest reads them in
     * doInBackground, so they must be set before execute.
     */
    public void signInCall(View view){
        strUsername = username.getText().toString();
        strPsw = password.getText().toString();
        strImei = getMobileImei();

        // A failing show is only printed, so the request still starts.
        try {
            pDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        new SendPostRequest(this).execute();
    }

    public void forgotPswCall(View view){
        // nothing
    }

    public void signUpCall(View view){
        startActivity(new Intent(this, ActivitySignup.class));
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 1;
    }

    private void showProgress(final boolean show) {

    }

    public  class SendPostRequest extends AsyncTask<String, Void, String> {
        private Context context;
        SendPostRequest (Context context){
            this.context = context;
        }
        protected void onPreExecute(){

        }

        /**
         * Returns the response body, or an "Exception: " text on failure; onPostExecute uses
         * neither and reads the preferences instead.
         */
        protected String doInBackground(String... arg0) {
            String res;
            try {
                ServerAPI.Result result = SPO.login(context,strUsername,strPsw,strImei);
                res = result.body;

            } catch (final Exception e) {
                Log.e("Log.d.e","" + e.getMessage());
                res = "Exception: " + e.getMessage();
            }
            return res;
        }

        protected void onPostExecute(String result){

            // onDestroy drops the dialog when the screen goes while this runs; the sign-in goes on
            if (pDialog != null) {
                pDialog.hide();
            }
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SPCMOBILEPREF",Context.MODE_PRIVATE);
            // Success is judged only by the stored isLoggedIn flag; the returned body plays no
            // part.
            if (sharedPref.getBoolean("isLoggedIn",false)){
                SharedPreferences.Editor editor = sharedPref.edit();
                // Saved so that onCreate can prefill the name next time.
                editor.putString("user_login",strUsername);
                editor.apply();

                startActivity(new Intent(ActivityLogin.this,MainActivity.class));
                finish();
            }else{
                // Shows the stored problem message when there is one, otherwise the fixed failure
                // text.
                String strProblem = sharedPref.getString("problem","login gagal");
                Toast.makeText(getApplicationContext(),strProblem,Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Returns the id cached under imei, and reads and caches it from TelephonyManager only when
     * READ_PHONE_STATE is already granted. The literal string "null" marks an unknown id, so
     * before permission is granted callers get that string back, not a Java null. The request also
     * asks for location and camera under code 101.
     */
    public String getMobileImei(){
        String mobileImei = null;
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SPCMOBILEPREF",Context.MODE_PRIVATE);
        mobileImei = sharedPref.getString("imei","null");
        if ("null".equals(mobileImei)){
            try {
                //Request Permission
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    String[] PermissionAll = {Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA
                    };
                    ActivityCompat.requestPermissions(this, PermissionAll, 101);
                    return mobileImei;
                }else{
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
                    // Slot 0 is the first SIM; once the value is cached, later calls skip
                    // TelephonyManager.
                    mobileImei = tm.getDeviceId(0);
                    Log.d("Log.d","Device Id: "+mobileImei);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("imei", mobileImei);
                    editor.apply();
                }
            }catch (Exception e){
                // Any failure leaves the "null" marker in place, so the next call tries again.
                e.printStackTrace();
            }
        }

        return mobileImei;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    int [] simSlots = {0, 1};

                    TelephonyManager manager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Log.d","Device Id: "+ manager.getDeviceId(0) + ", device status: " + manager.getSimState() + ", operator: " + manager.getNetworkOperator() + "/" + manager.getNetworkOperatorName());
                        simSlots[0] = 1;
                        Log.d("Log.d","Device Id: "+ manager.getDeviceId(1) + ", device status: " + manager.getSimState() + ", operator: " + manager.getNetworkOperator() + "/" + manager.getNetworkOperatorName());
                    }

                }

            }
        }
    }

    /**
     * Three outcomes from the stored version: 10 shows the form and continues; a greater value
     * such as 11 shows a dialog whose OK ends the process; a lower one such as 9 shows a dialog
     * whose CONTINUE shows the form and continues.
     */
    public void checkingVersion()
    {
        if(this.getVersionFromServer() == 10)
        {
            loginLoading.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            onCreateContinue();

        }else if(this.getVersionFromServer() > 10){

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Please Update");
            dialog.setMessage("Your app version is lower than server.");
            dialog.create();
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(1);
                }
            });
            dialog.show();

        }
        else
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Your app version is higher !");
            dialog.create();
            dialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    loginLoading.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    onCreateContinue();

                }
            });
            dialog.show();
        }

    }
    public int getVersionFromServer(){
        // SPO.fetchProfile stores the server's version; 10 until one is stored.
        SharedPreferences sharedPref = getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        // The version is kept as a string, so a stored non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(sharedPref.getString("version", "10"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pDialog != null) {
            pDialog.dismiss();
            pDialog = null; // prevent leaking
        }
    }

}
