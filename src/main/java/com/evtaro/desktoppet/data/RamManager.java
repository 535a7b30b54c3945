/*
 * Keeps the server-reported leftover memory figure by updating the ram column of the RamAccount
 * row whose _id is 1.
 */
package com.evtaro.desktoppet.data;

import android.content.ContentValues;

import com.evtaro.desktoppet.database.ProviderHelper;

public final class RamManager {

    private static RamManager instance;

    static {
        instance = new RamManager();
    }

    private RamManager() {
    }

    public static RamManager getInstance() {
        return instance;
    }

    /**
     * ResponseHandler calls this only after checking that the value is above zero.
     */
    public static void saveRam(long ramLeftOver) {
        ContentValues values = new ContentValues();
        values.put("ram", ramLeftOver);
        ProviderHelper.getInstance()
                .updateTable("RamAccount", values, "_id=?",
                        new String[] {
                            String.valueOf(1)
                        });
    }
}
