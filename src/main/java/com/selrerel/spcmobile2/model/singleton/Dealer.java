/*
 * Holds one dealer's id, name, attendance token and coordinates, and persists them in the
 * SPCMOBILEPREF SharedPreferences file. The Context constructor loads the saved values at once
 * through fetchDetail, while the id-based constructors build a Dealer in memory only. saveDetail
 * writes values back. The class is Serializable with the context transient, so only the data
 * fields are serialized.
 */
package com.selrerel.spcmobile2.model.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class Dealer implements Serializable{

    public static final String ATTEND_TOKEN_PREF = "dealerAttendToken";
    public static final String ID_PREF = "dealerId";
    public static final String LATITUDE_PREF = "dealerLatitude";
    public static final String LONGITUDE_PREF = "dealerLongitude";
    public static final String NAME_PREF = "dealerName";

    private String
            _attendToken,
            _name;

    private int _id;

    private double
            _latitude,
            _longitude;

    private transient Context _context;

    public Dealer(Context context){
        _context = context;
        fetchDetail();
    }

    /**
     * This constructor and the next one leave _context null, so saveDetail throws
     * NullPointerException until setThisContext is called. A Dealer read back after serializing
     * has no context either.
     */
    public Dealer(int id){
        _id = id;
    }

    public Dealer(int id, String name, String attendToken, double latitude, double longitude) {
        this(id);
        _name = name;
        _attendToken = attendToken;
        _latitude = latitude;
        _longitude = longitude;
    }

    private void fetchDetail(){
        SharedPreferences preferences = _context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);

        // With nothing saved yet, the id reads as 0 and the name and token as empty strings.
        _id = preferences.getInt(ID_PREF, 0);
        _name = preferences.getString(NAME_PREF, "");
        _attendToken = preferences.getString(ATTEND_TOKEN_PREF, "");

        // Doubles are kept as their 64-bit patterns in long entries because SharedPreferences has
        // no double type; the default is the pattern of 0.0, which reads back as 0.0.
        _latitude = Double.longBitsToDouble(
                preferences.getLong(LATITUDE_PREF, Double.doubleToLongBits(0))
        );

        _longitude = Double.longBitsToDouble(
                preferences.getLong(LONGITUDE_PREF, Double.doubleToLongBits(0))
        );
    }

    public void setId(int id) {
        _id = id;
    }

    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setThisContext(Context thisContext) {
        _context = thisContext;
    }

    public String getAttendToken() {
        return _attendToken;
    }

    public int getId() {
        return _id;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public String getName() {
        return _name;
    }

    public Context getThisContext() {
        return _context;
    }

    /**
     * Writes the fields as they are now; the attendance token has no setter, so it keeps whatever
     * a constructor or fetchDetail gave it.
     */
    public void saveDetail(){
        saveDetail(
                getId(),
                getName(),
                getAttendToken(),
                getLatitude(),
                getLongitude()
        );
    }

    /**
     * This overload stores the arguments without touching this object's fields, so the getters
     * keep returning the old values until fetchDetail runs again.
     */
    public void saveDetail(
            int id, 
            String name,
            String attendToken,
            double latitude, 
            double longitude
    ){
        SharedPreferences preferences = _context.getSharedPreferences("SPCMOBILEPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();

        prefEditor.putInt(ID_PREF, id);
        prefEditor.putString(NAME_PREF, name);
        prefEditor.putString(ATTEND_TOKEN_PREF, attendToken);
        // doubleToRawLongBits here and longBitsToDouble in fetchDetail round-trip an ordinary
        // double exactly; a latitude of -6.2 is stored as one long and read back as -6.2.
        prefEditor.putLong(LATITUDE_PREF, Double.doubleToRawLongBits(latitude));
        prefEditor.putLong(LONGITUDE_PREF, Double.doubleToRawLongBits(longitude));
        prefEditor.apply();
    }
}
