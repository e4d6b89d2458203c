/*
 * Submits an attendance photo to the server and keeps, in the SPCMOBILEPREF SharedPreferences
 * file, the attendance type the server recorded last. Each submit overload scales the bitmap,
 * encodes it as JPEG and posts it with the user's token; one overload also sends the dealer id. On
 * HTTP 200 the server's "type" is saved through setAttendType and copied into the result.
 * getAttendType later reads that saved value to tell the caller which type comes next.
 */
package com.selrerel.spcmobile2.model.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.selrerel.spcmobile2.helper.ServerAPI;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Attendance {

    private static final String ATTEND_API_NODES = "spo/attend";

    private static final String ATTEND_TYPE_PREF = "attendType";

    public static final float MINIMUM_DISTANCE = 500f;

    private static final int PICTURE_MAX_HEIGHT = 300;
    private static final int PICTURE_MAX_WIDTH = 300;

    public static final int TYPE_CHECK_IN = 0;
    public static final int TYPE_CHECK_OUT = 1;

    /**
     * To determine status
     * @param context Context
     * @return attendance type
     */
    public static int getAttendType(Context context){
        SharedPreferences preferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        int status = preferences.getInt(ATTEND_TYPE_PREF, TYPE_CHECK_OUT); // 1: dalam kondisi sudah check out
        // A stored 0 (checked in) gives TYPE_CHECK_OUT; a stored 1, no stored value (the default
        // is 1), or any other number such as 5 gives TYPE_CHECK_IN.
        return status != TYPE_CHECK_IN ? TYPE_CHECK_IN : TYPE_CHECK_OUT; // selain 0, berikutnya check in
    }

    private static byte[] getImageBytes(Bitmap pic){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; the file size is bounded by the 300 by 300 scaling
        // done before this call.
        pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    private static void setAttendType(Context context, int type){
        SharedPreferences preferences = context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();

        prefEditor.putInt(ATTEND_TYPE_PREF, type);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getAttendType sees the new type immediately.
        prefEditor.apply();
    }

    public static ServerAPI.Result submit(Context context, Bitmap attachment) throws Exception {
        // Prepare post params
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(context));

        // Scales to exactly 300 by 300 whatever the source aspect ratio, so a non-square photo is
        // stretched; the last argument turns on filtering.
        Bitmap attendBmp = Bitmap.createScaledBitmap(attachment, PICTURE_MAX_WIDTH, PICTURE_MAX_HEIGHT, true);

        ArrayList<ServerAPI.PostFile> files = new ArrayList<>();
        ServerAPI.PostFile attendPic = new ServerAPI.PostFile();
        attendPic.name = "Attendance[attendFile]";
        attendPic.fileName = "attendImage.jpg";
        attendPic.fileBytes = getImageBytes(attendBmp);

        files.add(attendPic);

        ServerAPI.Result res = ServerAPI.post(ATTEND_API_NODES, params, files);

        // On any other status the result comes back untouched and the stored type stays as it was;
        // a 200 body without an integer "type" makes JSONObject throw.
        if(res.response == 200){
            int type = new JSONObject(res.body).getInt("type");
            setAttendType(context, type);

            res.result = type;
        }

        return res;
    }

    public static ServerAPI.Result submit(Context context, Bitmap attachment, Dealer dealer) throws Exception {
        // Prepare post params
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(context));
        params.put("dealerId", String.valueOf(dealer.getId()));

        Bitmap attendBmp = Bitmap.createScaledBitmap(attachment, PICTURE_MAX_WIDTH, PICTURE_MAX_HEIGHT, true);

        ArrayList<ServerAPI.PostFile> files = new ArrayList<>();
        ServerAPI.PostFile attendPic = new ServerAPI.PostFile();
        attendPic.name = "Attendance[attendFile]";
        attendPic.fileName = "attendImage.jpg";
        attendPic.fileBytes = getImageBytes(attendBmp);

        files.add(attendPic);

        ServerAPI.Result res = ServerAPI.post(ATTEND_API_NODES, params, files);

        if(res.response == 200){
            int type = new JSONObject(res.body).getInt("type");
            setAttendType(context, type);

            res.result = type;
        }

        return res;
    }
}
