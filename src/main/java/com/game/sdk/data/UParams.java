/*
 * A string-keyed settings map in which every value is stored as a string. Each typed put converts
 * its argument to text, and each typed getter reads the text back and parses it. The getters
 * return null on a missing key or a parse failure. getInt is the exception and returns 0 in both
 * cases, so a stored 0 cannot be told apart from absence. The map can be built from another map,
 * exported as a JSONObject or dumped as key=value lines, and a second put with the same key
 * overwrites the first.
 */
package com.game.sdk.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只是一个存储数据的集合，没有其他事情
 */
public class UParams {

    /**
     * A HashMap, so toJSONOBject and toString iterate in no fixed order, and null keys and values
     * are accepted.
     */
    private Map<String, String> configs;

    public UParams() {
        configs = new HashMap<String, String>();
    }

    /**
     * Copies the entries one by one into this object's own map, so later changes to the source map
     * do not affect it. A null argument gives an empty instance.
     */
    public UParams(Map<String, String> configs) {
        this();
        if (configs == null) {
            return;
        }

        Iterator<String> iterator = configs.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            put(key, configs.get(key));
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }

        try {
            // parseBoolean gives true only for "true" in any letter case. Any other text, such as
            // "yes" or "1", gives false rather than null.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Byte getByte(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }

        try {
            // Out-of-range text fails to parse. For example, "300" does not fit a byte, so the
            // stack trace is printed and null is returned.
            return Byte.parseByte(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Double getDouble(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }

        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Float getFloat(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }

        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 both for a missing key and for text that does not parse. For example, "12.5" gives
     * 0.
     */
    public int getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Long getLong(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Short getShort(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }

        try {
            return Short.parseShort(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getString(String key) {
        // The stored value can itself be null after put(key, (String) null), and the typed getters
        // then treat the key as missing.
        if (configs.containsKey(key)) {
            return configs.get(key);
        } else {
            return null;
        }
    }

    public void put(String key, byte value) {
        // Numbers are turned into text by concatenation. For example, 1.5f becomes "1.5" and 1e10
        // becomes "1.0E10", both of which parse back through Float or Double.
        configs.put(key, value + "");
    }

    public void put(String key, double value) {
        configs.put(key, value + "");
    }

    public void put(String key, float value) {
        configs.put(key, value + "");
    }

    public void put(String key, int value) {
        configs.put(key, value + "");
    }

    public void put(String key, long value) {
        configs.put(key, value + "");
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public void put(String key, short value) {
        configs.put(key, value + "");
    }

    public void put(String key, boolean value) {
        configs.put(key, String.valueOf(value));
    }

    /**
     * Every value is exported as a JSON string. For example, put("n", 5) exports {"n":"5"}, not a
     * number. A null value is left out, because JSONObject.put with null removes the key.
     */
    public JSONObject toJSONOBject() throws JSONException {
        JSONObject obj = new JSONObject();

        Iterator<String> iterator = configs.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            obj.put(key, configs.get(key));
        }
        return obj;
    }

    @Override
    public String toString() {
        // Each entry, including the last, ends with a newline, and an empty map gives "".
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = configs.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            builder.append(key);
            builder.append("=");
            builder.append(configs.get(key));
            builder.append("\n");
        }
        return builder.toString();
    }
}
