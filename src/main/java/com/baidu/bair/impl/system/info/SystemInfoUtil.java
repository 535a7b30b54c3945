package com.baidu.bair.impl.system.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * System facts for the report header and the device id: the active network, a fresh uuid and the
 * device's settings id.
 */
public final class SystemInfoUtil {

    /** The active network's type and subtype names, such as "WIFI" or "MOBILE_LTE"; null offline. */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        String subtype = info.getSubtypeName();
        return TextUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + "_" + subtype;
    }

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    /** The device's ANDROID_ID, or a random uuid where it has none. */
    public static String getSettingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }
}
