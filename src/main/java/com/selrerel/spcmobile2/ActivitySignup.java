/*
 * Runs a sign-up form in which the user picks a level and then walks a chain of parent pickers
 * (admin, then asm, spv and tl), each list fetched from the "spo/parent" endpoint, before the form
 * is posted through SPO.signup. Picking a level in onItemSelected clears the parent and starts
 * adminRequest. Each list's item listener either stores the chosen id as strParentId, when the
 * chain ends at that list for the current level, or starts the next request keyed by that id. The
 * request tasks fill the shared adminSpList, asmSpList, spvSpList and tlSpList fields in the
 * background and build the matching spinner on the UI thread. signUpConfirm checks the form and
 * starts SignupRequest only once every field and a parent id are present.
 */
package com.selrerel.spcmobile2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignup extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Form values copied from the edit texts by getStrFromObj just before checking; SignupRequest
     * reads them on its background thread.
     */
    private String strUsername;
    private String strPsw;
    private String strConfPsw;
    private String strName;
    private String strBankName;
    private String strAccno;
    private String strAccname;
    private String strImei;
    private String strAlamat;
    private String strNohp;
    /**
     * Id of the chosen parent; set by the item listener of the list where the chain ends, reset to
     * null on every level change, and required non-null by signUpConfirm.
     */
    private String strParentId;

    /**
     * Spinner position plus 3; decides where the chain stops: 3 at the admin list, 4 at asm, 5 at
     * spv, any other value at tl.
     */
    private int userLevel;

    private EditText etUsername;
    private EditText etPsw;
    private EditText etConfPsw;
    private EditText etName;
    private EditText etBankName;
    private EditText etAccno;
    private EditText etAccname;
    private EditText etImei;
    private EditText etAlamat;
    private EditText etNohp;

    private Spinner userLevelSp;
    private Spinner selectAdmin;
    private Spinner selectAsm;
    private Spinner selectSpv;
    private Spinner selectTl;

    private LinearLayout userLevelLayout;
    /**
     * Each layout is hidden on a level change and shown again only when its list arrives with at
     * least one entry.
     */
    private LinearLayout selectAdminLayout, selectAsmLayout, selectSpvLayout, selectTlLayout;
    private ProgressBar userLevelLoad, selectAdminLoad, selectAsmLoad, selectSpvLoad, selectTlLoad;

    private Button btnSignup;

    /**
     * Shown while SignupRequest runs; set to null in onDestroy so a late result can tell the
     * window is gone.
     */
    private ProgressDialog pDialog = null;

    /**
     * Fetches the asm entries under the admin id passed as the first argument and shows them in
     * the asm spinner.
     */
    public class asmRequest extends AsyncTask<String, Void, ServerAPI.Result> {

        /**
         * Set only when the response is 200; onPostExecute reads it only in that case.
         */
        ArrayList<UserForSpinner> users;

        asmRequest() {}

        @Override
        protected ServerAPI.Result doInBackground(String... strings) {

            HashMap<String, String> params = new HashMap<>();
            params.put("level", "asm");
            params.put("admin", strings[0]);

            ServerAPI.Result result;
            try {
                // GET on spo/parent with level=asm and admin=<chosen admin id>.
                result = ServerAPI.get("spo/parent", params);

                if(result.response == 200){
                    Log.d("Log.d", "fetch profile success");
                    Log.w("Log.d", ""+result.body);
                    JSONObject json = new JSONObject(result.body);
                    // The shared field is what AsmItemListener indexes by spinner position, so it
                    // must hold the same list that the adapter is built from below.
                    asmSpList = UserJsonToArraylist(json, "asm");
                    users = asmSpList;
                }

            }catch (Exception ex){
                ex.printStackTrace();
                Log.e("Log.d", "" + ex.getMessage());
                // Any failure, including a body that is not JSON after a 200, turns into a result
                // with response 400, so onPostExecute shows the toast instead of reading users.
                result = new ServerAPI.Result();
                result.response = 400;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            if(res.response == 200) {
                // An empty list leaves the layout hidden and no listener set, so the chain ends
                // here and this list sets no parent.
                if(users.size() > 0){
                    selectAsmLayout.setVisibility(LinearLayout.VISIBLE);
                    // The listener goes on before the adapter, so once the spinner lays out its
                    // first item it is reported here and the chain moves on without a tap.
                    selectAsm.setOnItemSelectedListener(new AsmItemListener());
                    List<String> spList = new ArrayList<String>();
                    // Names are added in list order, so spinner position i is users index i, which
                    // the item listener relies on.
                    for (UserForSpinner user: users) {
                        spList.add(user.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivitySignup.this, android.R.layout.simple_spinner_item, spList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    selectAsm.setAdapter(dataAdapter);
                }

            }else{
                // Any non-200 result, including the synthetic 400 from the catch, shows a long
                // toast and leaves the spinner as it was.
                Toast toast = Toast.makeText(getApplicationContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Same pattern as asmRequest one step down: keyed by the chosen asm id, fills spvSpList and
     * the spv spinner with SpvItemListener.
     */
    public class spvRequest extends AsyncTask<String, Void, ServerAPI.Result> {

        ArrayList<UserForSpinner> users;

        spvRequest() {}

        @Override
        protected ServerAPI.Result doInBackground(String... strings) {

            HashMap<String, String> params = new HashMap<>();
            params.put("level", "spv");
            // The parent key is "asm" here; the server filters spv entries by it.
            params.put("asm", strings[0]);

            ServerAPI.Result result;
            try {
                result = ServerAPI.get("spo/parent", params);

                if(result.response == 200){
                    Log.d("Log.d", "fetch profile success");
                    Log.w("Log.d", ""+result.body);
                    JSONObject json = new JSONObject(result.body);
                    // Read by SpvItemListener by spinner position.
                    spvSpList = UserJsonToArraylist(json, "spv");
                    users = spvSpList;
                }

            }catch (Exception ex){
                ex.printStackTrace();
                Log.e("Log.d", "" + ex.getMessage());
                result = new ServerAPI.Result();
                result.response = 400;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            if(res.response == 200) {
                // An empty list ends the chain here with no parent set by this list.
                if(users.size() > 0){
                    selectSpvLayout.setVisibility(LinearLayout.VISIBLE);
                    selectSpv.setOnItemSelectedListener(new SpvItemListener());
                    List<String> spList = new ArrayList<String>();
                    for (UserForSpinner user: users) {
                        spList.add(user.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivitySignup.this, android.R.layout.simple_spinner_item, spList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    selectSpv.setAdapter(dataAdapter);
                }

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Last step of the chain: keyed by the chosen spv id, fills tlSpList; its listener always sets
     * the parent rather than fetching further.
     */
    public class tlRequest extends AsyncTask<String, Void, ServerAPI.Result> {

        ArrayList<UserForSpinner> users;

        tlRequest() {}

        @Override
        protected ServerAPI.Result doInBackground(String... strings) {

            HashMap<String, String> params = new HashMap<>();
            params.put("level", "tl");
            // The parent key is "spv" here.
            params.put("spv", strings[0]);

            ServerAPI.Result result;
            try {
                result = ServerAPI.get("spo/parent", params);

                if(result.response == 200){
                    Log.d("Log.d", "fetch profile success");
                    Log.w("Log.d", ""+result.body);
                    JSONObject json = new JSONObject(result.body);
                    // Read by TlItemListener by spinner position.
                    tlSpList = UserJsonToArraylist(json, "tl");
                    users = tlSpList;
                }

            }catch (Exception ex){
                ex.printStackTrace();
                Log.e("Log.d", "" + ex.getMessage());
                result = new ServerAPI.Result();
                result.response = 400;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            if(res.response == 200) {
                // An empty list leaves the tl picker hidden, so no parent can be chosen for this
                // level.
                if(users.size() > 0){
                    selectTlLayout.setVisibility(LinearLayout.VISIBLE);
                    selectTl.setOnItemSelectedListener(new TlItemListener());
                    List<String> spList = new ArrayList<String>();
                    for (UserForSpinner user: users) {
                        spList.add(user.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivitySignup.this, android.R.layout.simple_spinner_item, spList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    selectTl.setAdapter(dataAdapter);
                }

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * First step after a level is picked: fetches every admin entry, with no parent key, and fills
     * the admin spinner.
     */
    public class adminRequest extends AsyncTask<String, Void, ServerAPI.Result> {

        ArrayList<UserForSpinner> users;

        adminRequest() {}

        @Override
        protected ServerAPI.Result doInBackground(String... strings) {

            HashMap<String, String> params = new HashMap<>();
            // Only the level is sent; unlike the other requests it takes no execute argument.
            params.put("level", "admin");

            ServerAPI.Result res;
            try {
                res = ServerAPI.get("spo/parent", params);

                if(res.response == 200){
                    Log.d("Log.d", "fetch profile success");
                    Log.w("Log.d", ""+res.body);
                    JSONObject json = new JSONObject(res.body);
                    // AdminItemListener indexes this list by spinner position.
                    adminSpList = UserJsonToArraylist(json, "admin");
                    users = adminSpList;
                }

            }catch (Exception ex) {
                ex.printStackTrace();
                Log.e("Log.d", "" + ex.getMessage());
                res = new ServerAPI.Result();
                res.response = 400;
            }

            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            if(res.response == 200) {
                // With no admins the picker stays hidden and no later list is ever requested.
                if(users.size() > 0){
                    selectAdminLayout.setVisibility(LinearLayout.VISIBLE);
                    selectAdmin.setOnItemSelectedListener(new AdminItemListener());
                    List<String> spList = new ArrayList<String>();
                    for (UserForSpinner user: users) {
                        spList.add(user.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivitySignup.this, android.R.layout.simple_spinner_item, spList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    selectAdmin.setAdapter(dataAdapter);
                }

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // One dialog is created here and reused for every sign-up attempt.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");

        // Must run before etImei is used on the next line; it also registers the level listener
        // that starts the first fetch.
        getObjFromLayout();
        // The IMEI is shown here and read again when the form is sent (getStrFromObj), as the phone
        // permission may only be granted after this first read.
        strImei = getMobileImei();
        etImei.setText(strImei);
    }

    private void getObjFromLayout(){
        etUsername = (EditText) findViewById(R.id.ETusername);
        etPsw = (EditText) findViewById(R.id.ETpass);
        etConfPsw = (EditText) findViewById(R.id.ETconfpass);
        etName = (EditText) findViewById(R.id.ETname);
        etAlamat = (EditText) findViewById(R.id.ETalamat);
        etNohp = (EditText) findViewById(R.id.ETnohp);
        etBankName = (EditText) findViewById(R.id.ETbankname);
        etAccno = (EditText) findViewById(R.id.ETaccno);
        etAccname = (EditText) findViewById(R.id.ETaccname);
        etImei = (EditText) findViewById(R.id.ETimei);
        btnSignup = (Button) findViewById(R.id.btnSignup);
        userLevelSp = (Spinner) findViewById(R.id.user_level_spinner);
        selectAdmin = (Spinner) findViewById(R.id.select_admin);
        selectAsm = (Spinner) findViewById(R.id.select_asm);
        selectSpv = (Spinner) findViewById(R.id.select_spv);
        selectTl = (Spinner) findViewById(R.id.select_tl);
        userLevelLayout= (LinearLayout) findViewById(R.id.user_level_layout);
        selectAdminLayout = (LinearLayout) findViewById(R.id.select_admin_layout);
        selectAsmLayout = (LinearLayout) findViewById(R.id.select_asm_layout);
        selectSpvLayout = (LinearLayout) findViewById(R.id.select_spv_layout);
        selectTlLayout = (LinearLayout) findViewById(R.id.select_tl_layout);
        userLevelLoad = (ProgressBar) findViewById(R.id.user_level_load);
        selectAdminLoad = (ProgressBar) findViewById(R.id.select_admin_load);
        selectAsmLoad = (ProgressBar) findViewById(R.id.select_asm_load);
        selectSpvLoad = (ProgressBar) findViewById(R.id.select_spv_load);
        selectTlLoad = (ProgressBar) findViewById(R.id.select_tl_load);

        // The activity itself handles level picks; the parent spinners get their own listeners
        // when their lists load.
        userLevelSp.setOnItemSelectedListener(this);
    }

    /**
     * Takes a snapshot of the form for signUpConfirm and SignupRequest, read fresh on each press
     * so edits after a failed attempt count.
     */
    private void getStrFromObj(){
        strUsername = etUsername.getText().toString();
        strPsw = etPsw.getText().toString();
        strConfPsw = etConfPsw.getText().toString();
        strName = etName.getText().toString();
        strAlamat = etAlamat.getText().toString();
        strNohp = etNohp.getText().toString();
        strBankName = etBankName.getText().toString();
        strAccno = etAccno.getText().toString();
        strAccname = etAccname.getText().toString();
        strImei = getMobileImei();
    }

    /**
     * Checks run in order and the first failing one sets the message; e.g. matching passwords with
     * username "Ab c" stop at the space check, not the upper-case one.
     */
    public void signUpConfirm(View v){
        this.getStrFromObj();

        String msg = "";

        boolean isUpperCase = false;

        // Scans the whole username; any single upper-case letter sets the flag.
        for(int i=0; i<strUsername.length(); i++) {
            char ch=strUsername.charAt(i);
            if (Character.isUpperCase(ch)) {
                isUpperCase=true;
            }
        }

        // Runs first, so a password and confirmation that are both empty pass here and are caught
        // by the empty-field check below.
        if(!strPsw.equals(strConfPsw)){
            msg = "confirm password is wrong !";
        } else if(strUsername.contains(" ")){
            msg = "username tidak boleh ada spasi";
        } else if(isUpperCase){
            msg = "username tidak boleh ada huruf besar";
        } else if("".equals(strUsername) || "".equals(strPsw) || "".equals(strConfPsw) || "".equals(strName) || "".equals(strAlamat)
                || "".equals(strNohp) || "".equals(strBankName) || "".equals(strAccno) || "".equals(strAccname)
                || strParentId == null){
            msg = "isi semua kolom !";
        }

        // An empty message means every check passed.
        if("".equals(msg)) {

            // Shown before the task starts; onPostExecute hides it.
            pDialog.show();

            new SignupRequest().execute();

        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Data Not Valid");
            dialog.setMessage(msg);
            final AlertDialog ad = dialog.create();
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ad.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Posts the snapshot taken by getStrFromObj through SPO.signup and shows the outcome as a
     * dialog.
     */
    public class SignupRequest extends AsyncTask<String, Void, ServerAPI.Result> {

        SignupRequest() {}

        @Override
        protected ServerAPI.Result doInBackground(String... strings) {

            ServerAPI.Result res;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", "asdasd");
                params.put("oldPassword", "asdasd");
                params.put("username", strUsername);
                params.put("password", strPsw);
                // The level goes as a decimal string, e.g. level 4 becomes "4".
                params.put("user_level_id", ""+userLevel);
                // Non-null here, as signUpConfirm refuses to start the task without a parent id.
                params.put("parentid", strParentId);
                params.put("fullname", strName);
                params.put("bankname", strBankName);
                params.put("accountno", strAccno);
                params.put("accountname", strAccname);
                params.put("imei", strImei);
                params.put("alamat", strAlamat);
                params.put("nohp", strNohp);

                // The activity is passed as the context for the call.
                res = SPO.signup(ActivitySignup.this, params);

                Log.i("Log.d", "res body: "+res.body);
                Log.i("Log.d", "response: "+res.response);

            }catch (Exception ex){
                ex.printStackTrace();
                Log.e("Log.d", "" + ex.getMessage());
                // Any exception becomes response 400, which onPostExecute reports as the generic
                // retry message.
                res = new ServerAPI.Result();
                res.response = 400;
            }

            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (pDialog == null) {
                // onDestroy ran while this was sent: there is no window left to show the result on
                return;
            }
            pDialog.hide();
            Log.i("Log.d", ""+result.response);
            // 200 means success, 401 means the username is taken, any other code gets the generic
            // message.
            if (result.response == 200) {
                showSuccessSignup();
            } else if(result.response == 401){
                showFailedSignup("Username already exist.");
            } else {
                showFailedSignup("Try again.");
            }
        }
    }

    /**
     * Returns the device id cached under "imei" in the private "SPCMOBILEPREF" preferences,
     * reading and caching it on the first call that has the phone permission.
     */
    public String getMobileImei(){
        TelephonyManager telephonyManager;

        SharedPreferences pref = getApplicationContext().getSharedPreferences("SPCMOBILEPREF", MODE_PRIVATE);
        // The literal string "null" is the marker for "no id cached yet".
        String currImei = pref.getString("imei", "null");
        try {
            // Once an id is cached, the permission check and telephony lookup are skipped.
            if("null".equals(currImei)){
                int permission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);

                // Without the permission this call only asks for it, along with location and
                // camera, under request code 101, and still returns "null"; a call after the grant
                // reads the id.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                            101
                    );
                } else {
                    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // Reads the id for slot 0.
                    currImei = telephonyManager.getDeviceId(0);
                    Log.d("Log.d", "Device Id: " + currImei);

                    // Caching here lets later calls, such as getStrFromObj's, skip the telephony
                    // service.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("imei", currImei);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any exception leaves the method returning whatever currImei held when it was thrown.
            e.printStackTrace();
        }
        return currImei;
    }

    /**
     * Only shows a dialog; the activity stays open with the form filled in.
     */
    public void showSuccessSignup() {

        new AlertDialog.Builder(ActivitySignup.this)
                .setTitle("Success Register")
                .setMessage("Wait for leader confirmation.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the given reason in an alert dialog; the form is left as it was for another try.
     */
    public void showFailedSignup(String message) {

        new AlertDialog.Builder(ActivitySignup.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Failed Register")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            // Dismissing keeps the dialog from outliving the activity window.
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Handles picks in the admin spinner: for level 3 the admin is the parent, for any other level
     * the asm list under it is fetched.
     */
    class AdminItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The parent is taken from the list by spinner position, which matches because the
            // adapter was built from the same list.
            if (userLevel == 3 && adminSpList != null) {
                strParentId = adminSpList.get(pos).id;
            } else {
                // Each pick starts a fresh asm fetch, which replaces the asm spinner's adapter.
                new asmRequest().execute(adminSpList.get(pos).id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Handles picks in the asm spinner: for level 4 the asm is the parent, otherwise the spv list
     * under it is fetched.
     */
    class AsmItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userLevel == 4) {
                strParentId = asmSpList.get(pos).id;
            } else {
                new spvRequest().execute(asmSpList.get(pos).id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Handles picks in the spv spinner: for level 5 the spv is the parent, otherwise the tl list
     * under it is fetched.
     */
    class SpvItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userLevel == 5) {
                strParentId = spvSpList.get(pos).id;
            } else {
                new tlRequest().execute(spvSpList.get(pos).id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Handles picks in the tl spinner, the end of the chain for any level above 5.
     */
    class TlItemListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            strParentId = tlSpList.get(pos).id;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Filled by the matching request task; each stays null until its first successful fetch and is
     * replaced, not appended to, by later ones.
     */
    ArrayList<UserForSpinner> adminSpList, asmSpList, spvSpList, tlSpList;

    /**
     * Turns a spo/parent response into id and name pairs by reading the array named
     * "<arrType>List"; an unknown arrType gives an empty list.
     */
    public ArrayList<UserForSpinner> UserJsonToArraylist(JSONObject jso, String arrType){
        ArrayList<UserForSpinner> users = new ArrayList<>();

        try {
            // Stays null for an unknown arrType, which skips the loop below.
            JSONArray jsonArray = null;
            if("admin".equals(arrType)){
                jsonArray = jso.getJSONArray("adminList");
            } else if ("asm".equals(arrType)){
                jsonArray = jso.getJSONArray("asmList");
            } else if ("spv".equals(arrType)){
                jsonArray = jso.getJSONArray("spvList");
            } else if ("tl".equals(arrType)){
                jsonArray = jso.getJSONArray("tlList");
            }

            if(jsonArray!=null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // Both keys are read as strings; an item missing either one throws and ends
                    // the loop.
                    users.add(new UserForSpinner(item.getString("id"), item.getString("name")));
                }
            }

        } catch (JSONException jex) {
            // Entries parsed before the error are kept: if the third item has no "name", two
            // entries come back; a missing array key gives an empty list.
            jex.printStackTrace();
        }

        return users;
    }

    /**
     * One picker entry: name is what the spinner shows, id is what is sent on as the parent or as
     * the next request's key.
     */
    class UserForSpinner {
        public String id;
        public String name;

        UserForSpinner(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // spinner positions map to user levels starting at 3
        userLevel = pos + 3;
        // The parent is picked again for this level; until then there is none.
        strParentId = null;
        // All four pickers are hidden so lists from the previous level don't stay on screen;
        // adminRequest shows the admin picker again once its list arrives.
        selectAdminLayout.setVisibility(LinearLayout.GONE);
        selectAsmLayout.setVisibility(LinearLayout.GONE);
        selectSpvLayout.setVisibility(LinearLayout.GONE);
        selectTlLayout.setVisibility(LinearLayout.GONE);
        // Every level pick, even of the same level again, restarts the chain from the admin list.
        new adminRequest().execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
