/*
 * Plain value holder for a dealer's attend token, name, numeric id and coordinates. Every setter
 * returns the same instance, so a dealer can be filled in one chained call such as new
 * DealerVO().setId(5).setName(n).
 */
package com.selrerel.spcmobile2.model.vo;

public class DealerVO {

    private String _attendToken;

    private String _name;

    private int _id;

    /**
     * Latitude and longitude are plain doubles that stay 0.0 until set, and no range is checked on
     * either.
     */
    private double _latitude;

    private double _longitude;

    public String getAttendToken() {
        return _attendToken;
    }

    public String getName() {
        return _name;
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

    public DealerVO setAttendToken(String _attendToken) {
        this._attendToken = _attendToken;
        return this;
    }

    public DealerVO setName(String _name) {
        this._name = _name;
        return this;
    }

    public DealerVO setId(int _id) {
        this._id = _id;
        return this;
    }

    public DealerVO setLatitude(double _latitude) {
        this._latitude = _latitude;
        return this;
    }

    public DealerVO setLongitude(double _longitude) {
        this._longitude = _longitude;
        return this;
    }
}
