/*
 * Checks user names against one fixed pattern that is compiled once and shared.
 */
package com.game.sdk.common.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the player types in.
 */
public class ValidateUtils {

    /**
     * Only ASCII letters, digits and "_" are accepted, so characters such as "-" or non-ASCII
     * letters fail.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_]{6,20}$");

    /**
     * A user name is 6 to 20 characters, each a letter, a digit or "_".
     */
    public static boolean isMatchedUserName(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }
}
