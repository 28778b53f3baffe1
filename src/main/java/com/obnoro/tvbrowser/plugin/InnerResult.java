package com.obnoro.tvbrowser.plugin;

import java.util.List;
import java.util.Map;

/**
 * What parse() hands the host, as Gson JSON. Null fields are left out.
 */
public class InnerResult {
    private Map<Integer, String> playUrls;
    private Map<Integer, List<String>> playUrlSegments;
    private Map<String, String> mediaIds;

    /**
     * Leaves segments and ids null, so Gson writes only playUrls; integer keys come out as
     * strings, as in {"playUrls":{"3":"..."}}.
     */
    public InnerResult(Map<Integer, String> playUrls) {
        this.playUrls = playUrls;
    }

    public InnerResult(Map<Integer, String> playUrls, Map<Integer, List<String>> playUrlSegments,
                       Map<String, String> mediaIds) {
        this.playUrls = playUrls;
        this.playUrlSegments = playUrlSegments;
        this.mediaIds = mediaIds;
    }
}
