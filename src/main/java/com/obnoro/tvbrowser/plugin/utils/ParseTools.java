package com.obnoro.tvbrowser.plugin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseTools {
    /**
     * Gives group 1 of the first match, or null.
     */
    public static String match(String text, String regex) {
        return match(text, regex, 1);
    }

    /**
     * Gives that group of the first match. No match, or a null text, gives null.
     */
    public static String match(String text, String regex, int group) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // A group that took no part in the match gives null; a group number the regex lacks
        // throws.
        return matcher.find() ? matcher.group(group) : null;
    }
}
