/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.melvevia.learntodrive.common.helper;

import android.util.Log;

public class LogHelper {
    private static final String mLogTag = "LOG_LTD";

    public static void log(String info) {
        Log.i(mLogTag, info);
    }
}
