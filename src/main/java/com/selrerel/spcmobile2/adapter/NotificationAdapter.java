/*
 * ArrayAdapter over Notification objects that keeps the caller's context and list in fields, with
 * a ViewHolder type grouping the layouts and text views of one notification row.
 */
package com.selrerel.spcmobile2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.singleton.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {
    private Context _context;
    private ArrayList<Notification> _notifications;

    public NotificationAdapter(Context context, List<Notification> objects) {
        // Passing -1 as the layout resource leaves row creation to the overridden getView instead
        // of ArrayAdapter's own inflation.
        super(context, -1, objects);
        _context = context;
        // The cast needs an ArrayList, and any other List implementation makes this constructor
        // throw ClassCastException; no copy is made, so _notifications is the caller's list.
        _notifications = (ArrayList<Notification>)objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private class ViewHolder {
        public LinearLayout notificationLinearLayout;
        public LinearLayout typeLinearLayout;
        public TextView titleTextView;
        public TextView typeTextView;
        public TextView dateTextView;
        public TextView timeTextView;
    }
}
