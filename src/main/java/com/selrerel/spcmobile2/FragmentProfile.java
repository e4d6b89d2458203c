/*
 * Fills the profile screen from the SPCMOBILEPREF shared preferences: name, IMEI, address, phone,
 * sales count, target and percent, the avatar through Picasso, and a dealer spinner. onCreateView
 * finds the views, then calls initAfterServerResp, which needs those fields set first. For TL
 * users the spinner lists dealers parsed from the JSON stored under "dealerList", and the same
 * dealers are copied into the static dlrArray in spinner order. Other users get one entry taken
 * from a Dealer built from the context. The spinner position is kept in the static dealerSelected.
 */
package com.selrerel.spcmobile2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.SPO;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentProfile extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Keys inside SPCMOBILEPREF that initAfterServerResp reads with getString.
     */
    final static private String MOBILE_IMEI = "mobile_imei";
    final static private String ALAMAT_PREF = "alamat_pref";
    final static private String NO_HP_PREF = "no_hp_pref";

    TextView name, email;
    ImageView imgProfile;
    Spinner dealerList;

    TextView alamatLbl;
    TextView alamatTxt;

    TextView nohpLbl;
    TextView nohpTxt;

    TextView imeiLbl;
    TextView imeiTxt;

    TextView salesCount;
    TextView salesTarget;
    TextView salesProgress;

    /**
     * Static, so both fields are shared by every instance. dealerSelected is the spinner position;
     * for TL users it indexes dlrArray, which initAfterServerResp refills with the spinner's dealers.
     */
    public static List<Dealer> dlrArray = new ArrayList<Dealer>();
    public static int dealerSelected = 0;

    boolean called = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_profil, container, false);
        findViewFromLayout(viewLayout);
        // findViewFromLayout must run first, since initAfterServerResp writes straight into the
        // view fields.
        initAfterServerResp(getContext());
        return viewLayout;
    }

    /**
     * Public, so it can run again on an existing view to refresh every field from the preferences.
     * Any exception is caught at the end, leaving the views set before the failing step filled and
     * the rest unchanged.
     */
    public void initAfterServerResp(Context context){
        called = true;
        try {
            SharedPreferences sharedPref = null;
            sharedPref = context.getSharedPreferences(
                    "SPCMOBILEPREF", Context.MODE_PRIVATE);
            // A missing key shows the literal text "null", since that is the default passed to
            // getString.
            name.setText(sharedPref.getString("fullname", "null"));
            imeiTxt.setText(sharedPref.getString(MOBILE_IMEI, "null"));
            alamatTxt.setText(sharedPref.getString(ALAMAT_PREF, "null"));
            nohpTxt.setText(sharedPref.getString(NO_HP_PREF, "null"));

            // Missing sales keys read as 0, giving "0", "0" and "0 %".
            int cntMoney = sharedPref.getInt("countMoney", 0);
            int trgtMoney = sharedPref.getInt("targetMoney", 0);

            salesCount.setText(""+cntMoney);
            salesTarget.setText(""+trgtMoney);
            // Integer percent, truncated: 250 of 1000 gives "25 %", 1 of 3 gives "33 %". A target
            // of 0 shows "0 %". cntMoney * 100 is long arithmetic, as it passes the int range
            // above 21474836.
            int salesP = 0;
            if (trgtMoney > 0){
                salesP = (int) ((cntMoney * 100L)/trgtMoney);
            }
            salesProgress.setText(salesP + " %");

            // The same "null" default marks a missing avatar; only a stored URL other than that
            // text is loaded.
            String pictURL = sharedPref.getString("avatarUrl", "null");

            if (!"null".equals(pictURL)) {
                // Picasso loads and resizes the image to 75 by 75 asynchronously into imgProfile,
                // using getContext() rather than the context parameter.
                Picasso.with(getContext())
                        .load(pictURL)
                        .resize(75, 75)
                        .into(imgProfile);
            }

            // Built on every call, but its name is used only in the non-TL branch.
            Dealer dd = new Dealer(getContext());
            List<String> spinnerArray =  new ArrayList<String>();
			/* Harus dari shared pref */
            if (SPO.isTL(getContext())) {
                dlrArray.clear();
                // Each entry needs all five keys with the right types. Bad JSON or a missing key
                // throws, the catch below logs it, dlrArray keeps any dealers added so far and the
                // spinner gets no new adapter.
                JSONArray dprefJson = new JSONArray(sharedPref.getString("dealerList", ""));
                for (int i = 0; i < dprefJson.length(); i++) {
                    JSONObject dpref = dprefJson.getJSONObject(i);
                    // Constructor order is id, name, attend token, latitude, longitude.
                    Dealer dlr = new Dealer(dpref.getInt("dealerId"),
                            dpref.getString("dealerName"),
                            dpref.getString("dealerAttendToken"),
                            dpref.getDouble("dealerLatitude"),
                            dpref.getDouble("dealerLongitude"));
                    // Name and dealer are added in the same step, so spinner position i matches
                    // dlrArray index i.
                    spinnerArray.add(dlr.getName());
                    dlrArray.add(dlr);
                }
            }
            else
                spinnerArray.add(dd.getName());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dealerList.setAdapter(adapter);
            dealerList.setOnItemSelectedListener(this);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.i("Log.v","profile init after server response exception");
            Log.e("Log.v","" + ex.getMessage());
        }
    }


    /**
     * Sets every view field used by initAfterServerResp; the lbl fields and email are only looked
     * up here.
     */
    private void findViewFromLayout(View viewLayout) {
        imgProfile = (ImageView) viewLayout.findViewById(R.id.img_profile);
        name = (TextView) viewLayout.findViewById(R.id.name);
        email = (TextView) viewLayout.findViewById(R.id.email);
        alamatLbl = (TextView) viewLayout.findViewById(R.id.prof_alamat_lbl);
        alamatTxt = (TextView) viewLayout.findViewById(R.id.prof_alamat_txt);
        nohpLbl = (TextView) viewLayout.findViewById(R.id.prof_nohp_lbl);
        nohpTxt = (TextView) viewLayout.findViewById(R.id.prof_nohp_txt);
        imeiLbl = (TextView) viewLayout.findViewById(R.id.prof_imei_lbl);
        imeiTxt = (TextView) viewLayout.findViewById(R.id.prof_imei_txt);
        salesCount = (TextView) viewLayout.findViewById(R.id.sales_count);
        salesTarget = (TextView) viewLayout.findViewById(R.id.sales_target);
        salesProgress = (TextView) viewLayout.findViewById(R.id.sales_progress);
        dealerList = (Spinner) viewLayout.findViewById(R.id.prof_dealer);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Non-TL users have a single entry, so dealerSelected is then 0; for TL users it is the
        // index into dlrArray.
        dealerSelected = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Log.d.e", "" + e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
