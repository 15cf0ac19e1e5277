/*
 * Computes the request signature by the rule below: the sorted key=value text plus the app key,
 * hashed with MD5 into lowercase hex. Example: {b=2, a=1, sign=x} with key "k" hashes the text
 * "a=1&b=2k".
 */
package com.game.sdk.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request sign. The rule (the server checks it the same way):
 * <ol>
 * <li>take every parameter except the one named "sign" (empty values included, a null value counts
 * as "");</li>
 * <li>sort the keys in ascending String order (String.compareTo);</li>
 * <li>join them as key=value pairs with "&amp;" between pairs, using the raw values (not URL-encoded):
 * "a=1&amp;b=2";</li>
 * <li>append the app key directly, with no separator: "a=1&amp;b=2" + appKey (null counts as "");</li>
 * <li>sign = MD5 of the UTF-8 bytes of that text, as 32 lowercase hex digits.</li>
 * </ol>
 */
public class SignUtils {

    public static String sign(Map<String, String> params, String appKey) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Natural String order compares UTF-16 code units, so uppercase sorts before lowercase:
        // "B" comes before "a".
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // The entry is skipped whenever present, so the result is the same whether or not the
            // map already holds a sign value.
            if ("sign".equals(key)) {
                continue;
            }
            // The separator goes before every pair except the first, so there is no leading or
            // trailing "&". An empty map hashes just the app key.
            if (sb.length() > 0) {
                sb.append('&');
            }
            String val = params.get(key);
            sb.append(key).append('=').append(val == null ? "" : val);
        }
        sb.append(appKey == null ? "" : appKey);

        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so a negative byte prints as two hex
                // digits: -1 becomes "ff", not "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The Java platform requires MD5 and UTF-8 to be present, so this branch is not
            // expected to run; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
