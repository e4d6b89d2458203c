/*
 * Stand-in for Google Play services (not the real library): the real client needs the Play
 * services app on a device. Only the type that ActivityAttendLocation2 names; this stand-in never
 * fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
