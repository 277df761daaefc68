/*
 * Holds one decoded JSON object as a key-to-value map and builds typed subclasses by name. Request
 * classes register a subclass under a result key in their static blocks. create looks that key up
 * and falls back to a plain ApiObject when nothing is registered, and parseJson then fills the
 * map. Subclasses read fields through get2 and the string helpers, which give null or empty
 * instead of throwing when a key is absent.
 */
package com.zennera.ssamfi.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiObject implements Serializable {
    /**
     * Shared by all threads; register replaces any class stored earlier under the same name.
     */
    private static final Map<String, Class<? extends ApiObject>> classRegistry = new ConcurrentHashMap<>();
    protected HashMap<String, Object> values = new HashMap<>();

    /**
     * create instance
     *
     * @param className String
     * @return ApiObject
     */
    static public ApiObject create(String className) {
        Class<? extends ApiObject> clazz = classRegistry.get(className);
        try {
            // newInstance needs a public no-argument constructor; a registered class without one
            // ends in the RuntimeException below.
            return (clazz != null) ? clazz.newInstance() : new ApiObject();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of className.", e);
        }
    }

    /**
     * register class
     *
     * @param className String
     * @param clazz     Class
     */
    static public void register(String className, Class<? extends ApiObject> clazz) {
        classRegistry.put(className, clazz);
    }

    // 값 조회
    public Object get2(String key) {
        return values.get(key);
    }

    // String 조회
    public String getString(String key) {
        Object value = get2(key);
        // A non-String value stored under the key makes this cast throw ClassCastException.
        return (value == null) ? null : (String) value;
    }

    // String 조회
    public String getStringOrEmpty(String key) {
        String value = getString(key);
        return (value == null) ? "" : value;
    }

    // 객체 파싱
    protected void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = json.get(key);

            // JSON nulls are skipped, so a null field reads the same as an absent one; a repeated
            // key overwrites the earlier entry.
            if (!JSONObject.NULL.equals(val)) {
                put(key, val);
            }
        }
    }

    // 값 삽입
    public ApiObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
