package com.bravevan.roku.remote.Utils;

import android.os.Handler;

import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuSearchResult;

/**
 * State shared between the install, launch and polling steps of the detail screen and the device
 * picker.
 */
public class UtilConstant {
    public static String channelId;
    public static RokuSearchResult rsr;
    public static RokuExControlClient rokuClient;
    public static Handler handler;
}
