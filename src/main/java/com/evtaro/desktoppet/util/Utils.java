/*
 * Static helpers: dp-to-pixel conversion, one lazily created shared RoleSource, duration and date
 * text, uppercase MD5 hex, ContentValues reads with defaults, name checks, random ints and line
 * counting. The RoleSource is the only state kept.
 */
package com.evtaro.desktoppet.util;

import android.content.ContentValues;
import android.content.Context;

import com.evtaro.desktoppet.business.Bay.BayRecord;
import com.evtaro.desktoppet.business.Bay.RoleProvider;
import com.evtaro.desktoppet.business.Bay.RoleSource;
import com.evtaro.desktoppet.schedule.StatusManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utils {

    private static RoleSource bayStore = null;

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest pixel: 10 dp at density
     * 2.75 is 27.5, plus 0.5 gives 28.
     */
    public static int dp2px(final Context context, final float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static RoleSource getBayStore() {
        // Checking and creating under the class lock means only one RoleProvider is ever made.
        synchronized (Utils.class) {
            if (Utils.bayStore == null) {
                Utils.bayStore = new RoleProvider();
            }
            return Utils.bayStore;
        }
    }

    /**
     * Passes the record to StatusManager as its bay trigger and returns false in every case.
     */
    public static boolean storeRecord(BayRecord record) {
        StatusManager.getInstance().setBayTrigger(record);
        return false;
    }

    /**
     * Zero gives the done text; otherwise the hour and minute parts each appear only when
     * non-zero. 61,000 ms plus 59,000 is 120,000, which is 2 minutes, giving "2分"; 3,600,000 ms
     * gives 60 minutes, so "1时" with no minute part.
     */
    public static String formatDuration(long duration) {
        String str = "";
        if (duration == 0)
            str = "完成!!";
        else {
            duration += 59000L; /* round up to whole minutes */
            long minutes = duration / 60000L;
            int hours = (int) (minutes / 60);
            int minutesLeft = (int) (minutes % 60);

            if (hours != 0)
                str += hours + "时";
            if (minutesLeft != 0)
                str += minutesLeft + "分";
        }
        return str;
    }

    /**
     * Compares calendar dates in the default time zone by formatting both with the same pattern.
     */
    public static boolean isSameDay(long first, long second) {
        Date d1 = new Date(first);
        Date d2 = new Date(second);
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        return format.format(d1).equals(format.format(d2));
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * digits; null input returns an empty string.
     */
    public static String md5(String string) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            if (string != null) {
                messageDigest.update(string.getBytes());
                byte[] bytes = messageDigest.digest();
                StringBuilder builder = new StringBuilder();

                for (byte aByte : bytes) {
                    // Masking with 240 and then shifting by 4 gives the high nibble without sign
                    // trouble, so byte -1 gives "FF".
                    builder.append(hexDigits[(aByte & 240) >>> 4]);
                    builder.append(hexDigits[aByte & 15]);
                }
                result = builder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null contentValues, a missing key or a value that getAsInteger cannot convert all give
     * defaultValue.
     */
    public static int getIntOrDefault(ContentValues contentValues, String key, int defaultValue) {
        int i = defaultValue;
        if (contentValues != null) {
            Integer value = contentValues.getAsInteger(key);
            if (value != null) {
                i = value;
            }
        }

        return i;
    }

    public static float getFloatOrDefault(ContentValues contentValues, String key) {
        // 20.0 is the fallback when contentValues is null or the key has no float value.
        float f = 20.0F;
        if (contentValues != null) {
            Float value = contentValues.getAsFloat(key);
            if (value != null) {
                f = value;
            }
        }
        return f;
    }

    public static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");

        return format.format(date);
    }

    /**
     * Accepts 1 to 10 UTF-16 chars with no ASCII space; other whitespace, such as tabs, passes.
     */
    public static boolean isValidName(String name) {
        if (name != null && !name.equals("") && name.length() <= 10 && name.indexOf(" ") == -1) {
            return true;
        }

        return false;
    }

    public static int randomInt(int bound) {
        // A bound of 0 or less gives 0; otherwise the result runs from 0 to bound - 1, so bound 1
        // always gives 0.
        return bound >= 0 && bound != 0 ? (int) (Math.random() * (double) bound) : 0;
    }

    /**
     * Counts newline chars plus one, so "a\nb" and "a\n" both give 2; null or empty text gives 0.
     */
    public static int countLines(String text) {
        int index = 0;
        if (text != null && !text.equals("")) {
            int lines = 1;

            for (; index < text.length(); ++index) {
                if (text.charAt(index) == 10) {
                    ++lines;
                }
            }

            return lines;
        } else {
            return 0;
        }
    }
}
