/*
 * Converts between numeric video ids and the encoded ids used in page URLs. The number is shifted
 * left by two, written in decimal, passed through YoukuBase64 and given an X prefix; decoding
 * reverses each step.
 */
package com.obnoro.tvbrowser.plugin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class YouKuUtils {
    private YouKuUtils() {
    }

    public static String encodeVid(int vid) {
        // e.g. vid 5 becomes 20, and the decimal string "20" is what gets encoded.
        return "X" + YoukuBase64.encodeString(Integer.toString(vid << 2));
    }

    public static int decodeVid(String vcode) {
        int vid = -1;
        try {
            // substring(1) drops the X prefix; any failure, including null input, leaves -1.
            vid = Integer.parseInt(YoukuBase64.decodeString(vcode.substring(1, vcode.length())));
            vid = vid >> 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vid;
    }

    /**
     * 根据视频地址获取vid
     *
     * @param v 视频地址
     * @return vid
     */
    public static String getVidByUrl(String v) {
        if (null == v) {
            return "";
        }
        String vid = "";

        if (!v.toLowerCase().startsWith("http")) {
            return "";
        }
        // The group takes everything after an X preceded by word characters up to html, and the
        // dot matches any character. Null, non-http or unmatched input, or a failed decode,
        // returns an empty string.
        String key = "\\w+X(.+).html";
        Pattern p = Pattern.compile(key);
        Matcher mc = p.matcher(v);
        if (mc.find()) {
            String letter = mc.group(1);
            try {
                long temp = Long.parseLong(YoukuBase64
                        .decodeString(letter)) >> 2;
                vid = "" + temp;
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e("Plugin YouKuUtils", "error :　" + e.getMessage());
            }
        }

        return vid;
    }
}
