/*
 * Holds the shared output buffer and block arithmetic for a codec that turns every 3 input bytes
 * into 4 characters padded with '='. Subclasses implement encodeChunk, decodeChunk and
 * isInAlphabet, reserving room with ensureCapacity and appending at writePos. encode and decode
 * reset all state, feed the whole input once, call the chunk method again with length -1 so the
 * subclass can flush a partial block, and then copy everything buffered into a fresh array.
 * Because state lives in fields, one instance must not run two operations at once.
 */
package com.baidu.bair.impl.codec;

public abstract class AbstractBaseCodec {

    /**
     * Pad byte used in encoding pad characters.
     */
    protected final byte PAD_BYTE         = (byte)'=';

    /**
     * Number of input bytes in one encoded block.
     */
    private final int BYTES_PER_ENCODED_BLOCK         = 3;

    /**
     * BYTES_PER_ENCODED_BLOCK bytes are read in and encoded to CHARS_PER_ENCODED_BLOCK characters.
     */
    private final int CHARS_PER_ENCODED_BLOCK        = 4;

    /**
     * Initial buffer size.
     */
    private static final int DEFAULT_BUFFER_SIZE     = 8192;


    /**
     * The line length to use when encoding.
     *
     * <p>Always 0, so the output is not divided into lines.</p>
     */
    protected final int lineLength;

    /**
     * The line separator length.
     */
    private final int lineSeparatorLength;

    /**
     * Current buffer.
     * 
     * <p>
     * Null when decoding or encoding has finished.
     * </p>
     */
    protected byte[] buffer;

    /**
     * Position where next character should be written in the buffer.
     */
    protected int writePos;

    /**
     * Position where next character should be read from the buffer.
     */
    private int readPos;

    /**
     * Boolean flag to indicate the EOF has been reached.
     */
    protected boolean eof;
    
    /**
     * Variable used in maintaining the number of bytes, bits, or unfinished characters per line.
     */
    protected int currentLinePos;

    /**
     * Position within the current block, used by subclasses while encoding or decoding.
     */
    protected int modulus;


    /**
     * Encodes data into the internal buffer. Called with a length of -1 to signal the end of input.
     *
     * @param binaryData   Array containing binary data to encode.
     * @param position     Start at this position
     * @param length       Number of bytes available in binaryData
     */
    abstract void encodeChunk(final byte[] binaryData,
                    final int position,
                    final int length);

    /**
     * Decodes data into the internal buffer. Called with a length of -1 to signal the end of input.
     *
     * @param pArray   Array containing encoded data to decode.
     * @param position     Start at this position
     * @param length       Number of bytes available in pArray
     */
    abstract void decodeChunk(final byte[] pArray, final int position, final int length);

    /**
     * Allocates the buffer on first use, or doubles its size when it cannot hold minCapacity more bytes.
     */
    protected final void ensureCapacity(final int minCapacity) {
        // The first allocation is always DEFAULT_BUFFER_SIZE bytes and rewinds both positions;
        // after that, a short buffer is doubled once, e.g. 8192 bytes with writePos 8000 and
        // minCapacity 300 becomes 16384, keeping the bytes already written.
        if (buffer == null || buffer.length < writePos + minCapacity) {
            if (buffer == null) {
                buffer = new byte[DEFAULT_BUFFER_SIZE];
                writePos = 0;
                readPos = 0;
            } else {
                final byte b[] = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, b, 0, buffer.length);
                buffer = b;
            }
        }
    }

    /**
     * Extracts buffered data into the provided array, up to a maximum of length bytes.
     * Returns the number of bytes read into the provided array.
     *
     * @param out byte[] the array receiving the buffered data.
     * @param length int the maximum number of bytes to return
     * @return int the number of bytes read into the output buffer, or -1 at EOF with no buffered data.
     */
    private int readOutput(final byte[] out, final int length) {
        int result = 0;  // current number of bytes read to return
        if (buffer != null) {
            final int len = buffer != null ? writePos - readPos : 0;
            // Copies at most length bytes starting at readPos; once everything written has been
            // read, the buffer is dropped, which lets a later call report -1 when eof is set.
            result = Math.min(len, length);
            System.arraycopy(buffer,
                             readPos,
                             out,
                             0,
                             result);
            readPos += result;
            if (readPos >= writePos) {
                buffer = null; // all buffered data has been read
            }
        } else if (eof) {
            // -1 means the end was reached with nothing left, while 0 means nothing is buffered
            // yet.
            result = -1;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Constructor.
     *
     * @param lineSeparatorLength
     *            Length of the separator placed after each line of encoded data.
     */
    protected AbstractBaseCodec(final int lineSeparatorLength) {
        // lineLength is fixed at 0, so getEncodedLength never adds separators and
        // lineSeparatorLength has no effect on its result.
        this.lineLength = 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * Resets this codec object to its initial values.
     */
    private void reset() {
        buffer = null;
        currentLinePos = 0;
        writePos = 0;
        readPos = 0;
        eof = false;
		modulus = 0;
    }

    /**
     * Encodes a byte array.
     *
     * @param obj bytes to encode
     * @return the encoded bytes, or obj itself if it is null or empty.
     */
    public final byte[] encode(final byte[] obj) {
        // State is reset before the check, and null or empty input is returned as the same
        // reference.
        reset();
        if (obj == null || obj.length == 0) {
            return obj;
        }    

	    encodeChunk(obj, 0, obj.length);
	    // The call with length -1 is the end-of-input signal that lets the subclass emit the final
	    // partial block and its padding.
	    encodeChunk(obj, 0, -1);
	    // readPos is 0 here because reset and the first ensureCapacity both rewind it, so writePos
	    // is the full output length; if nothing was written it is 0 and an empty array comes back.
	    byte[] result = new byte[writePos];
	    readOutput(result, result.length);

        return result;
    }

    /**
     * Decodes a byte array.
     *
     * @param obj bytes to decode
     * @return the decoded bytes, or obj itself if it is null or empty.
     */
    public final byte[] decode(byte[] obj) {
        reset();
        if (obj == null || obj.length == 0) {
            return obj;
        }
	    decodeChunk(obj, 0, obj.length);
	    decodeChunk(obj, 0, -1);
	    // Sized from the unread span, so the returned array holds exactly what the decoder wrote.
	    byte[] result = new byte[writePos - readPos];
	    readOutput(result, result.length);

        return result;

    }

    protected final boolean containsAlphabetOrPad(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (int i = 0; i < arrayOctet.length; i++) {
            // Returns true at the first byte that is '=' or in the subclass alphabet; a null or
            // empty array gives false.
            if (PAD_BYTE == arrayOctet[i] || isInAlphabet(arrayOctet[i])) {
                return true;
            }
        }
        return false;
    
    }

    /**
     * Returns whether or not the octet is in the current alphabet. Does not allow whitespace or pad.
     *
     * @param octet        The value to test
     * @return             true if the value is defined in the current alphabet, false otherwise.
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Calculates the amount of space needed to encode the supplied array.
     *
     * @param obj byte[] array which will later be encoded
     *
     * @return amount of space needed to encoded the supplied array.  
     * Returns a long since a max-len array will require > Integer.MAX_VALUE
     */
    public final long getEncodedLength(final byte[] obj) {
        // Calculate non-chunked size - rounded up to allow for padding
        long len = (long) ((obj.length + BYTES_PER_ENCODED_BLOCK - 1) / BYTES_PER_ENCODED_BLOCK) * CHARS_PER_ENCODED_BLOCK;
        // The base size rounds up to whole blocks in long arithmetic, e.g. 10 bytes give (10+2)/3
        // = 4 blocks, or 16 characters; with lineLength always 0, this branch never runs and that
        // size is the result.
        if (lineLength > 0) {
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }

}
