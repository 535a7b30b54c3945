package com.baidu.bair.ext.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's distribution channel: the text of the bundled asset "channel" (its lines joined), or
 * "1" when the asset is missing or empty, as the app itself reads it.
 */
public final class ChannelUtil {

    public static String getChannel(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("channel")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "1";
        }
        return sb.length() == 0 ? "1" : sb.toString();
    }
}
