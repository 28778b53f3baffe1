/*
 * Stand-in for the video sites and the stats server that the plugin reads, none of which a machine
 * here reaches. The plugin reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=PORT), and it answers each request by its host and path, from the request and
 * stubs/catalog.txt, which it reads at start. Anything else gets a 404.
 *
 *     java stubs/VideoSites.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VideoSites {
    private static final Map<String, String> secrets = new HashMap<>();
    private static final Map<String, List<String>> videoCids = new HashMap<>();
    private static final Map<String, Integer> segments = new HashMap<>();
    private static final Map<String, String> seasons = new HashMap<>();
    private static final Map<String, String> desktops = new HashMap<>();
    private static final Map<String, String> pages = new HashMap<>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/catalog.txt"))) {
            String[] f = line.trim().split("\\s+");
            switch (f[0]) {
                case "appkey": secrets.put(f[1], f[2]); break;
                case "season": seasons.put(f[1], f[2]); break;
                case "desktop": desktops.put(f[1], f[2]); break;
                case "page": pages.put(f[1], f[2]); break;
                case "video":
                    List<String> cids = new ArrayList<>();
                    for (int i = 2; i < f.length; i++) {
                        String[] part = f[i].split(":");
                        cids.add(part[0]);
                        segments.put(part[0], Integer.valueOf(part[1]));
                    }
                    videoCids.put(f[1], cids);
                    break;
                default: break;
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", VideoSites::handle);
        server.start();
        System.out.println("VideoSites on localhost:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        Map<String, String> params = form(query);
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String answer = answer(uri.getHost() + uri.getPath(), query, params);
        byte[] body = answer == null ? new byte[0] : answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String answer(String site, String query, Map<String, String> params) throws IOException {
        Matcher m;
        if ((m = Pattern.compile("www\\.bilibili\\.com/video/av(\\d+)/(index_(\\d+)\\.html)?").matcher(site)).matches()) {
            String cid = cid(m.group(1), m.group(3) == null ? "1" : m.group(3));
            return cid == null ? null : "<script>var flashvars = \"cid=" + cid + "&aid=" + m.group(1) + "\";</script>";
        }
        if ((m = Pattern.compile("www\\.bilibilijj\\.com/Api/AvToCid/(\\d+)/(\\d+)").matcher(site)).matches()) {
            String cid = cid(m.group(1), m.group(2));
            return cid == null ? null : "{&quot;cid&quot;:" + cid + "}";
        }
        if ((m = Pattern.compile("bangumi\\.bilibili\\.com/web_api/episode/(\\d+)\\.json").matcher(site)).matches()) {
            String aid = seasons.get(m.group(1));
            String cid = cid(aid, "1");
            return cid == null ? null
                    : "{\"result\":{\"currentEpisode\":{\"avId\":\"" + aid + "\",\"danmaku\":\"" + cid + "\"}}}";
        }
        if (site.equals("bangumi.bilibili.com/web_api/get_token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return "{\"result\":{\"token\":\"" + token + "\"}}";
        }
        if (site.equals("bangumi.bilibili.com/web_api/get_source")) {
            String cid = tokens.contains(params.get("token")) ? cid(params.get("movie_aid"), "1") : null;
            return cid == null ? null : "{\"result\":{\"cid\":\"" + cid + "\"}}";
        }
        if (site.equals("interface.bilibili.com/playurl")) {
            return playUrl(query, params);
        }
        if (site.equals("pbrec.stats.example/col/list_play")) {
            System.out.println("error report: type=" + params.get("type") + " t=" + params.get("t") + " id="
                    + params.get("id") + " url=" + params.get("url") + " model=" + params.get("model"));
            return "";
        }
        if (desktops.containsKey(site)) {
            return "<script>$(\"#change_to_computer\").show(); var video = {aid: '" + desktops.get(site) + "'};</script>";
        }
        if (pages.containsKey(site)) {
            return site.contains("tudou") ? "var pageConfig = {vid: " + pages.get(site) + ", type: 'video'};"
                    : "<script>var videoId = '" + pages.get(site) + "';</script>";
        }
        return null;
    }

    /** One durl entry a flv segment of the cid, or one for mp4; no durl for a bad sign or an unknown cid. */
    private static String playUrl(String query, Map<String, String> params) throws IOException {
        int signAt = query.indexOf("&sign=");
        String secret = secrets.get(params.get("appkey"));
        String cid = params.get("cid");
        if (signAt < 0 || secret == null || !segments.containsKey(cid)
                || !md5(query.substring(0, signAt) + secret).equals(params.get("sign"))) {
            return "{\"code\":-1}";
        }
        boolean mp4 = "mp4".equals(params.get("type"));
        List<String> durl = new ArrayList<>();
        for (int i = 1; i <= (mp4 ? 1 : segments.get(cid)); i++) {
            durl.add("{\"url\":\"http://video.bilibili.com/" + cid + (mp4 ? ".mp4" : "-" + i + ".flv") + "\"}");
        }
        return "{\"durl\":[" + String.join(",", durl) + "]}";
    }

    private static String cid(String aid, String part) {
        List<String> cids = videoCids.get(aid);
        int index = Integer.parseInt(part);
        return cids == null || index < 1 || index > cids.size() ? null : cids.get(index - 1);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static String md5(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
