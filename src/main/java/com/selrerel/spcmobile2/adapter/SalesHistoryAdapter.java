/*
 * ArrayAdapter over Sale objects, storing the context and the caller's list, with a ViewHolder
 * type naming the seven text views of one sale row: product, imei, date, time, dealer, status and
 * incentive.
 */
package com.selrerel.spcmobile2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.singleton.Sale;

import java.util.ArrayList;
import java.util.List;

public class SalesHistoryAdapter extends ArrayAdapter<Sale> {
    private Context _context;
    private ArrayList<Sale> _sales;

    public SalesHistoryAdapter(Context context, List<Sale> objects) {
        // With -1 as the resource ArrayAdapter inflates no layout itself; _sales is the caller's
        // list, cast without copying, so it must be an ArrayList.
        super(context, -1, objects);
        _context = context;
        _sales = (ArrayList<Sale>)objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private class ViewHolder {
        TextView productTextView;
        TextView imeiTextView;
        TextView dateTextView;
        TextView timeTextView;
        TextView dealerTextView;
        TextView statusTextView;
        TextView incentiveTextView;
    }
}
