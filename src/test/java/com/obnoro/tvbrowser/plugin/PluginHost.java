package com.obnoro.tvbrowser.plugin;

import com.obnoro.tvbrowser.plugin.utils.PluginErrorLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part, as an example: loads the bootstrap named by the system property
 * "bootstrap", calls its parse with "link" and "identifier" as a release host does, and prints
 * the result. Not part of `mvn test`; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {
    @Test
    public void parse() throws Exception {
        // Off, as in a release host, so a failed parse also sends its error report.
        PluginErrorLog.debug = false;
        String json = new JSONObject()
                .put("_link", System.getProperty("link"))
                .put("identifier", System.getProperty("identifier")).toString();
        // invoke(null, …) needs parse to be static and take one String.
        Object result = Class.forName(System.getProperty("bootstrap"))
                .getMethod("parse", String.class).invoke(null, json);
        System.out.println("parse(" + json + ") = " + result);
    }
}
