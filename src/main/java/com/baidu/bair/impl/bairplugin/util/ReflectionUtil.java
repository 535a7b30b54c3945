package com.baidu.bair.impl.bairplugin.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches hidden framework members by name; each returns null when the member can't be reached.
 */
public final class ReflectionUtil {

    /** Calls a static method that takes no argument. */
    public static Object invokeStaticMethod(String className, String methodName) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a field that the named class declares. */
    public static Object getFieldValue(Object target, String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }
}
