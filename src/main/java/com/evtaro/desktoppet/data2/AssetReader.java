package com.evtaro.desktoppet.data2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads Raw Asset file in java style.
 *
 */
public final class AssetReader {

    /**
     * Reads an asset as text, joining its lines without separators.
     * @return content of asset, or an empty string on I/O errors
     */
    public static String readAsset(Context c, String asset) {

        StringBuilder sb = new StringBuilder();

        AssetManager am = c.getAssets();
        InputStream assetInputStream;
        try {
            // If open or readLine fails, the partial text is dropped and "" is returned.
            assetInputStream = am.open(asset);
            InputStreamReader streamReader = new InputStreamReader(assetInputStream);
            BufferedReader reader = new BufferedReader(streamReader);

            String line;

            while ((line = reader.readLine()) != null) {
                // Line terminators are discarded, so "a\nb" becomes "ab".
                sb.append(line);
            }
            // Closing the reader also closes the asset stream; this is skipped when an exception
            // is thrown.
            streamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return sb.toString();
    }

}
