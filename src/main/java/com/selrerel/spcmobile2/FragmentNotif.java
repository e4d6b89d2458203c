/*
 * Shows the user's notifications as a list. onCreateView shows only the loading view and starts
 * CheckUnreadTask, which calls Notifications.checkUnread off the main thread. Unless the answer is
 * 401 or the screen was left, that task chains into FetchNotificationTask. FetchNotificationTask
 * loads the list with Notifications.fetchNotifications and shows either the rows or the empty
 * text. NotifAdapter draws each row, in bold while unread; tapping a row marks it read, saves it
 * and opens ActivityNotifDetail. The static listener holds a DeleteListener whose delete() re-runs
 * the fetch alone, and it is replaced each time a view is created.
 */
package com.selrerel.spcmobile2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.collection.Notifications;
import com.selrerel.spcmobile2.model.singleton.Notification;
import com.selrerel.spcmobile2.model.singleton.SPO;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentNotif#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentNotif extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Public and static, and reassigned by every onCreateView, so it always refers to the listener
     * made with the most recently created view.
     */
    public static DeleteListener listener = null;

    private String mParam1;
    private String mParam2;

    NotifAdapter localNotificationAdapter;

    private ListView _notificationListView;
    private TextView _noNotifTextView;
    private RelativeLayout _loadingRelativeLayout;

    public FragmentNotif() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentNotif.
     */
    public static FragmentNotif newInstance(String param1, String param2) {
        // The arguments go in a Bundle set with setArguments, so they are restored when the
        // framework recreates the fragment through the empty constructor.
        FragmentNotif fragment = new FragmentNotif();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor rather
        // than newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLayout = inflater.inflate(R.layout.fragment_notif, container, false);
        // The three views are kept in fields because the tasks toggle their visibility later,
        // after onCreateView has returned.
        _noNotifTextView = (TextView) viewLayout.findViewById(R.id.tv_no_notif);
        _notificationListView = (ListView) viewLayout.findViewById(R.id.notif_listview);
        _loadingRelativeLayout = (RelativeLayout) viewLayout.findViewById(R.id.loading);

        // Only the loading view shows at first, until FetchNotificationTask's onPostExecute picks
        // the list or the empty text.
        _noNotifTextView.setVisibility(View.GONE);
        _notificationListView.setVisibility(View.GONE);
        _loadingRelativeLayout.setVisibility(View.VISIBLE);

        // The unread check runs first, and the list fetch is started only from its onPostExecute,
        // so the two never run side by side from here.
        new CheckUnreadTask().execute();
        listener = new DeleteListener();

        return viewLayout;
    }

    /**
     * Asks the server for unread notifications on a background thread and decides in
     * onPostExecute, on the main thread, whether to fetch the list, log out or stop.
     */
    private class CheckUnreadTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result res;
            try {
                res = Notifications.checkUnread(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("Log.d.check.unread", "" + ex.getMessage());
                // Any exception becomes response 400, which reaches the last branch of
                // onPostExecute, so the stored list is still fetched while the screen is shown.
                res = new ServerAPI.Result();
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            Log.d("Log.d.check.resp", "" + result.response);
            // 200 saves the returned Notification before the list is fetched, so the fetch sees
            // it. 401 logs out and closes the activity without fetching. Any other code still
            // fetches, unless the screen was left meanwhile.
            if (result.response == 200) {
                Notification n = (Notification) result.result;
                n.save();
                new FetchNotificationTask().execute();
            } else if (getActivity() == null) {
                // The screen was left while this ran: no activity to log out from, no list to fill.
            } else if (result.response == 401) {
                SPO.logout(getActivity());
                getActivity().finish();
            } else {
                new FetchNotificationTask().execute();
            }
        }
    }
    /**
     * Loads the notification list in the background, then on the main thread hides the loading
     * view and shows the rows or the empty text.
     */
    private class FetchNotificationTask extends AsyncTask<Void, Void, ArrayList<Notification>> {
        @Override
        protected ArrayList<Notification> doInBackground(Void... params) {
            // The list's context: getActivity() is null once the screen has been left.
            return Notifications.fetchNotifications(_notificationListView.getContext());
        }

        @Override
        protected void onPostExecute(ArrayList<Notification> result) {
            _loadingRelativeLayout.setVisibility(View.GONE);
            // An empty list hides the ListView and shows the no-notification text; one or more
            // items show the list with a new adapter.
            if (result.size() > 0) {
                _noNotifTextView.setVisibility(View.GONE);
                _notificationListView.setVisibility(View.VISIBLE);
                showNotifAdapter(result);
            } else {
                _notificationListView.setVisibility(View.GONE);
                _noNotifTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each call builds a new adapter over the given list, so every reload replaces all rows rather
     * than merging them.
     */
    public void showNotifAdapter(ArrayList<Notification> notifArr) {
        localNotificationAdapter = new NotifAdapter(_notificationListView.getContext(), notifArr);
        _notificationListView.setAdapter(localNotificationAdapter);
        // Hiding the loading view here as well covers calls that do not come through
        // FetchNotificationTask.
        _loadingRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Binds each Notification to an item_notif row, reusing recycled row views through ViewHolder
     * tags.
     */
    private class NotifAdapter extends ArrayAdapter<Notification> {

        /**
         * The same list handed to super, so a ListView position indexes both the adapter's count
         * and dataSet.
         */
        private List<Notification> dataSet;
        Context mContext;

        NotifAdapter(Context context, List<Notification> data) {
            super(context, R.layout.item_notif, data);
            this.dataSet = data;
            this.mContext = context;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated; it
         * is stored as the row's tag.
         */
        private class ViewHolder {
            LinearLayout notificationLinearLayout;
            LinearLayout typeLinearLayout;
            TextView dateTextView;
            TextView titleTextView;
            TextView typeTextView;
            TextView timeTextView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Final so the click listener created below can capture this row's notification.
            final Notification dataModel = dataSet.get(position);
            // A null convertView means no row is being recycled, so one is inflated and its holder
            // is built and tagged.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_notif, parent, false);
                viewHolder.notificationLinearLayout = (LinearLayout) convertView.findViewById(R.id.notif_layout);
                viewHolder.typeLinearLayout = (LinearLayout) convertView.findViewById(R.id.notif_type);
                viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.notif_date);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.notif_title);
                viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.notif_desc);
                viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.notif_time);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row brings its holder from the tag; every field is set again below,
                // so values from its last notification are overwritten.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A new listener is set on every bind, so a recycled row opens the notification now at
            // its position, not the one it showed before.
            viewHolder.notificationLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mark as read
                    dataModel.status = Notification.STATUS_READ;
                    // The read status is saved before the detail screen opens; this row only loses
                    // its bold text the next time getView runs for it.
                    dataModel.save();
                    Intent intent = new Intent(getContext(), ActivityNotifDetail.class);
                    // The notification is passed as an intent extra, so Notification must be
                    // Parcelable or Serializable for this putExtra overload.
                    intent.putExtra("notification", dataModel);
                    getContext().startActivity(intent);
                }
            });
            // Color.parseColor takes forms like "#FF0000" and throws IllegalArgumentException on
            // text it cannot parse.
            viewHolder.typeLinearLayout.setBackgroundColor(Color.parseColor(dataModel.typeHex));
            // Date and time come from the same dateTime with two patterns; the time pattern gives,
            // for example, "14:05:09".
            viewHolder.dateTextView.setText(dataModel.dateTime.toString("dd-MM-YYYY"));
            viewHolder.titleTextView.setText(dataModel.title);
            viewHolder.typeTextView.setText(dataModel.description);
            viewHolder.timeTextView.setText(dataModel.dateTime.toString("HH:mm:ss"));
            // unread notifications are shown in bold, read ones normal, as a recycled row may be bold
            if (dataModel.status == Notification.STATUS_RECEIVED) {
                // Bold is added on top of the row's current typeface for status STATUS_RECEIVED.
                viewHolder.typeTextView.setTypeface(viewHolder.typeTextView.getTypeface(), Typeface.BOLD);
                viewHolder.titleTextView.setTypeface(viewHolder.titleTextView.getTypeface(), Typeface.BOLD);
            } else {
                // Typeface.create builds a NORMAL face from the current one. Passing NORMAL to the
                // two-argument setTypeface would keep a bold face left on a recycled row.
                viewHolder.typeTextView.setTypeface(Typeface.create(viewHolder.typeTextView.getTypeface(), Typeface.NORMAL));
                viewHolder.titleTextView.setTypeface(Typeface.create(viewHolder.titleTextView.getTypeface(), Typeface.NORMAL));
            }

            return convertView;
        }
    }

    /**
     * delete() reloads the list from the table, so a deleted row leaves it, and the empty text shows
     * when none is left.
     */
    public class DeleteListener {
        /**
         * Runs only the list fetch, without the unread check, and does not show the loading view
         * while it runs.
         */
        public void delete() {
            new FetchNotificationTask().execute();
        }
    }
}
