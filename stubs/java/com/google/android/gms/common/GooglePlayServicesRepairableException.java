/** Stand-in for Google Play services' GooglePlayServicesRepairableException (stubs/). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String msg) {
        super(msg + " (" + errorCode + ")");
    }
}
