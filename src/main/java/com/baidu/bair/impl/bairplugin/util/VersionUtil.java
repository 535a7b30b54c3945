package com.baidu.bair.impl.bairplugin.util;

/**
 * Turns a version name into a number that orders versions: the first three dotted parts, each
 * 0 to 999 ("1.10" is above "1.9", "1.2" equals "1.2.0").
 */
public final class VersionUtil {

    public static int parseVersion(String version) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        int result = 0;
        for (int i = 0; i < 3; i++) {
            int part = 0;
            if (i < parts.length) {
                String s = parts[i].trim();
                int end = 0;
                while (end < s.length() && end < 3 && Character.isDigit(s.charAt(end))) {
                    end++;
                }
                if (end > 0) {
                    part = Integer.parseInt(s.substring(0, end));
                }
            }
            result = result * 1000 + part;
        }
        return result;
    }
}
