/*
 * Defines the C2D_MESSAGE permission name as a string constant inside a nested permission class.
 */
package jp.co.obraria.appli.android.als.tw;

public  final class Manifest {
    public  static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
