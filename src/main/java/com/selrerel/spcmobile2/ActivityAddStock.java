/*
 * Lets the user add stock to one catalogue product. The spinner lists the names held in
 * FragmentKatalog.katalogDetail, and submitting sends the typed amount for the product at the
 * chosen position. The click handler stores the amount and position in fields, shows the progress
 * bar and starts AddStockTask. That task reads those fields off the main thread and calls
 * Product.addStock with the dealer's id. On a 200 the new stock goes to FragmentStok's listener
 * and the activity closes; a 401 logs the user out, and any other outcome leaves the form open
 * with an error toast.
 */
package com.selrerel.spcmobile2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddStock extends AppCompatActivity
implements View.OnClickListener {

    EditText _stockEditText;
    Spinner _productSpinner;
    Button _submitStockButton;
    ProgressBar loading;
    private RelativeLayout _loadingRelativeLayout;
    private RelativeLayout _contentRelativeLayout;

    /**
     * selectedIndex and stokValueNew are captured on click, so the background task and the list
     * refresh both work on the product that was selected then.
     */
    int selectedIndex = 0;

    String stokValueNew = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stock);
        _productSpinner = (Spinner) findViewById(R.id.add_stok_spinner);
        _stockEditText = (EditText) findViewById(R.id.ETaddstok);
        _submitStockButton = (Button) findViewById(R.id.btnSubmit);
        loading = (ProgressBar) findViewById(R.id.loading);
        _submitStockButton.setOnClickListener(this);

        //create objek spinner dropdown
        List<String> categoriesList = new ArrayList<String>();
        // Names are added in list order, so spinner positions match katalogDetail indices one to
        // one; doInBackground relies on this when it fetches the product by selectedIndex.
        for(int i = 0; i < FragmentKatalog.katalogDetail.size(); i++){
            categoriesList.add(FragmentKatalog.katalogDetail.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoriesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _productSpinner.setAdapter(adapter);
    }

    public void reloadListView(int newStock){
        if (FragmentStok.fragmentActListener != null) {
            // This is only called after a 200 result, with the server's new stock. The refresh runs
            // only when a listener is registered.
            FragmentStok.fragmentActListener.refetch(selectedIndex, newStock, 200);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnSubmit){
            stokValueNew = _stockEditText.getText().toString();
            selectedIndex = _productSpinner.getSelectedItemPosition();
            loading.setVisibility(View.VISIBLE);
            new AddStockTask().execute();
        }
    }

    private class AddStockTask extends AsyncTask<Integer, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Integer... params) {
            ServerAPI.Result result;
            Product product = FragmentKatalog.katalogDetail.get(selectedIndex);
            Dealer dealer = new Dealer(ActivityAddStock.this);
            try {
                // An empty or non-numeric entry makes Integer.valueOf throw, so it ends in the
                // catch below and is reported as a 400, the same as a network failure.
                result = product.addStock(dealer.getId(), Integer.valueOf(stokValueNew));
            } catch (Exception e) {
                result = new ServerAPI.Result();
                result.response = 400;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            // On 200, result.result is cast to Integer and passed on as the new stock; the toast
            // uses the application context, which outlives this activity as it finishes just
            // after.
            if(result.response == 200) {
                loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Stok berhasil ditambahkan", Toast.LENGTH_LONG).show();

                // reload listview depon
                reloadListView((Integer) result.result);

                finish();

            } else if(result.response == 401) {
                // A 401 clears the session through SPO.logout and closes the screen without a
                // toast.
                SPO.logout(ActivityAddStock.this);
                finish();
            } else {
                // Other codes, including the 400 set in doInBackground, hide the progress bar and
                // keep the form so the user can retry.
                loading.setVisibility(View.GONE);
                Toast.makeText(ActivityAddStock.this, "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
        }
    }
}
