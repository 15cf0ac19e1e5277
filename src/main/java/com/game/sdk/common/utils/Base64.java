/*
 * Wraps android.util.Base64 to turn text into a single-line Base64 string and back, always using
 * UTF-8 for the bytes.
 */
package com.game.sdk.common.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of text (UTF-8, standard alphabet, no line breaks), as AccountStore keeps its accounts.
 */
public class Base64 {

    public static String encode(String text) {
        try {
            // NO_WRAP keeps the result on one line with no trailing newline. For example, "hi"
            // becomes aGk=.
            return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this throw is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes what encode wrote. Text that is not Base64 gives "".
     */
    public static String decode(String text) {
        try {
            return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return "";
        }
    }
}
