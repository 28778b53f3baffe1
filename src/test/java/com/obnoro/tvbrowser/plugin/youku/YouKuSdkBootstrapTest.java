/*
 * Tests which video id the Youku SDK plugin hands the host for a link and an identifier, with a
 * MockWebServer as HTTP proxy for any page it fetches; each result is JSON with only mediaIds set.
 */
package com.obnoro.tvbrowser.plugin.youku;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class YouKuSdkBootstrapTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private String parse(String link, String identifier) {
        return YouKuSdkBootstrap.parse("{\"_link\":\"" + link + "\",\"identifier\":\"" + identifier + "\"}");
    }

    @Test
    public void youkuIdIsDecodedFromLink() {
        // The id is taken from the link itself; the zero request count shows that no page was
        // fetched.
        assertEquals("{\"mediaIds\":{\"videoId\":\"30864\"}}",
                parse("http://v.youku.com/v_show/id_XMTIzNDU2.html", "sdk_youku"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void youkuPageIsSearchedWithPatternsInOrder() throws Exception {
        // Expects videoId2's value, though currentEncodeVid's value comes earlier in the body and
        // videoId's quotes are empty.
        server.enqueue(new MockResponse().setBody(
                "videoId = ''; currentEncodeVid:\"XOTk5\"; videoId2= 'XODg4'"));

        assertEquals("{\"mediaIds\":{\"videoId\":\"XODg4\"}}",
                parse("http://v.youku.com/v_show/show.html", "sdk_youku"));
        // The page is fetched at the link exactly as given.
        assertEquals("http://v.youku.com/v_show/show.html", server.takeRequest().getPath());
    }

    @Test
    public void tudouIdIsTakenFromPage() {
        // The Tudou id is the unquoted number after vid: in pageConfig.
        server.enqueue(new MockResponse().setBody("var pageConfig = {vid: 123456, title: 'a'}"));

        assertEquals("{\"mediaIds\":{\"videoId\":\"123456\"}}",
                parse("http://www.tudou.com/programs/view/abc/", "sdk_tudou"));
    }

    @Test
    public void otherIdentifierOrNoLinkGivesNull() {
        // An unknown identifier or a missing _link gives null before any request is made.
        assertNull(parse("http://v.youku.com/v_show/id_XMTIzNDU2.html", "sdk_other"));
        assertNull(YouKuSdkBootstrap.parse("{\"identifier\":\"sdk_youku\"}"));
        assertEquals(0, server.getRequestCount());
    }
}
