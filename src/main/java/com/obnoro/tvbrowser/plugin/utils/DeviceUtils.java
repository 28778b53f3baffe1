package com.obnoro.tvbrowser.plugin.utils;

import android.os.Build;

public class DeviceUtils {
    /**
     * The device's model, as the error report sends it.
     */
    public static String GetDeviceName() {
        // Gives the model alone, without manufacturer or Android version.
        return Build.MODEL;
    }
}
