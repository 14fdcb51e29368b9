/*
 * Holds the build version string as a package-private constant.
 */
package com.weltenia.version;

final class WelteniaVersion
{
    public final static String BUILD = "2.2.3";
}
