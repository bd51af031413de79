/*
 * Helpers for building and taking apart URL strings. They build full API or web URLs for the
 * server in use, fill {name} path templates, and encode or decode query params as UTF-8.
 * makeApiUrl and makeWebUrl read the active server from PPNetwork on each call, so their output
 * follows the current selection. formatForPath is what the network task uses to fill path
 * variables and drop them from its param map.
 */
package com.brareno.network.util;

import android.net.Uri;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.network.PPNetwork;
import com.brareno.network.model.PPApiServer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PPUriUtil {

    private static final PPLogger logger = PPLoggerFactory.getLogger(PPUriUtil.class);
    /**
     * Non-greedy match of a {...} holding at least one character, with group 1 as the name.
     * "{a}/{b}" matches {a} and {b} separately, not the whole string.
     */
    private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

    public static String makeApiUrl(String url) {
        Uri.Builder uriBuilder = new Uri.Builder();
        PPApiServer apiServer = PPNetwork.getApiServer();
        // LOCAL uses http and every other server https. The url is set as an already-encoded path.
        uriBuilder.scheme((apiServer == PPApiServer.LOCAL) ? "http" : "https");
        uriBuilder.encodedAuthority(apiServer.getAddress());
        uriBuilder.encodedPath(url);
        return uriBuilder.toString();
    }

    public static String makeWebUrl(String url) {
        Uri.Builder uriBuilder = new Uri.Builder();
        PPApiServer apiServer = PPNetwork.getApiServer();
        uriBuilder.scheme((apiServer == PPApiServer.LOCAL) ? "http" : "https");
        // Same as makeApiUrl but with the server's web address as authority.
        uriBuilder.encodedAuthority(apiServer.getWebAddress());
        uriBuilder.encodedPath(url);
        return uriBuilder.toString();
    }

    /**
     * Replaces each {name} in path with additionalParams.get(name).toString(); a missing key
     * throws NullPointerException. When removeUsed is true, the used keys are removed, so the map
     * must be mutable. Example: "/users/{id}" with {id=7, q=x} gives "/users/7" and leaves {q=x}.
     */
    public static String formatForPath(String path, Map<String, ?> additionalParams, boolean removeUsed) {

        StringBuffer sb = new StringBuffer(path);
        Matcher m = PATH_VAR_PATTERN.matcher(sb.toString());
        // Each pass replaces only the first match, then resets the matcher on the new string, so
        // the scan starts over. A value that itself contains {x} would be matched again. With no
        // match, the path comes back unchanged.
        while (m.find()) {
            sb = new StringBuffer();
            String var = m.group(1);
            // The value is quoted, so '$' and '\' in it are kept as they are.
            m.appendReplacement(sb, Matcher.quoteReplacement(additionalParams.get(var).toString()));
            m.appendTail(sb);
            m.reset(sb.toString());

            if (removeUsed)
                additionalParams.remove(var);
        }

        return sb.toString();
    }

    public static String appendUrlParam(Map<String, Object> params) {

        StringBuilder strParam = new StringBuilder();

        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Entries with null values are skipped, and the rest are joined with "&" in the map's
            // iteration order. For example, {a=1, b=null, c="x y"} gives "a=1&c=x+y".
            if (e.getValue() != null) {
                if (strParam.length() > 0) {
                    strParam.append("&");
                }
                strParam.append(encodeUrlUtf8(e.getKey())).append("=").append(encodeUrlUtf8(e.getValue().toString()));
            }
        }

        return strParam.toString();
    }

    public static Map<String, String> parseUrlParams(String url) {

        Map<String, String> params = new HashMap<String, String>();

        // Only text after the first "?" is read. Pieces without "=" are dropped, and a repeated
        // name keeps its last value. For example, "p?a=1&b&a=%20" gives {a=" "}.
        int queryStart = url.indexOf("?");
        if (queryStart != -1) {
            String[] query = url.substring(queryStart + 1).split("&");
            for (String q : query) {
                // Splits on the first "=" only, so "a=b=c" maps a to "b=c".
                int equalIndex = q.indexOf("=");
                if (-1 != equalIndex) {
                    String name = q.substring(0, equalIndex);
                    String value = q.substring(equalIndex + 1);
                    params.put(decodeUrlUtf8(name), decodeUrlUtf8(value));
                }
            }
        }

        return params;
    }

    public static String encodeUrlUtf8(final String value) {
        try {
            // If the charset is not supported, a warning is logged and the input is returned as
            // is.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.w("URLEncode value : %s", e, value);
        }
        return value;
    }

    public static String decodeUrlUtf8(final String value) {
        try {
            // If the charset is not supported, a warning is logged and the input is returned
            // undecoded.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.w("URLDecode value : %s", e, value);
        }
        return value;
    }
}
