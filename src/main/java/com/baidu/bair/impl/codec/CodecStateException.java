/*
 * Checked exception type for failures tied to an encode or decode phase; it also exposes four
 * public mutable static byte fields that nothing here reads.
 */
package com.baidu.bair.impl.codec;

/**
 * 在 encode/decode 过程中抛出的异常
 *
 * 这是与 encode/decode 阶段相关的异常
 *
 */
@SuppressWarnings("serial")
public final class CodecStateException extends Exception {

    public static byte codeD = 0x57;
    public static byte codeC = 0x36;
    public static byte codeB = (byte) 0x96;
    public static byte codeA = 0x46;

}
