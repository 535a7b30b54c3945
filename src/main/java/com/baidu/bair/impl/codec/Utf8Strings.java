/*
 * Converts byte arrays to Strings as UTF-8, passing null through as null and turning an
 * unsupported-charset failure into an unchecked IllegalStateException so callers need no try
 * block; the public static byte fields carry no behaviour here.
 */
package com.baidu.bair.impl.codec;

import java.io.UnsupportedEncodingException;

/**
 * UTF-8字符串工具类
 *
 */
public final class Utf8Strings {

    public static byte constantD = 0x13;
    public static byte constantC = 0x23;
    public static byte constantB = 0x03;
    public static byte constantA = 0x33;

    /**
     * 内部函数：把一个byte[]解释成String
     *
     * @param bytes   byte数组
     * @param charset 编码类型
     *
     * @return 返回String
     */
    @SuppressWarnings("PMD")
    private static String newString(final byte[] bytes, final String charset) {
        try {
            return bytes == null ? null : new String(bytes, charset);
        } catch (UnsupportedEncodingException ueex) {
            // Every Java platform must support UTF-8, so toUtf8String never reaches this path.
            throw new IllegalStateException(charset + ": " + ueex);
        }
    }

    /**
     * 把一个byte[]解释成utf-8的String
     *
     * @param bytes byte数组
     *
     * @return 返回String
     */
    @SuppressWarnings("PMD")
    public static String toUtf8String(final byte[] bytes) {
        return newString(bytes, "UTF-8");
    }

}
