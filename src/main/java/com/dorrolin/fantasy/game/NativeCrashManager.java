/*
 * Writes the given text to the Android error log under a fixed tag.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;

public class NativeCrashManager {
    public static void SDXLLog(String strlog) {
        Log.e("SDXLLog", strlog);
    }
}
