/*
 * Extracts a video id from a request JSON and returns it as the videoId entry of a serialized
 * InnerResult. The identifier field picks the method: sdk_youku first decodes the id from the URL
 * and falls back to scanning the fetched page, while sdk_tudou always scans the page. Any other
 * identifier, a missing field, no id found or a JSONException gives null.
 */
package com.obnoro.tvbrowser.plugin.youku;

import android.text.TextUtils;

import com.obnoro.tvbrowser.plugin.InnerResult;
import com.obnoro.tvbrowser.plugin.utils.Logs;
import com.obnoro.tvbrowser.plugin.utils.OkHttpClientManager;
import com.obnoro.tvbrowser.plugin.utils.ParseTools;
import com.obnoro.tvbrowser.plugin.utils.YouKuUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YouKuSdkBootstrap {
    @SuppressWarnings("unused")
    public static String parse(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            String link = object.optString("_link");
            String identifier = object.optString("identifier");
            Logs.i("YouKuSdkBootstrap", "link = " + link);

            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(identifier)) {
                String response;
                String videoId = null;
                if (identifier.equals("sdk_youku")) {
                    videoId = YouKuUtils.getVidByUrl(link);
                    // Page fallback: five patterns are tried in a fixed order and the first
                    // non-empty match is kept, so a later pattern runs only when every earlier one
                    // found nothing.
                    if (TextUtils.isEmpty(videoId)) {
                        response = OkHttpClientManager.get_sync(link);
                        videoId = ParseTools.match(response, "videoId = '(.*?)'", 1);
                        if (TextUtils.isEmpty(videoId)) {
                            videoId = ParseTools.match(response, "videoId2= '(.*?)'", 1);
                        }
                        if (TextUtils.isEmpty(videoId)) {
                            videoId = ParseTools.match(response, "videoId:\"(.*?)\"", 1);
                        }
                        if (TextUtils.isEmpty(videoId)) {
                            videoId = ParseTools.match(response, "videoId2:\"(.*?)\"", 1);
                        }
                        if (TextUtils.isEmpty(videoId)) {
                            videoId = ParseTools.match(response, "currentEncodeVid:\"(.*?)\"", 1);
                        }
                    }
                } else if (identifier.equals("sdk_tudou")) {
                    response = OkHttpClientManager.get_sync(link);
                    // The captured text runs from after "vid: " up to the next comma.
                    videoId = ParseTools.match(response, "vid: (.*?),", 1);
                    Logs.d("YouKuSdkBootstrap", "parse: vcode " + videoId);
                }
                if (!TextUtils.isEmpty(videoId)) {
                    Map<String, String> mediaIds = new HashMap<>();
                    mediaIds.put("videoId", videoId);
                    // Only mediaIds is filled; the first two InnerResult arguments are null for
                    // this source.
                    InnerResult innerResult = new InnerResult(null, null, mediaIds);
                    return new Gson().toJson(innerResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
