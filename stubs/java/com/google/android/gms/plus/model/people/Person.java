/** Stand-in for Google Play services' Plus Person (stubs/). */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
