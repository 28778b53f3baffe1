package com.obnoro.tvbrowser.plugin.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The text in standard Base64 and back, as Youku vids need it. A bad code throws.
 */
public class YoukuBase64 {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encodeString(String text) {
        // NO_WRAP leaves out the line breaks the DEFAULT flag would add.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decodeString(String code) {
        return new String(Base64.decode(code, Base64.DEFAULT), UTF_8);
    }
}
