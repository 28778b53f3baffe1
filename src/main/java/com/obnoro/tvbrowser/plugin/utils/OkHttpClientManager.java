/*
 * Runs each request synchronously on the calling thread through one shared client and returns the
 * whole response body as a string; all three public methods build a Request and end in execute.
 */
package com.obnoro.tvbrowser.plugin.utils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * One OkHttpClient for all requests. get_sync(url) and post_sync give null when the request fails;
 * get_sync(url, headers) throws instead.
 */
public class OkHttpClientManager {
    /**
     * Built once when the class loads and reused by every request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String get_sync(String url) {
        try {
            return execute(new Request.Builder().url(url).build());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String get_sync(String url, Headers headers) throws IOException {
        return execute(new Request.Builder().url(url).headers(headers).build());
    }

    public static String post_sync(String url, Param... params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Fields go into the form in argument order; a repeated key is sent twice, not replaced.
        for (Param param : params) {
            form.add(param.key, param.value);
        }
        try {
            return execute(new Request.Builder().url(url).post(form.build()).build());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String execute(Request request) throws IOException {
        // Only an IOException counts as failure here: a reply with an error status such as 404
        // still gives its body text.
        return client.newCall(request).execute().body().string();
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
