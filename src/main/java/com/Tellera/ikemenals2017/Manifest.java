/*
 * Holds one permission name constant, a relative string beginning with a dot.
 */
package com.Tellera.ikemenals2017;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
