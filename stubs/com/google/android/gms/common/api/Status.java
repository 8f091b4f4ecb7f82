// Stand-in for Google Play services' Status: the result type a ResultCallback is told.
package com.google.android.gms.common.api;

public class Status {
}
