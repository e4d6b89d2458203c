/*
 * Shows a sale history list. When the view is created, CheckSalesTask gets a list from
 * Sales.checkSales and passes it to showHistoryListView. That list becomes mainArray, and the
 * spinner goes back to position 0. FetchSalesTask then reads Sales.fetchSales, keeps only pending
 * sales and appends them to the current adapter's list. Each spinner choice builds a new adapter
 * over mainArray or a status-filtered copy of it. filterCallback with "action_refresh" runs the
 * same chain again.
 */
package com.selrerel.spcmobile2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Sales;
import com.selrerel.spcmobile2.model.singleton.Sale;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FragmentHistory extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RelativeLayout _loadingRelativeLayout;
    private ListView _salesListView;
    private String mParam1;
    private String mParam2;

    private Spinner historyFilter;

    /**
     * The full, unfiltered list that spinner filtering reads from; it stays null until the first
     * CheckSalesTask succeeds.
     */
    ArrayList<Sale> mainArray;

    public static FragmentHistory newInstance(String param1, String param2) {
        FragmentHistory fragment = new FragmentHistory();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentHistory() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        _salesListView = (ListView) view.findViewById(R.id.history_list);
        _loadingRelativeLayout = (RelativeLayout) view.findViewById(R.id.history_loading);

        historyFilter = (Spinner) view.findViewById(R.id.history_filter);
        historyFilter.setOnItemSelectedListener(this);
        _salesListView.setOnItemClickListener(this);

        new CheckSalesTask().execute();

        return view;
    }

    /**
     * Replaced on every spinner choice, so it always wraps the list that is currently shown.
     */
    HistoryAdapter salesAdapter;

    /**
     * This records dataSet as the full list and builds a fresh adapter around it. The adapter
     * keeps the same list object, with no copy. The filter goes back to "All", which it shows.
     */
    public void showHistoryListView(ArrayList<Sale> dataSet) {
        mainArray = dataSet;
        salesAdapter = new HistoryAdapter(getContext(), dataSet);
        _salesListView.setAdapter(salesAdapter);
        historyFilter.setSelection(0);
    }

    public void addHistoryListView(ArrayList<Sale> dataSet) {
        // Appends go into whichever list the current adapter holds. At spinner position 0 that is
        // mainArray itself, so later filters also see the added sales. Under any other filter they
        // go only into that filtered copy.
        salesAdapter.dataSet.addAll(dataSet);

        salesAdapter.notifyDataSetChanged();
    }

    public void filterCallback(String action) {
        // Any other action string is ignored. The loading view stays visible until
        // CheckSalesTask's onPostExecute hides it again.
        if ("action_refresh".equals(action)) {
            Log.v("Log.d", "action_refresh");
            _loadingRelativeLayout.setVisibility(View.VISIBLE);
            _salesListView.setVisibility(View.GONE);
            new CheckSalesTask().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Choosing a position before a list exists would filter null.
        if (mainArray == null) {
            // No sales have been loaded yet, or their load failed: there is nothing to filter.
            return;
        }
        // Positions 1 to 6 each keep one status. Any other position above 0 leaves this list empty
        // and shows nothing.
        ArrayList<Sale> customList = new ArrayList<Sale>();
        // Spinner position 0 shows everything, the others filter by sale status
        if(i == 0) {
            // This shares mainArray itself and does not copy it.
            customList = mainArray;
        } else if(i == 1) {
            for(Sale eachData : mainArray ) {
                if(eachData.status == Sale.STATUS_PENDING) {
                    customList.add(eachData);
                }
            }
        } else if(i == 2) {
            for(Sale eachData : mainArray ) {
                if(eachData.status == Sale.STATUS_SENT) {
                    customList.add(eachData);
                }
            }
        } else if(i == 3) {
            for(Sale eachData : mainArray ) {
                if(eachData.status == Sale.STATUS_INVALID) {
                    customList.add(eachData);
                }
            }
        } else if(i == 4) {
            for(Sale eachData : mainArray ) {
                if(eachData.status == Sale.STATUS_DOUBLE) {
                    customList.add(eachData);
                }
            }
        } else if(i == 5) {
            for(Sale eachData : mainArray ) {
                if(eachData.status == Sale.STATUS_ACCEPTED) {
                    customList.add(eachData);
                }
            }
        } else if(i == 6) {
            for(Sale eachData : mainArray ) {
                if(eachData.status == Sale.STATUS_REJECTED) {
                    customList.add(eachData);
                }
            }
        }

        // A new adapter is built instead of filtering the old one, so salesAdapter always points
        // at the list that addHistoryListView will append to.
        try {
            salesAdapter = new HistoryAdapter(getContext(), customList);
            _salesListView.setAdapter(salesAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The ArrayAdapter base gets the same list object as dataSet, so changes made through dataSet
     * show up after notifyDataSetChanged.
     */
    private class HistoryAdapter extends ArrayAdapter<Sale> {

        private List<Sale> dataSet;
        Context mContext;

        // View lookup cache
        private class ViewHolder {
            TextView date;
            TextView time;
            TextView imei;
            TextView name;
            TextView dealer;
            TextView point;
            TextView status;
        }


        HistoryAdapter(Context mContext, List<Sale> data) {
            super(mContext, R.layout.item_history, data);
            this.dataSet = data;
            this.mContext=mContext;
        }

        /**
         * Rows are recycled: an inflated row keeps its ViewHolder in its tag, so the seven lookups
         * run only the first time a row view is created.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Sale dataModel = dataSet.get(position);

            ViewHolder viewHolder; // view lookup cache stored in tag

            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_history, parent, false);
                viewHolder.date = (TextView) convertView.findViewById(R.id.history_date);
                viewHolder.time = (TextView) convertView.findViewById(R.id.history_time);
                viewHolder.imei = (TextView) convertView.findViewById(R.id.history_imei);
                viewHolder.name = (TextView) convertView.findViewById(R.id.history_name);
                viewHolder.dealer = (TextView) convertView.findViewById(R.id.history_dealer);
                viewHolder.point = (TextView) convertView.findViewById(R.id.history_point);
                viewHolder.status = (TextView) convertView.findViewById(R.id.history_status);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The date shows a two-digit day, the full month name in the default locale, and a
            // four-digit year.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMMM yyyy");
            viewHolder.date.setText(fmt.print(dataModel.dateTime));

            // A 24-hour clock with seconds, so 2:07:09 in the afternoon prints as 14:07:09.
            DateTimeFormatter time = DateTimeFormat.forPattern("HH:mm:ss");
            viewHolder.time.setText(time.print(dataModel.dateTime));

            viewHolder.imei.setText(dataModel.imei);
            viewHolder.name.setText(dataModel.product.getName());
            viewHolder.dealer.setText(dataModel.dealer.getName());

            // The product's incentive with a fixed suffix, so an incentive of 25 shows as "25
            // point".
            viewHolder.point.setText(dataModel.product.getIncentive() + " point");
            // The status code is shown as the text Sale.statusMap gives for it.
            viewHolder.status.setText(Sale.statusMap.get(dataModel.status));
            return convertView;
        }
    }

    private class CheckSalesTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        CheckSalesTask() {

        }

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result res;
            try {
                res = Sales.checkSales(getActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("Log.i", "" + ex.getMessage());
                res = new ServerAPI.Result();
                // A failed call becomes code 400. Its payload is not set here, so the cast or
                // logging in onPostExecute may throw, and that exception is caught there.
                res.response = 400;
            }

            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            try {


                // The list is shown before anything that can throw, so the loading view goes away
                // even when the result cannot be used.
                _salesListView.setVisibility(View.VISIBLE);
                _loadingRelativeLayout.setVisibility(View.GONE);
                // An unchecked cast. A payload that is not a sale list, or is null, throws and is
                // caught below; the shown list then stays as it was and FetchSalesTask does not
                // start.
                ArrayList<Sale> sales = (ArrayList<Sale>) result.result;
                Log.d("Log.i", result.response + "");
                Log.v("Log.i", result.result.toString());
                Log.v("Log.i", sales.size() + "");
                showHistoryListView(sales);
                // Then the sales still pending on the phone are appended.
                new FetchSalesTask().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private class FetchSalesTask extends AsyncTask<Void, Void, ArrayList<Sale>> {

        FetchSalesTask() {

        }

        @Override
        protected ArrayList<Sale> doInBackground(Void... params) {
            ArrayList<Sale> sales = new ArrayList<>();
            // Sent rows are already in the server's list, so only the pending ones are added.
            // The list's context: getActivity() is null once the screen has been left.
            for (Sale sale : Sales.fetchSales(_salesListView.getContext())) {
                // Sales with any other status are dropped.
                if (sale.status == Sale.STATUS_PENDING) {
                    sales.add(sale);
                }
            }

            return sales;
        }

        @Override
        protected void onPostExecute(ArrayList<Sale> sale) {
            // Runs only after showHistoryListView has set salesAdapter, because CheckSalesTask
            // starts this task only after that call.
            addHistoryListView(sale);
        }

    }



}
