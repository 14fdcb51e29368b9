/** Stand-in for the Adjust SDK's LogLevel (stubs/). */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
