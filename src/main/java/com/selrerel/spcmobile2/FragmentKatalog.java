/*
 * Shows a product catalog list backed by the static katalogDetail. A non-empty cached list is
 * shown at once, and a null or empty one starts FetchProductsTask. The task's result is used only
 * while MainActivity.CURRENT_TAG is "catalog" and the fragment is still in an activity. There, 200
 * replaces the cache and shows it, 401 logs out and finishes the activity, and other codes show a
 * toast. Tapping a row opens a dialog with the product's name and HTML description.
 * updateKatalogData refetches with the update flag set.
 */
package com.selrerel.spcmobile2;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Products;
import com.selrerel.spcmobile2.model.singleton.Product;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;

public class FragmentKatalog extends Fragment implements AdapterView.OnItemClickListener  {

    ListView katalogListView;
    RelativeLayout katalogLoading;
    /**
     * Static, so the list outlives this fragment and is shared by every instance. It is null until
     * a fetch returns 200.
     */
    static public ArrayList<Product> katalogDetail;
    public FragmentKatalog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewLayout = inflater.inflate(R.layout.fragment_katalog, container, false);
        katalogLoading = (RelativeLayout) viewLayout.findViewById(R.id.katalog_loading);
        katalogListView = (ListView) viewLayout.findViewById(R.id.katalog_listview);

        katalogListView.setVisibility(View.GONE);
        katalogLoading.setVisibility(View.VISIBLE);

        katalogListView.setOnItemClickListener(this);

        // Null and empty lists are handled the same way: both set FragmentStok.isReqFetchProd and
        // start a fetch.
        if (katalogDetail == null) {
            // Set true before the task starts; the task's doInBackground sets it back to false as
            // soon as it begins.
            FragmentStok.isReqFetchProd = true;
            new FetchProductsTask().execute();
        } else if (katalogDetail.size() > 0) {
            showKatalogAdapter();
        } else {
            FragmentStok.isReqFetchProd = true;
            new FetchProductsTask().execute();
        }

        return viewLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes katalogDetail directly, which matches the rows because
        // showKatalogAdapter builds the adapter over that same list.
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.detail_katalog);
        // The width is changed in the window attributes before the dialog is shown.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT; // full-width dialog

        dialog.setTitle("Detail Catalog");
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_close);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.detail_title);
        WebView explanationWebView = (WebView) dialog.findViewById(R.id.explanation_part);
        // The description is loaded as HTML markup, not as plain text.
        explanationWebView.loadData(katalogDetail.get(i).getDescription(), "text/html", "UTF-8");
        txtTitle.setText(katalogDetail.get(i).getName());

        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Declared over String but given the raw Product list; getView casts each element back to
     * Product, so the list must hold only products.
     */
    private class KatalogAdapter extends ArrayAdapter<String> {

        private ArrayList anotherSet;
        Context mContext;

        // View lookup cache
        private class ViewHolder {
            TextView textView;
        }


        KatalogAdapter(ArrayList data, Context context) {
            super(context, R.layout.item_katalog, data);
            this.anotherSet = data;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Product dataModel = (Product) anotherSet.get(position);

            ViewHolder viewHolder; // view lookup cache stored in tag

            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_katalog, parent, false);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textName);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(dataModel.getName());

            return convertView;
        }
    }

    /**
     * Used both for a cached list and after a fetch returns 200, and it swaps the loading view for
     * the list.
     */
    public void showKatalogAdapter() {

        KatalogAdapter adapter = new KatalogAdapter(
                katalogDetail,
                getContext());
        katalogListView.setAdapter(adapter);

        katalogLoading.setVisibility(View.GONE);
        katalogListView.setVisibility(View.VISIBLE);
    }

    public void updateKatalogData() {
        katalogListView.setVisibility(View.GONE);
        katalogLoading.setVisibility(View.VISIBLE);

        // Passes true as the second argument to Products.fetchProducts, where the no-argument
        // constructor passes false.
        new FetchProductsTask(true).execute();
    }

    private class FetchProductsTask extends AsyncTask<Void, Void, ServerAPI.Result>  {

        boolean isUpdate = false;
        FetchProductsTask() {

        }

        FetchProductsTask(boolean isUpdate) {
            this.isUpdate = isUpdate;
        }

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result res;

            // Cleared before the network call starts, not after it ends.
            FragmentStok.isReqFetchProd = false;

            try {
                res = Products.fetchProducts(getContext(), isUpdate);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("Log.i", "" + ex.getMessage());
                // Any exception becomes code 400, which reaches the toast branch in onPostExecute.
                res = new ServerAPI.Result();
                res.response = 400;
            }

            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            // Only handle the result while the catalog screen is the current one and this fragment
            // is still in its activity
            if (MainActivity.CURRENT_TAG.equals("catalog") && getActivity() != null) {
                Log.d("Log.i", result.response + "");
                if (result.response == 200) {
                    // An unchecked cast; the payload of a 200 result is taken to be the product
                    // list.
                    katalogDetail = (ArrayList<Product>)result.result;
                    showKatalogAdapter();
                } else if (result.response == 401) {
                    // The session is logged out first, and then the hosting activity is closed.
                    SPO.logout(getActivity());
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "Tidak dapat menyambung ke server", Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
