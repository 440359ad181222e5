// Stand-in for afinal's AjaxParams (not served): request parameters, kept in insertion order.
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Keeps a null value, which is later sent empty; afinal's put skips a pair whose key or value
     * is null.
     */
    public void put(String key, String value) {
        params.put(key, value);
    }

    /** The parameters URL-encoded (UTF-8) as "a=1&b=2"; a null value is sent empty. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() != null ? entry.getValue() : "";
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
