/*
 * Keeps the signed-in sales user's session and profile in the private SharedPreferences file
 * "SPCMOBILEPREF" and wraps the server calls that fill or use it. login stores the token and the
 * isTL flag, fetchProfile then stores the profile fields and dealer list under that token, and the
 * getters read them back with defaults ("", 0 or false) when a key is absent. changePassword,
 * uploadAvatar and Sale.submit all send the stored token, so they depend on login having run
 * first. logout clears the whole file and returns to ActivityLogin. addSales builds a Sale and
 * sends it, keeping it locally when sending throws.
 */
package com.selrerel.spcmobile2.model.singleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selrerel.spcmobile2.ActivityLogin;
import com.selrerel.spcmobile2.FragmentKatalog;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.helper.ServerAPI.PostFile;
import com.selrerel.spcmobile2.helper.ServerAPI.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPO {

    /**
     * Keys inside SPCMOBILEPREF; some entries (id, version, countMoney, targetMoney, the bank
     * fields, problem) are written with inline literals instead, and logout's clear removes those
     * too.
     */
    private static final String FULLNAME_PREF = "fullname";
    private static final String AVATAR_URL_PREF = "avatarUrl";
    private static final String ALAMAT_PREF = "alamat_pref";
    private static final String NO_HP_PREF = "no_hp_pref";
    private static final String COUNT_SALES_PREF = "countSales";
    private static final String TARGET_PREF = "target";
    private static final String IS_LOGGED_IN_PREF = "isLoggedIn";
    private static final String EMAIL_PREF = "email_pref";
    private static final String TOKEN_PREF = "loginToken";
    private static final String IS_TL_PREF = "isTL";
    private static final String DEALER_LIST_PREF = "dealerList";
    private static final String MOBILE_IMEI = "mobile_imei";
    private static final String LOGIN_FAILED_STRING = "Login Failed";

    /**
     * Endpoint paths handed to ServerAPI; the token goes along as a request parameter rather than
     * in a header.
     */
    private static final String LOGIN_API_NODES = "spo/login";
    private static final String PROFILE_API_NODES = "spo/profile";
    private static final String UPLOAD_AVATAR_API_NODES = "spo/upload-avatar";
    private static final String CHANGE_PASSWORD_API_NODES = "spo/change-password";

    /**
     * The avatar is scaled to exactly 300 by 300, so a non-square photo is stretched, not cropped.
     */
    private static final int AVATAR_MAX_HEIGHT = 300;
    private static final int AVATAR_MAX_WIDTH = 300;



    /**
     * Same as the five-argument form, with a Dealer built from the context alone.
     */
    public static Result addSales(Context context, String imei, Product product, int price) {
        Dealer dealer = new Dealer(context);
        return addSales(context, imei, product, price, dealer);
    }

    /**
     * The sale starts as STATUS_PENDING, stamped with the current time; submit sets STATUS_SENT on
     * a 200 reply and on other replies stores the row itself when the dealer id is above 0.
     */
    public static Result addSales(Context context, String imei, Product product, int price, Dealer dealer) {

        Sale sales = new Sale(context);
        sales.imei = imei;
        sales.dealer = dealer;
        sales.product = product;
        sales.dateTime = new DateTime();
        sales.price = price;
        sales.status = Sale.STATUS_PENDING;
        Result result;

        try {

            result = sales.submit();

        } catch (Exception e) {

            // If submit throws (network or JSON failure), the sale is stored as pending whatever
            // its dealer id, and a Result with response 400 is made up so callers see one failure
            // path.
            e.printStackTrace();
            sales.save();
            result = new Result();
            result.response = 400;

        }

        return result;

    }





    /**
     * Sends the stored token with both passwords; an empty token is sent as is when nobody is
     * signed in.
     */
    public static Result changePassword(Context context, String oldPass, String newPass) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken(context));
        params.put("oldPassword", oldPass);
        params.put("newPassword", newPass);

        return ServerAPI.post(CHANGE_PASSWORD_API_NODES, params);
    }

    /**
     * True only after a login reply with no problem has set the flag; logout clears it back to the
     * default false.
     */
    public static boolean checkLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_LOGGED_IN_PREF, false);
    }

    public static String getAvatarUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        return sharedPreferences.getString(AVATAR_URL_PREF, "");
    }

    public static int getCountSales(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);

        return sharedPreferences.getInt(COUNT_SALES_PREF, 0);
    }

    public static String getFullName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        return sharedPreferences.getString(FULLNAME_PREF, "");
    }

    /**
     * JPEG at quality 100 keeps full quality; the size is held down only by the 300 by 300 scaling
     * done beforehand.
     */
    private static byte[] getImageBytes(Bitmap bitmap) {
        // BYTES COMPRESS
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public static int getTarget(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);

        return sharedPreferences.getInt(TARGET_PREF, 0);
    }


    /**
     * Written by fetchProfile; "" until a profile has been fetched.
     */
    public static String getID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);

        return sharedPreferences.getString("id", "");
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        return sharedPreferences.getString(TOKEN_PREF, "");
    }

    public static boolean isTL(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_TL_PREF, false);
    }

    /**
     * Logs only the parameter names, not their values, and stores nothing in preferences; the
     * Result is returned whatever the status.
     */
    public static Result signup(Context context, HashMap<String, String> params_) throws Exception {
        Log.e("Log.d.params", params_.keySet().toString());
        Result result = ServerAPI.post(CHANGE_PASSWORD_API_NODES, params_);

        if (200 == result.response) {
            Log.v("Log.d", "success sign up");
        } else {
            Log.v("Log.d", "" + result.response);
            Log.v("Log.d", "" + result.body);
        }
        return result;
    }

    /**
     * Returns the raw Result; the caller checks response and, for a problem reply, result.result.
     */
    public static Result login(Context context, String username, String password, String imei) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("imei", imei);

        Log.e("Log.d.params", params.keySet().toString());
        Result result = ServerAPI.post(LOGIN_API_NODES, params);
        Log.e("Log.d.problem", result.response + "");

        SharedPreferences.Editor editor = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE).edit();

        // A non-200 reply leaves preferences untouched, so a prior session's values stay as they
        // were.
        if (200 == result.response) {
            JSONObject response = new JSONObject(result.body);
            // The login counts as good only when the problem field reads as the text "null"; any
            // other text is a refusal.
            if (response.getString("problem").equals("null")) {
                String loginToken = response.getString("token");
                boolean isTL = response.getBoolean("isTL");
                editor.putString(TOKEN_PREF, loginToken);
                editor.putBoolean(IS_TL_PREF, isTL);
                editor.putBoolean(IS_LOGGED_IN_PREF, true);
                editor.apply();
            } else {
                // A refused login keeps IS_LOGGED_IN unchanged and hands the message back through
                // result.result, also storing it under "problem".
                result.result = response.getString("problem");
                editor.putString("problem", (String) result.result);
                editor.apply();
            }
        }

        return result;
    }


    public static void logout(Activity context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE).edit();
        // clear removes every key in the file, token, profile and dealer list included, so all
        // getters fall back to their defaults. The cached catalog holds this user's dealer's stock,
        // so it goes too and the next user's screens fetch their own.
        editor.clear();
        editor.apply();
        FragmentKatalog.katalogDetail = null;

        Intent i = new Intent(context, ActivityLogin.class);
        // FORWARD_RESULT passes any pending activity result on to the login screen.
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The signed-in screens behind go with the session, so Back cannot return to them.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static ArrayList<Dealer> getDealerList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        ArrayList<Dealer> dealerList = null;

        try {
            // fetchProfile stores the list as JSON text. Returns null when there is none or it cannot
            // be read, so callers must handle null.
            JSONArray dealerListJSON = new JSONArray(sharedPreferences.getString(DEALER_LIST_PREF, ""));
            ArrayList<Dealer> dealers = new ArrayList<>();
            for (int i = 0; i < dealerListJSON.length(); i++) {
                JSONObject tempJson = dealerListJSON.getJSONObject(i);
                // A single entry missing any of these five fields throws, so the whole list comes
                // back null, not partly filled.
                dealers.add(new Dealer(tempJson.getInt("dealerId"), tempJson.getString("dealerName"), tempJson.getString("dealerAttendToken"), tempJson.getDouble("dealerLatitude"), tempJson.getDouble("dealerLongitude")));
            }
            dealerList = dealers;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dealerList;
    }

    /**
     * Needs a token from login. Every field below is required: a missing one throws a
     * JSONException out of this method.
     */
    public static Result fetchProfile(Context context) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(context));

        Result result = ServerAPI.get(PROFILE_API_NODES, params);
        JSONArray dealerListJSON;
        SharedPreferences.Editor editor = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE).edit();

        if (200 == result.response) {
            Log.d("Log.d", "fetch profile success");
            Log.w("Log.d", "" + result.body);
            JSONObject response = new JSONObject(result.body);

            // All fields are read before any is put, so a reply missing one of them stores none of
            // the profile.
            String avatarUrl = response.getString("avatarUrl");
            String id = response.getString("id");
            String fullname = response.getString("fullname");
            String mobileImei = response.getString("mobile_imei");
            String alamat = response.getString("Alamat");
            String noHP = response.getString("No_HP");
            String version = response.getString("version");
            int countSales = response.getInt("countSales");
            int countMoney = response.getInt("countMoney");
            int targetMoney = response.getInt("targetMoney");
            int target = response.getInt("target");
            String bankname = response.getString("bankname");
            String accno = response.getString("accno");
            String accname = response.getString("accname");

            editor.putString(AVATAR_URL_PREF, avatarUrl);
            editor.putString("id", id);
            editor.putString("version", version);
            editor.putString(FULLNAME_PREF, fullname);
            editor.putString(MOBILE_IMEI, mobileImei);
            editor.putString(ALAMAT_PREF, alamat);
            editor.putString(NO_HP_PREF, noHP);
            editor.putInt(COUNT_SALES_PREF, countSales);
            editor.putInt(TARGET_PREF, target);
            editor.putInt("countMoney", countMoney);
            editor.putInt("targetMoney", targetMoney);
            editor.apply();

            // The bank fields go in a second apply; a reply that fails later, at dealerList, still
            // leaves both groups saved.
            editor.putString("bankname", bankname);
            editor.putString("accno", accno);
            editor.putString("accname", accname);
            editor.apply();

            // Stored as JSON text for getDealerList to parse; a missing dealerList throws after
            // the profile fields are already saved.
            dealerListJSON = response.getJSONArray("dealerList");
            editor.putString(DEALER_LIST_PREF, dealerListJSON.toString());
            editor.apply();

            // SIMPAN KE DATABASE
            ArrayList<Dealer> dealers = new ArrayList<>();
            for (int i = 0; i < dealerListJSON.length(); i++) {
                JSONObject tempJson = dealerListJSON.getJSONObject(i);
                Dealer dealer = new Dealer(tempJson.getInt("dealerId"), tempJson.getString("dealerName"), tempJson.getString("dealerAttendToken"), tempJson.getDouble("dealerLatitude"), tempJson.getDouble("dealerLongitude"));
                dealers.add(dealer);
                // Only the first dealer in the list has its detail saved locally, with the context
                // set first as saveDetail needs.
                if (i == 0) {
                    Log.w("Log.w", "save detail # " + dealer.getId());
                    dealer.setThisContext(context);
                    dealer.saveDetail();
                }

            }
        }

        return result;
    }

    /**
     * Gives a timestamp-named JPEG path under the public Pictures/SPCMobile2 folder for a camera
     * capture; returns null, after a toast, only when the folder is absent and cannot be made.
     */
    public static Uri getAvatarCameraFileUri(Context context) {
        // CREATE DIRECTORY
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES),
                "SPCMobile2");

        Uri result = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(context, "SD Card tidak tersedia", Toast.LENGTH_LONG).show();
            } else {
                // The name has one-second resolution, so two calls in the same second give the
                // same path.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                result = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg"));
            }
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            result = Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg"));
        }


        return result;
    }

    public static Result uploadAvatar(Context context, Uri fileUri, boolean isCamera_) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken(context));

        // Decodes the full image first, then scales it; any read or decode failure propagates to
        // the caller.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, AVATAR_MAX_WIDTH, AVATAR_MAX_HEIGHT, true);

        ArrayList<PostFile> postFiles = new ArrayList<PostFile>();
        PostFile file = new PostFile();
        file.name = "User[avatarFile]";
        file.fileName = "avatar.jpg";
        file.fileBytes = getImageBytes(resizedBitmap);
        postFiles.add(file);


        Result result = ServerAPI.post(UPLOAD_AVATAR_API_NODES, params, postFiles);

        // The camera file is deleted only after a 200 reply; a failed upload keeps it so the same
        // Uri can be sent again.
        if (200 == result.response) {
            if (isCamera_) {
                File fileExists = new File(fileUri.getPath());
                fileExists.delete();
            }
        }
        return result;
    }

}
