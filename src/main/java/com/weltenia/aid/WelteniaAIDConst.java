package com.weltenia.aid;

/**
 * Contants of {@link WelteniaAID}
 */
public class WelteniaAIDConst {
    /** SharedPreferences file name */
    public static String AID = "q6P7RtmJ";
    /** Preference key of the encrypted id */
    public static String AID_CHARA = "n7KDNrjX";
    /** Default encryption key */
    public static String AID_AES_KEY = "00000000000000000000000000000000";
    /** Default initial vector */
    public static String AID_AES_IV = "0000000000000000";

    /**
     * Constructor
     */
    public WelteniaAIDConst(){
    }
}
