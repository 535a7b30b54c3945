package com.baidu.bair.impl.codec;

/**
 * Base64 text codec (RFC 4648 alphabet, '=' padding, no line breaks) on AbstractBaseCodec. Decoding
 * skips every byte outside the alphabet, such as line breaks, and stops at the first pad.
 */
public final class Base64Codec extends AbstractBaseCodec {

    private static final byte[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };

    private static final int MASK_6BITS = 0x3f;

    private static final int MASK_8BITS = 0xff;

    /** Bits gathered for the block in progress. */
    private int bitWorkArea;

    public Base64Codec() {
        super(0);
    }

    @Override
    void encodeChunk(final byte[] in, int position, final int length) {
        if (eof) {
            return;
        }
        if (length < 0) {
            eof = true;
            if (modulus == 0) {
                return;
            }
            ensureCapacity(4);
            if (modulus == 1) {
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 2) & MASK_6BITS];
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea << 4) & MASK_6BITS];
                buffer[writePos++] = PAD_BYTE;
                buffer[writePos++] = PAD_BYTE;
            } else {
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 10) & MASK_6BITS];
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 4) & MASK_6BITS];
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea << 2) & MASK_6BITS];
                buffer[writePos++] = PAD_BYTE;
            }
            return;
        }
        for (int i = 0; i < length; i++) {
            ensureCapacity(4);
            modulus = (modulus + 1) % 3;
            bitWorkArea = (bitWorkArea << 8) + (in[position++] & MASK_8BITS);
            if (modulus == 0) {
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 18) & MASK_6BITS];
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 12) & MASK_6BITS];
                buffer[writePos++] = ENCODE_TABLE[(bitWorkArea >> 6) & MASK_6BITS];
                buffer[writePos++] = ENCODE_TABLE[bitWorkArea & MASK_6BITS];
            }
        }
    }

    @Override
    void decodeChunk(final byte[] in, int position, final int length) {
        if (eof) {
            return;
        }
        if (length < 0) {
            eof = true;
        }
        for (int i = 0; i < length; i++) {
            byte b = in[position++];
            if (b == PAD_BYTE) {
                eof = true;
                break;
            }
            int value = valueOf(b);
            if (value >= 0) {
                ensureCapacity(3);
                modulus = (modulus + 1) % 4;
                bitWorkArea = (bitWorkArea << 6) + value;
                if (modulus == 0) {
                    buffer[writePos++] = (byte) ((bitWorkArea >> 16) & MASK_8BITS);
                    buffer[writePos++] = (byte) ((bitWorkArea >> 8) & MASK_8BITS);
                    buffer[writePos++] = (byte) (bitWorkArea & MASK_8BITS);
                }
            }
        }
        // The bits left over after the last full block hold one or two more bytes.
        if (eof && modulus != 0) {
            ensureCapacity(3);
            if (modulus == 2) {
                buffer[writePos++] = (byte) ((bitWorkArea >> 4) & MASK_8BITS);
            } else if (modulus == 3) {
                buffer[writePos++] = (byte) ((bitWorkArea >> 10) & MASK_8BITS);
                buffer[writePos++] = (byte) ((bitWorkArea >> 2) & MASK_8BITS);
            }
            modulus = 0;
        }
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        return valueOf(octet) >= 0;
    }

    private static int valueOf(byte octet) {
        if (octet >= 'A' && octet <= 'Z') {
            return octet - 'A';
        }
        if (octet >= 'a' && octet <= 'z') {
            return octet - 'a' + 26;
        }
        if (octet >= '0' && octet <= '9') {
            return octet - '0' + 52;
        }
        if (octet == '+') {
            return 62;
        }
        if (octet == '/') {
            return 63;
        }
        return -1;
    }
}
