package com.selrerel.spcmobile2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ChpassSuccessListener;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.SPO;
import com.selrerel.spcmobile2.service.CheckNotificationReceiver;
import com.selrerel.spcmobile2.service.CheckNotificationService;
import com.selrerel.spcmobile2.service.SubmitSalesReceiver;
import com.selrerel.spcmobile2.service.SubmitSalesService;

/**
 * Home screen after sign in. The options menu switches the fragment shown in R.id.frame or opens
 * the other screens; CURRENT_TAG names the screen now shown, and the fragments' tasks read it.
 */
public class MainActivity extends AppCompatActivity implements ChpassSuccessListener {

    private static final String TAG_PROFILE = "profile";
    private static final String TAG_CATALOG = "catalog";
    private static final String TAG_STOCK = "stok";
    private static final String TAG_HISTORY = "history";
    private static final String TAG_NOTIF = "notif";
    private static final String TAG_CHPASS = "chpass";
    private static final String TAG_SALES = "sales";

    public static String CURRENT_TAG = TAG_PROFILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        showFragment(new FragmentProfile(), TAG_PROFILE);
        scheduleAlarms();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from ActivitySales, the fragment on screen is current again.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (shown != null) {
            CURRENT_TAG = shown.getTag();
        }
        // On every return too, so a profile edited on another screen is stored and shown.
        new FetchProfileTask().execute();
    }

    private void showFragment(Fragment fragment, String tag) {
        CURRENT_TAG = tag;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, fragment, tag)
                .commit();
    }

    private void scheduleAlarms() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent submitSales = PendingIntent.getBroadcast(this, SubmitSalesReceiver.REQUEST_CODE,
                new Intent(this, SubmitSalesReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent checkNotification = PendingIntent.getBroadcast(this, CheckNotificationReceiver.REQUEST_CODE,
                new Intent(this, CheckNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                SubmitSalesService.SUBMIT_INTERVAL_SECOND * 1000L, submitSales);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                CheckNotificationService.CHECK_INTERVAL_SECOND * 1000L, checkNotification);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_profile) {
            showFragment(new FragmentProfile(), TAG_PROFILE);
        } else if (id == R.id.action_catalog) {
            showFragment(new FragmentKatalog(), TAG_CATALOG);
        } else if (id == R.id.action_stock) {
            showFragment(new FragmentStok(), TAG_STOCK);
        } else if (id == R.id.action_history) {
            showFragment(new FragmentHistory(), TAG_HISTORY);
        } else if (id == R.id.action_notif) {
            showFragment(new FragmentNotif(), TAG_NOTIF);
        } else if (id == R.id.action_chpass) {
            FragmentChpass fragmentChpass = new FragmentChpass();
            fragmentChpass.setChpassListener(this);
            showFragment(fragmentChpass, TAG_CHPASS);
        } else if (id == R.id.action_sales) {
            CURRENT_TAG = TAG_SALES;
            startActivity(new Intent(this, ActivitySales.class));
        } else if (id == R.id.action_edit_profile) {
            startActivity(new Intent(this, ActivityEditProfile.class));
        } else if (id == R.id.action_attend) {
            startActivity(new Intent(this, ActivityAttendLocation2.class));
        } else if (id == R.id.action_scanner) {
            startActivity(new Intent(this, ActivityHomeScanner.class));
        } else if (id == R.id.action_refresh) {
            Fragment shown = getSupportFragmentManager().findFragmentByTag(CURRENT_TAG);
            if (shown instanceof FragmentHistory) {
                ((FragmentHistory) shown).filterCallback("action_refresh");
            } else if (shown instanceof FragmentKatalog) {
                ((FragmentKatalog) shown).updateKatalogData();
            }
        } else if (id == R.id.action_logout) {
            SPO.logout(this);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The password was changed: back to the profile.
     */
    @Override
    public void onSuccess() {
        showFragment(new FragmentProfile(), TAG_PROFILE);
    }

    private class FetchProfileTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result res;
            try {
                res = SPO.fetchProfile(MainActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("Log.d.profile", "" + ex.getMessage());
                res = new ServerAPI.Result();
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                Fragment shown = getSupportFragmentManager().findFragmentByTag(TAG_PROFILE);
                if (shown instanceof FragmentProfile) {
                    ((FragmentProfile) shown).initAfterServerResp(MainActivity.this);
                }
            } else if (result.response == 401) {
                SPO.logout(MainActivity.this);
                finish();
            } else {
                Toast.makeText(MainActivity.this, "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
        }
    }
}
