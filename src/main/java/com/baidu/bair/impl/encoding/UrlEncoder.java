/*
 * Percent-encodes only the non-ASCII bytes of a string in the platform default charset and copies
 * every ASCII byte unchanged, including spaces and reserved characters; null and empty input give
 * an empty string.
 */
package com.baidu.bair.impl.encoding;

public final class UrlEncoder {
    public static String encode(String input) {
        if (input == null || input.equals("")) {
            return "";
        }
        try {
            StringBuffer output = new StringBuffer();
            byte binaryData[] = input.getBytes();
            for (byte b : binaryData) {
                if ((b & 0x80) == 0) {
                    // ascii, 0 - 127
                    output.append((char) b);
                } else {
                    // not ascii, convert to hex
                    output.append('%');
                    // b & 0xff is at least 0x80 here, so the hex is always two lowercase digits,
                    // e.g. é in UTF-8 becomes %c3%a9.
                    output.append(Integer.toHexString(b & 0xff));
                }
            }

            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
