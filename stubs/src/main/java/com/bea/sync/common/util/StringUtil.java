// Stand-in for the sync host: string splitting helpers.
package com.bea.sync.common.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /**
     * The text before the first separator, or the whole text without one: ("t3://h:1", ':') gives "t3".
     */
    public static String getFirstPart(String text, char separator) {
        int index = text.indexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * The text after the last separator, or the whole text without one: ("t3://h:1", ':') gives "1".
     */
    public static String getLastPart(String text, char separator) {
        return text.substring(text.lastIndexOf(separator) + 1);
    }

    /**
     * The text after the first separator, or "" without one: ("t3://h:1", ':') gives "//h:1".
     */
    public static String getAllButFirstPart(String text, char separator) {
        int index = text.indexOf(separator);
        return index < 0 ? "" : text.substring(index + 1);
    }

    /**
     * The parts between separators, empty ones included: ("h:1/cf/q", "/") gives [h:1, cf, q].
     */
    public static List<String> split(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        if (text == null) {
            return parts;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts;
    }
}
