package com.baidu.bair.ext.common.util.bytes;

/**
 * Int to and from four little-endian bytes, as the report packets and the quality cache file store them.
 */
public final class ByteConverter {

    public static byte[] toBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
