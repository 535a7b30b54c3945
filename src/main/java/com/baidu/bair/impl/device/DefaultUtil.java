package com.baidu.bair.impl.device;

import org.json.JSONObject;

/**
 * Fallbacks for the report header's values.
 */
final class DefaultUtil {

    /** The value, or the fallback when it is null. */
    static Object orDefault(Object value, Object fallback) {
        return value != null ? value : fallback;
    }

    /** The value, or JSONObject.NULL when it is null, so the key stays in the header. */
    static Object orDefault(Object value) {
        return value != null ? value : JSONObject.NULL;
    }
}
