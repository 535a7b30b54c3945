/*
 * Checked exception type for codec failures that also exposes four public mutable static byte
 * fields, which have no behaviour of their own here.
 */
package com.baidu.bair.impl.codec;

/**
 * 在 encode/decode 过程中抛出的异常
 *
 */
@SuppressWarnings("serial")
public final class CodecException extends Exception {

    public static byte codeD = 0x23;
    public static byte codeC = 0x03;
    public static byte codeB = 0x13;
    public static byte codeA = 0x23;

}
