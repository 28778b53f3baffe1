/*
 * Reports a failed parse by a GET to a statistics endpoint carrying the error code, time, device
 * id, URL-encoded link and device name. Nothing is sent while debug stays at its default true.
 */
package com.obnoro.tvbrowser.plugin.utils;

import java.net.URLEncoder;
import java.util.UUID;

public class PluginErrorLog {
    public static boolean debug = true;
    public static String guid = "unknow";
    public static int hostVersion = 0;

    public static void sendErrorLog(String errorCode, String url) {
        try {
            if (!debug) {
                String api = "http://pbrec.stats.example/col/list_play?isplugin=yes&type=%s&version=%s&t=%s&id=%s&url=%s&model=%s";
                api = String.format(api, errorCode,
                        40,
                        System.currentTimeMillis(),
                        "unknow".equals(guid) ? UUID.randomUUID() : guid,
                        URLEncoder.encode(String.valueOf(url), "UTF-8"),
                        DeviceUtils.GetDeviceName());
                OkHttpClientManager.get_sync(api);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e("Plugin", "send error log error!");
        }
    }
}
