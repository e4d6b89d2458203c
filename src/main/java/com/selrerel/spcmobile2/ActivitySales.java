/*
 * Records a sale of one device: the IMEI is scanned or typed, the server is asked for its product
 * type, and that type is matched against catalog product names to pick the product. The catalog is
 * the static FragmentKatalog.katalogDetail list, fetched here when it is absent or empty. Spinner
 * positions follow that list's order. Background tasks read the IMEI, price and chosen product id
 * from activity fields, so those are set before each task starts. Submitting checks the IMEI's
 * check digit, then posts the sale, with a dealer added for TL users.
 */
package com.selrerel.spcmobile2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Products;
import com.selrerel.spcmobile2.model.collection.Sales;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivitySales extends Activity implements View.OnClickListener {

    ProgressBar salesLoading;
    EditText  ETimei, ETharga;
    ProgressBar SPprodukLoading;
    LinearLayout mainLayout;
    Spinner SPproduk;
    TextView TVproduk;
    Button btnSubmit;
    private String StrImei, StrHarga;
    boolean prodKnown = false;
    /**
     * -1 means no catalog product matched the last IMEI lookup; AddSalesTask refuses to send a
     * sale in that state.
     */
    int ProdIDselected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_sales);

        // Runs first because the dialog and the catalog load both use the views it looks up.
        getObjFromLayout();
        showSelectDialog();
        callServerTask();
    }

    private void getObjFromLayout() {

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        SPproduk = (Spinner) findViewById(R.id.SPproduk);
        SPproduk.setEnabled(false);
        SPproduk.setClickable(false);

        TVproduk = (TextView) findViewById(R.id.TVproduk);
        ETimei = (EditText) findViewById(R.id.ETimei);
        ETimei.addTextChangedListener(new ProdNameTextWatcher());
        ETharga = (EditText) findViewById(R.id.ETharga);
        salesLoading = (ProgressBar) findViewById(R.id.sales_loading);
        SPprodukLoading= (ProgressBar) findViewById(R.id.SPprodukLoading);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    private void showSelectDialog() {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Pilih metode input IMEI");
        final AlertDialog ad = dialog.create();
        dialog.setPositiveButton("BARCODE SCAN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ad.dismiss();
                IntentIntegrator integrator = new IntentIntegrator(ActivitySales.this);
                // The scan result comes back through onActivityResult.
                integrator.setCaptureActivity(ActivitySalesDetail.class).initiateScan();

            }
        });

        dialog.setNegativeButton("INPUT MANUAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ad.dismiss();
            }
        });

        dialog.show();

    }

    private void callServerTask() {

        salesLoading.setVisibility(View.VISIBLE);
        // A cached, non-empty catalog fills the spinner at once; null or empty starts a fetch,
        // which sets the flag back to false once it runs.
        if (FragmentKatalog.katalogDetail!=null){
            if (FragmentKatalog.katalogDetail.size()>0){
                this.showSpinner();
            }else {
                FragmentStok.isReqFetchProd = true;
                new FetchProductsTask().execute();
                Log.w("Log.w","call fetch prod from sales !");
            }
        }else {
            FragmentStok.isReqFetchProd = true;
            new FetchProductsTask().execute();
            salesLoading.setVisibility(View.VISIBLE);
            Log.w("Log.w","call fetch prod from sales !");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super; null contents mean the user backed out of the scan.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_LONG).show();
            } else {
                String scanContent = scanResult.getContents();
                showResultDialogue(scanContent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void showResultDialogue(String scanContent) {

        // setText runs ProdNameTextWatcher before the lookup below starts.
        ETimei.setText(""+scanContent);
        new FetchImeiTask().execute();
    }

    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.btnSubmit) {

            StrImei = ETimei.getText().toString();
            StrHarga = ETharga.getText().toString();

            // For example "125": 1 stays 1, the 2 in an even position doubles to 4, and the sum 5
            // plus the last digit 5 is 10, so it passes. A doubled 7 gives 14 and adds 1+4=5.
            if (this.checkImei(StrImei)){
                new AddSalesTask().execute();
            }else{
                Toast.makeText(this, "Imei Invalid", Toast.LENGTH_LONG).show();
            }


        }
    }

    // Luhn checksum over the IMEI digits
    public boolean checkImei(String imei){
        boolean isValid = false;
        int n, sum_n = 0,cek_sum;
        int digit = imei.length();
        // An empty field is refused before substring can index past its end.
        if (digit == 0){
            return false;
        }
        for (int i=0;i<digit-1;i++){
            n = Integer.valueOf(imei.substring(i,i+1));
            // Positions 2, 4, 6 and so on, counted from 1, are doubled; for a 15-digit IMEI these
            // are indexes 1 to 13, and the last digit is the check digit.
            if (((i+1) % 2) == 0){
                n = 2 * n;
            }
            sum_n = sum_n + (n/10 + (n % 10));
        }
        Log.d("Log.d","sum_imei: "+sum_n);
        Log.d("Log.d","cek_sum: "+imei.substring(digit-1,digit));
        cek_sum = Integer.valueOf(imei.substring(digit-1,digit));
        if ((cek_sum + sum_n) % 10 == 0){
            isValid = true;
        }


        return isValid;
    }

    class ProdNameTextWatcher implements TextWatcher {
        private String current = "";
        boolean mEditing = false;

        public ProdNameTextWatcher() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            // mEditing keeps a text change made while this method runs from entering it again.
            if (!mEditing) {
                mEditing = true;
                // a changed IMEI drops the product found for the one before
                ProdIDselected = -1;

                // Each edit that leaves 15 or more characters starts a new lookup, so typing a
                // sixteenth character starts a second one.
                if (s.length()>=15) {
                    StrImei = s.toString();
                    // check dari server
                    SPprodukLoading.setVisibility(View.VISIBLE);
                    new FetchImeiTask().execute();
                }

                mEditing = false;
            }
        }
    }

    class CurrencyTextWatcher implements TextWatcher {
        private String current = "";
        boolean mEditing = false;

        public CurrencyTextWatcher() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            if (!mEditing) {
                mEditing = true;

                if (!s.toString().equals(current)) {
                    ETharga.removeTextChangedListener(this);

                    String replaceable = String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
                    String cleanString = s.toString().replaceAll(replaceable, "");

                    double parsed;
                    try {
                        parsed = Double.parseDouble(cleanString);
                    } catch (NumberFormatException e) {
                        parsed = 0.00;
                    }

                    String formated = NumberFormat.getCurrencyInstance().format((parsed / 100));

                    current = formated;
                    ETharga.setText(formated);
                    ETharga.setSelection(formated.length());

                    ETharga.addTextChangedListener(this);
                }

                mEditing = false;
            }
        }
    }

    private class FetchProductsTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        FetchProductsTask() {
        }

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            // Cleared at the start of the fetch, whether or not the fetch succeeds.
            FragmentStok.isReqFetchProd = false;
            ServerAPI.Result res;
            try {
                res = Products.fetchProducts(ActivitySales.this);
            } catch (final Exception ex) {
                ex.printStackTrace();
                Log.d("Log.w", "" + ex.getMessage());
                // Any exception becomes a result with response 400, so onPostExecute shows the
                // connection error.
                res = new ServerAPI.Result();
                res.response = 400;
            }
            return res;
        }


        @Override
        protected void onPostExecute(ServerAPI.Result r) {

            // Results are used only while the current tab is "sales".
            if (MainActivity.CURRENT_TAG.equals("sales")) {
                salesLoading.setVisibility(View.GONE);
                Log.d("Log.w",""+ r.response);
                if (r.response == 200) {
                    // Cached in the static list so a later visit skips the fetch and FetchImeiTask
                    // can match against it.
                    FragmentKatalog.katalogDetail = (ArrayList<Product>) r.result;

                    showSpinner();
                } else if (r.response == 401) {
                    // A 401 logs the user out and closes the form.
                    SPO.logout(ActivitySales.this);
                    finish();
                } else {
                    Toast.makeText(ActivitySales.this, "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
                }
            }


        }

    }

    /**
     * Names are added in catalog order, so spinner position x is catalog index x, which
     * FetchImeiTask relies on when it calls setSelection(x).
     */
    public void showSpinner(){
        salesLoading.setVisibility(View.GONE);
        List<String> spinnerArray =  new ArrayList<String>();
        for (int x=0;x<FragmentKatalog.katalogDetail.size();x++){
            spinnerArray.add(FragmentKatalog.katalogDetail.get(x).getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SPproduk.setAdapter(adapter);
    }

    private class AddSalesTask extends AsyncTask<String, Void, Integer> {
        AddSalesTask(){
        }

        @Override
        protected Integer doInBackground(String... p) {

            Integer res;
            int price;
            try {
                // The field must hold plain digits: "1500000" parses, while "1.500.000" or an
                // empty field returns 400.
                price = Integer.parseInt(StrHarga);
            } catch (NumberFormatException ex) {
                // an empty or non-numeric price fails the sale; the form stays open to correct it
                return 400;
            }
            Product selectedProd = null;
            if (ProdIDselected != -1) {
                selectedProd = new Product(ActivitySales.this, ProdIDselected);
                try {
                    // A failed detail fetch is only printed; the sale is still sent with the
                    // product as built from its id.
                    selectedProd.fetchDetail();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // no catalog product matched the IMEI's type, so there is no product to sell
                return 400;
            }

            if (SPO.isTL(ActivitySales.this)) {
                // TL users sell for the dealer chosen in FragmentProfile, looked up in the static
                // dealer list by the selected index.
                Dealer selectedDealer = FragmentProfile.dlrArray.get(FragmentProfile.dealerSelected);
                res = SPO.addSales(ActivitySales.this, StrImei, selectedProd, price, selectedDealer).response;
            } else {
                res = SPO.addSales(ActivitySales.this, StrImei, selectedProd, price).response;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer r) {

            // 404 means no dealer, 200 closes the form, and 400 or any other code shows the same
            // failure text while the form stays open.
            if (r == 404) {
                Toast.makeText(ActivitySales.this, "Anda belum memiliki dealer", Toast.LENGTH_LONG).show();
            } else if (r == 400) {// request gagal
                Toast.makeText(ActivitySales.this, "Penjualan gagal ditambahkan", Toast.LENGTH_LONG).show();
            } else if (r == 200) {
                Toast.makeText(ActivitySales.this, "Penjualan berhasil ditambahkan", Toast.LENGTH_LONG).show();
                finish();
            }else{
                Toast.makeText(ActivitySales.this, "Penjualan gagal ditambahkan", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class FetchImeiTask extends AsyncTask<String, Void, ServerAPI.Result> {
        FetchImeiTask(){
        }
        @Override
        protected ServerAPI.Result doInBackground(String... p) {
            ServerAPI.Result rest = new ServerAPI.Result();
            try {
                // Reads StrImei, which the watcher or onClick has set before this task runs.
                rest = Sales.checkImei(ActivitySales.this, StrImei);
            } catch (final Exception ex) {
                ex.printStackTrace();
                Log.d("Log.d.fimei","" + ex.getMessage());
                // Exceptions set 400 on the empty Result made above, so onPostExecute shows the
                // connection error.
                rest.response = 400;
            }
            return rest;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result rest) {

            if (rest.response == 200) {
                // the catalog is null when its fetch failed; the type is then shown unmatched
                for (int x=0;FragmentKatalog.katalogDetail != null && x<FragmentKatalog.katalogDetail.size();x++){
                    Product prod = FragmentKatalog.katalogDetail.get(x);
                    // Matching is by containment of the upper-cased product name in the returned
                    // type text.
                    if (((String)rest.result).contains(prod.getName().toUpperCase())){
                        ProdIDselected = prod.getId();
                        SPproduk.setSelection(x);
                    }
                }
                SPprodukLoading.setVisibility(View.GONE);
                try {
                    // The type label is set only when the body parses as JSON; otherwise it keeps
                    // its earlier text.
                    new JSONObject(rest.body);
                    TVproduk.setText("Product Type: " + rest.result);
                } catch (Exception ex) {
                ex.printStackTrace();
                }
                }else if (rest.response == 401) {// tidak authorized
                // A 401 logs the user out and closes the form.
                SPO.logout(ActivitySales.this);
                finish();
                } else {
                Toast.makeText(ActivitySales.this, "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
                }
        }
    }

}
