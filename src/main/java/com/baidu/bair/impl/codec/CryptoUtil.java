package com.baidu.bair.impl.codec;

/**
 * The text form of the SDK's binary data (Base64): the RPC and report frames, the server's text
 * fields and the stored device id file.
 */
public final class CryptoUtil {

    /** Binary to text. */
    public static byte[] encode(byte[] data) {
        return new Base64Codec().encode(data);
    }

    /** Text to binary; line breaks and other bytes outside the alphabet are skipped. */
    public static byte[] decode(byte[] text) {
        return new Base64Codec().decode(text);
    }
}
