/*
 * Provides static helpers for conditional logging and long toasts, plus two global mutable
 * strings, with CountryCode starting as "IN".
 */
package com.example.amazonads.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UtilMethods implements UtilConstants {
    public static String type;
    public static String CountryCode="IN";

    public static void LogMethod(String key, String value){
        // ShowLog is inherited from UtilConstants and auto-unboxed here.
        if (ShowLog) {
            Log.d(key, value);
        }
    }

    public static void ToastMethod(Context mContext, String msg) {
        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
    }


}
