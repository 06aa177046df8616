// Stands in for the backend's request binding: the form fields of one request to the replacement server.
package com.prividor.qq.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The decoded form fields of one request, keyed as the app sends them (e.g. "qqUserInfo.phonenum"). */
final class Params {

    private final Map<String, String> values;

    Params(Map<String, String> values) {
        this.values = values;
    }

    /** The value, trimmed, or null when absent or blank. */
    String get(String key) {
        String v = values.get(key);
        if (v == null || v.trim().length() == 0) {
            return null;
        }
        return v.trim();
    }

    /** The value exactly as sent (null when absent). */
    String raw(String key) {
        return values.get(key);
    }

    /** A comma-separated field as a list without blanks. */
    List<String> list(String key) {
        List<String> result = new ArrayList<String>();
        String v = values.get(key);
        if (v != null) {
            for (String s : v.split(",")) {
                if (s.trim().length() > 0) {
                    result.add(s.trim());
                }
            }
        }
        return result;
    }

    int integer(String key, int defaultValue) {
        try {
            return Integer.parseInt(get(key));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** The fields whose keys start with "prefix.", keyed without it. */
    Map<String, String> withPrefix(String prefix) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(prefix + ".")) {
                result.put(e.getKey().substring(prefix.length() + 1), e.getValue());
            }
        }
        return result;
    }
}
