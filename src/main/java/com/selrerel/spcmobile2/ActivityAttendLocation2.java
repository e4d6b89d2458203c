/*
 * Checks that the user is near a dealer before opening the attendance camera. onCreate builds a
 * GoogleApiClient for the location API, onStart and onStop connect and disconnect it, and
 * onConnected reads the last known location. The distance to the dealer's stored coordinates
 * decides the outcome: within Attendance.MINIMUM_DISTANCE the camera screen starts, beyond it a
 * toast is shown, and either way this activity finishes.
 */
package com.selrerel.spcmobile2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selrerel.spcmobile2.model.singleton.Attendance;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.SPO;

public class ActivityAttendLocation2 extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient _googleApiClient;
    TextView _statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_location);
        Log.d("Log.d.loc.get", "location Get a");

        _statusTextView = (TextView) findViewById(R.id.status);
        _statusTextView.setText("Mengambil lokasi...");

        // buat objek GoogleApiclient
        if (_googleApiClient == null) {
            _googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop, so onConnected runs again each time
        // the screen returns to the foreground.
        _googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        _googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough; with neither, or when getLastLocation
        // returns null, nothing happens and the status text stays on its loading message.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            Location location = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
            if (location != null) {
                // direct ke attend camera dengan ngecekradius
                Intent intent = new Intent(this, ActivityAttendCamera.class);

                // cek radius
                Dealer dealer = new Dealer(this);
                // When SPO.isTL is true, the dealer is the one at FragmentProfile.dealerSelected
                // in dlrArray instead of the one built from this context.
                if(SPO.isTL(this)){
                    Log.w("Log.d", "tl: "+FragmentProfile.dealerSelected);
                    dealer = FragmentProfile.dlrArray.get(FragmentProfile.dealerSelected);
                }
                // distanceBetween writes the distance in metres into results[0]; a one-element
                // array is enough because only the distance is read, not the bearings.
                float[] results = new float[1];
                Location.distanceBetween(
                        location.getLatitude(),
                        location.getLongitude(),
                        dealer.getLatitude(),
                        dealer.getLongitude(),
                        results
                );
                float distance = results[0];
                if (distance > Attendance.MINIMUM_DISTANCE) {
                    Toast.makeText(this, "Anda terlalu jauh dari dealer.", Toast.LENGTH_SHORT).show();
                    finish(); // direct to previous activity
                } else {
                    startActivity(intent);
                    finish(); // direct to previous activity
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection only shows a toast; the activity stays open on its loading text.
        Toast.makeText(this, "Gagal mengambil lokasi", Toast.LENGTH_SHORT).show();
    }
}
