/*
 * ArrayAdapter over Product objects that also exposes stockMap, a public map from product id to an
 * Integer value that other code can read and fill in.
 */
package com.selrerel.spcmobile2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.singleton.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductStockAdapter extends ArrayAdapter<Product> {
    private Context _context;
    private ArrayList<Product> _products;
    public HashMap<Integer, Integer> stockMap;

    public ProductStockAdapter(Context context, List<Product> objects) {
        super(context, -1, objects);
        _context = context;
        // As in the other adapters, the argument has to be an ArrayList or this cast throws
        // ClassCastException.
        _products = (ArrayList<Product>)objects;
        stockMap = new HashMap<Integer, Integer>();
        // Every product id starts mapped to -1; repeated ids collapse into one entry, and an empty
        // list leaves the map empty.
        for (int i = 0; i < _products.size(); i++) {
            stockMap.put(_products.get(i).getId(), -1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private class ViewHolder {
        TextView productNameTextView;
        TextView productStockTextView;
        ProgressBar productProgressBar;
    }
}
