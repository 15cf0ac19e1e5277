/*
 * Builds an object from a class name by reflection, using its no-argument constructor. Any failure
 * is logged and swallowed, so callers get null instead of an exception.
 */
package com.game.sdk.common.utils;

import com.game.sdk.common.log.Log;

/**
 * Creates objects from class names (plugins, the OAID implementation).
 */
public class ClassUtils {

    /**
     * A new instance made with the public no-argument constructor of className, or null when the
     * class is missing or cannot be instantiated.
     */
    public static Object doNoArgsInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as ExceptionInInitializerError or
            // LinkageError from loading the class, not just exceptions.
            Log.e("XSDK", "create instance failed. class:" + className, e);
            return null;
        }
    }
}
