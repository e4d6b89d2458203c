/*
 * Shows a stock count per product for the catalogue list shared in FragmentKatalog.katalogDetail.
 * onCreateView shows the loading view, then reuses a non-empty catalogue or starts
 * FetchProductsTask to load one. showStokAdapter binds the list and starts one
 * FetchProductStockTask for each product whose stock is 0 or less. Each successful stock result
 * marks that product loaded in StokAdapter.stockMap and redraws the list; a 401 logs out and
 * closes the activity. The static fragmentActListener lets outside code set one product's stock by
 * list index, once the adapter exists.
 */
package com.selrerel.spcmobile2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ActivityListener;
import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Products;
import com.selrerel.spcmobile2.model.singleton.Dealer;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class FragmentStok extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * isReqFetchProd is set true just before FetchProductsTask is started and false as soon as its
     * background work begins; while it is true the Add button only shows a toast.
     */
    public static boolean isReqFetchProd = false, isReqFetchStok = false;
    /**
     * Replaced by each onCreateView, so it always acts on the adapter of the most recently created
     * view.
     */
    public static FragmentActListener fragmentActListener = null;

    private String mParam1;
    private String mParam2;

    StokAdapter stokAdapter;

    ListView stokListView;
    RelativeLayout stokLoading;

    public FragmentStok() {
        // Required empty public constructor
    }

    public static FragmentStok newInstance(String param1, String param2) {
        FragmentStok fragment = new FragmentStok();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_stok, container, false);
        stokLoading = (RelativeLayout) viewLayout.findViewById(R.id.stok_loading);
        stokListView = (ListView) viewLayout.findViewById(R.id.stok_listview);
        // Created before the adapter exists; its refetch needs showStokAdapter to have run first.
        fragmentActListener = new FragmentActListener();

        // The list stays hidden behind the loading view until showStokAdapter runs.
        stokListView.setVisibility(View.GONE);
        stokLoading.setVisibility(View.VISIBLE);

        stokListView.setOnItemClickListener(this);

        Button btnTambah = (Button) viewLayout.findViewById(R.id.btnTambah);
        btnTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a product fetch is still pending, the Add button shows a toast instead of
                // opening ActivityAddStock.
                if (isReqFetchProd) {
                    Toast.makeText(getContext(), "Please Wait !!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), ActivityAddStock.class);
                    startActivity(intent);
                }
            }
        });

        // A catalogue already loaded elsewhere is reused; a null or empty one (size 0) starts a
        // fresh fetch.
        if (FragmentKatalog.katalogDetail != null) {
            if (FragmentKatalog.katalogDetail.size() > 0) {
                showStokAdapter();
            } else {
                isReqFetchProd = true;
                new FetchProductsTask().execute();
            }
        } else {
            isReqFetchProd = true;
            new FetchProductsTask().execute();
        }


        return viewLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void showStokAdapter() {
        // The adapter wraps the shared list itself, so stock set through the adapter also changes
        // the products in FragmentKatalog.katalogDetail.
        stokAdapter = new StokAdapter(getContext(), FragmentKatalog.katalogDetail);
        stokListView.setAdapter(stokAdapter);
        stokLoading.setVisibility(View.GONE);
        stokListView.setVisibility(View.VISIBLE);

        // fetch stock for products that have none loaded yet
        for (int i = 0; i < FragmentKatalog.katalogDetail.size(); i++) {
            // A stock of 0 or less counts as not loaded, so a product whose real stock is 0 is
            // fetched again each time the adapter is built.
            if (FragmentKatalog.katalogDetail.get(i).getStok() <= 0) {
                // One task per product. AsyncTask.execute uses a single serial executor, so these
                // fetches run one after another.
                new FetchProductStockTask(FragmentKatalog.katalogDetail.get(i)).execute();
            }
        }
    }

    /**
     * Loads the product catalogue. On 200 it replaces the shared catalogue and builds the adapter;
     * on 401 it logs out; any other code shows a toast.
     */
    private class FetchProductsTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            // Cleared on the background thread at the very start, so the Add button opens again
            // before the fetch has finished.
            isReqFetchProd = false;
            ServerAPI.Result res = null;
            try {
                res = Products.fetchProducts(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
                res = new ServerAPI.Result();
                // Any exception becomes response 400, which ends in the connection toast.
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            // The result is ignored unless the "stok" tab is still current and this fragment is
            // still in its activity, so another screen never gets this adapter or toast.
            if (MainActivity.CURRENT_TAG.equals("stok") && getActivity() != null) {
                Log.d("Log.d", "" + result.response);
                if (result.response == 200) {
                    // Unchecked cast: result.result must hold an ArrayList of Product when the
                    // response is 200.
                    FragmentKatalog.katalogDetail = (ArrayList<Product>) result.result;
                    showStokAdapter();
                } else if (result.response == 401) {
                    SPO.logout(getActivity());
                    getActivity().finish();
                } else
                    Toast.makeText(getActivity(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches one product's stock for the dealer stored on the phone. Any exception becomes
     * response 400, which shows the connection toast while the screen is still shown.
     */
    private class FetchProductStockTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        private Product _product;

        FetchProductStockTask(Product product) {
            _product = product;
        }

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result res = null;
            // The list's context: getContext() is null once the screen has been left, and queued
            // fetches may only run then.
            Dealer dealer = new Dealer(stokListView.getContext());
            try {
                // Stock is asked for the dealer id stored on the phone, not the one picked on the
                // profile spinner.
                res = _product.fetchStock(dealer.getId());
            } catch (Exception ex) {
                Log.i("log.i", "" + ex.getMessage());
                ex.printStackTrace();
                res = new ServerAPI.Result();
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                // Marking the id loaded makes getView swap this row's progress bar for the number.
                stokAdapter.stockMap.put(_product.getId(), true);
                for (int i = 0; i < FragmentKatalog.katalogDetail.size(); i++) {
                    if (stokAdapter.anotherSet.get(i).getId() == _product.getId()) {
                        // On 200, result.result is expected to be an Integer stock count; the
                        // first product with a matching id takes it, then the loop stops.
                        stokAdapter.anotherSet.get(i).setStok((Integer) result.result);
                        break;
                    }
                }
                stokAdapter.notifyDataSetChanged();
            } else if (getActivity() == null) {
                // The screen was left while this ran: no activity to log out from or toast on.
            } else if (result.response == 401) {
                SPO.logout(getActivity());
                getActivity().finish();
            } else
                Toast.makeText(getContext(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * stockMap maps product id to whether its stock is loaded. The constructor puts every id in, as
     * loaded when its stock is above 0 (showStokAdapter fetches the others), so getView never
     * unboxes a missing entry.
     */
    private class StokAdapter extends ArrayAdapter<Product> {
        ArrayList<Product> anotherSet;
        Context mContext;
        HashMap<Integer, Boolean> stockMap;

        /**
         * The raw list is used both as the ArrayAdapter's backing list and as anotherSet, so
         * positions match in both.
         */
        StokAdapter(Context context, ArrayList data) {
            super(context, R.layout.item_stock, data);
            this.anotherSet = data;
            this.mContext = context;
            this.stockMap = new HashMap<>();
            for (int i = 0; i < anotherSet.size(); i++) {
                // For example, a stock of 5 maps to true, so the number shows at once, while 0
                // maps to false, so the progress bar shows until its fetch returns.
                stockMap.put(anotherSet.get(i).getId(), anotherSet.get(i).getStok() > 0);
            }
        }

        private class ViewHolder {
            TextView name;
            TextView number;
            ProgressBar loading;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            Product dataModel = anotherSet.get(position);
            // A new row is inflated and its holder tagged only when nothing is recycled; otherwise
            // the holder comes from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_stock, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.stok_name);
                viewHolder.number = (TextView) convertView.findViewById(R.id.stok_number);
                viewHolder.loading = (ProgressBar) convertView.findViewById(R.id.number_loading);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.name.setText(dataModel.getName());
            viewHolder.number.setText("" + dataModel.getStok());
            // Both views' visibility is set on every bind, because a recycled row may still carry
            // the other state.
            if (stockMap.get(dataModel.getId())) {
                viewHolder.loading.setVisibility(View.GONE);
                viewHolder.number.setVisibility(View.VISIBLE);
            } else {
                viewHolder.number.setVisibility(View.GONE);
                viewHolder.loading.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Sets the product at index in the adapter's list to the given stock and redraws it. Index
     * must be a valid position, and stokAdapter must already be set by showStokAdapter.
     */
    public class FragmentActListener implements ActivityListener {

        @Override
        public void refetch(int index, int value, int resp) {
            // The product at index is changed in place, so the shared catalogue sees the new stock
            // as well.
            Product custProd = stokAdapter.anotherSet.get(index);
            custProd.setStok(value);
            stokAdapter.anotherSet.set(index, custProd);
            stokAdapter.notifyDataSetChanged();
            Log.w("Log.w", "refetch called");
        }
    }
}
