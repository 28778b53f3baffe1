/*
 * Tests the Bilibili plugin's parse against a MockWebServer that replies in queue order, then
 * checks the requests it recorded. Each test queues one reply per expected request, so answer
 * calls must follow the plugin's request order, and path() drops a recorded request that a test
 * doesn't check.
 */
package com.obnoro.tvbrowser.plugin.bilibili;

import com.obnoro.tvbrowser.plugin.utils.MD5;
import com.obnoro.tvbrowser.plugin.utils.PluginErrorLog;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BilibiliPluginBootstrapTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Routes plain HTTP through the mock server as a proxy, so each recorded path is the full
        // URL the plugin asked for.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // With debug on no error report is sent; the last test switches it off to see one.
        PluginErrorLog.debug = true;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private void answer(String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setBody(body));
        }
    }

    private String parse(String link) {
        return BilibiliPluginBootstrap.parse("{\"_link\":\"" + link + "\"}");
    }

    private String path() throws InterruptedException {
        return server.takeRequest().getPath();
    }

    /**
     * Takes the next request: the query between '?' and &sign= must hold &cid=CID& and end with
     * &type=TYPE, and sign must be the MD5 of that query followed by the secret string.
     */
    private void assertSignedPlayUrl(String cid, String type) throws InterruptedException {
        String url = path();
        String query = url.substring(url.indexOf('?') + 1, url.indexOf("&sign="));
        assertTrue(url, url.startsWith("http://interface.bilibili.com/playurl?"));
        assertTrue(query, query.contains("&cid=" + cid + "&") && query.endsWith("&type=" + type));
        assertEquals(MD5.md5(query + "YOUR_APP_SECRET"), url.substring(url.indexOf("&sign=") + 6));
    }

    @Test
    public void avLinkGivesSignedPlayUrl() throws Exception {
        // Replies in order: the page with cid 900, the lookup with HTML-escaped quotes giving
        // 1001, then the playurl; the result takes 1001, and without index_N.html the lookup asks
        // for part 1.
        answer("<script>\"cid=900&aid=123\"</script>", "{&quot;cid&quot;:1001}",
                "{\"durl\":[{\"url\":\"http://v/1001.flv\"}]}");

        assertEquals("{\"playUrls\":{\"3\":\"http://v/1001.flv\"}}",
                parse("http://www.bilibili.com/video/av123/"));
        RecordedRequest page = server.takeRequest();
        assertEquals("http://www.bilibili.com/video/av123/", page.getPath());
        assertTrue(page.getHeader("User-Agent").contains("iPad"));
        assertEquals("http://www.bilibilijj.com/Api/AvToCid/123/1", path());
        assertSignedPlayUrl("1001", "flv");
    }

    @Test
    public void partIndexAndSeveralFlvSegmentsGiveFirstMp4Url() throws Exception {
        // index_2 makes the lookup ask for part 2; two flv segments lead to a second playurl
        // request of type mp4, whose first url is the result.
        answer("\"cid=900&", "{&quot;cid&quot;:1002}",
                "{\"durl\":[{\"url\":\"http://v/1.flv\"},{\"url\":\"http://v/2.flv\"}]}",
                "{\"durl\":[{\"url\":\"http://v/a.mp4\"},{\"url\":\"http://v/b.mp4\"}]}");

        assertEquals("{\"playUrls\":{\"3\":\"http://v/a.mp4\"}}",
                parse("http://www.bilibili.com/video/av123/index_2.html"));
        path();
        assertEquals("http://www.bilibilijj.com/Api/AvToCid/123/2", path());
        assertSignedPlayUrl("1002", "flv");
        assertSignedPlayUrl("1002", "mp4");
    }

    @Test
    public void failedCidLookupKeepsPageCid() throws Exception {
        answer("\"cid=900&");
        // Drops the lookup's connection before replying; the result and the sign then keep the
        // page's cid 900, and no recorded request is taken for the lookup.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        answer("{\"durl\":[{\"url\":\"http://v/900.flv\"}]}");

        assertEquals("{\"playUrls\":{\"3\":\"http://v/900.flv\"}}",
                parse("http://www.bilibili.com/video/av123/"));
        path();
        assertSignedPlayUrl("900", "flv");
    }

    @Test
    public void bangumiLinkUsesDanmakuAsCid() throws Exception {
        // No page fetch: the episode JSON named by the number after # comes first, then the
        // playurl signed with danmaku 5005 as cid.
        answer("{\"result\":{\"currentEpisode\":{\"avId\":\"77\",\"danmaku\":\"5005\"}}}",
                "{\"durl\":[{\"url\":\"http://v/5005.flv\"}]}");

        assertEquals("{\"playUrls\":{\"3\":\"http://v/5005.flv\"}}",
                parse("http://www.bilibili.com/bangumi/play#155482"));
        assertEquals("http://bangumi.bilibili.com/web_api/episode/155482.json", path());
        assertSignedPlayUrl("5005", "flv");
    }

    @Test
    public void desktopPagePostsAidAndToken() throws Exception {
        // The #change_to_computer marker leads to a token request, then a form POST of aid 456
        // with that token, whose cid 6006 is signed.
        answer("<a id=\"#change_to_computer\"></a><script>aid: '456',</script>",
                "{\"result\":{\"token\":\"T1\"}}", "{\"result\":{\"cid\":\"6006\"}}",
                "{\"durl\":[{\"url\":\"http://v/6006.flv\"}]}");

        assertEquals("{\"playUrls\":{\"3\":\"http://v/6006.flv\"}}",
                parse("http://www.bilibili.com/mobile/cartoon.html"));
        path();
        assertEquals("http://bangumi.bilibili.com/web_api/get_token", path());
        RecordedRequest source = server.takeRequest();
        assertEquals("POST http://bangumi.bilibili.com/web_api/get_source HTTP/1.1",
                source.getRequestLine());
        assertEquals("movie_aid=456&token=T1", source.getBody().readUtf8());
        assertSignedPlayUrl("6006", "flv");
    }

    @Test
    public void unresolvedLinkGivesNullAndReportsOnlyWithoutDebug() throws Exception {
        String link = "http://www.bilibili.com/html/none.html";
        server.enqueue(new MockResponse().setResponseCode(404));
        assertNull(parse(link));
        // Unparseable host JSON gives null without any request.
        assertNull(BilibiliPluginBootstrap.parse("{not json"));
        assertEquals(1, server.getRequestCount());

        PluginErrorLog.debug = false;
        server.enqueue(new MockResponse().setResponseCode(404));
        // Debug off: this empty reply answers the error report that follows the second 404.
        answer("");
        assertNull(parse(link));
        // No requests were taken before, so the first two paths are the page requests of both runs
        // and the third is the report.
        path();
        path();
        String report = path();
        assertTrue(report, report.startsWith("http://pbrec.stats.example/col/list_play?")
                && report.contains("&url=" + URLEncoder.encode(link, "UTF-8") + "&"));
        // Each parse fetched the page once, and only the run without debug added a report.
        assertEquals(3, server.getRequestCount());
    }
}
