package com.baidu.bair.impl.crash.data;

import android.app.Application;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.baidu.bair.impl.crash.ReportField;
import com.baidu.bair.impl.device.DeviceInfoUtil;
import com.baidu.bair.impl.device2.DeviceExtraUtil;
import com.baidu.bair.impl.net.PackageChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * The report values that stay the same while the app runs, collected once at start: the app's
 * package and version, the device and its build.
 */
public final class MetadataCollector {

    /**
     * Returns ReportField to value; a value that can't be had is left out.
     */
    public static Map collect(Application app) {
        Map<ReportField, Object> data = new HashMap<ReportField, Object>();
        data.put(ReportField.PACKAGE_NAME, app.getPackageName());
        PackageInfo pi = new PackageChecker(app).getPackageInfo();
        if (pi != null) {
            data.put(ReportField.APP_VERSION_CODE, pi.versionCode);
            if (pi.versionName != null) {
                data.put(ReportField.APP_VERSION_NAME, pi.versionName);
            }
        }
        data.put(ReportField.FILE_PATH, app.getFilesDir().getAbsolutePath());
        data.put(ReportField.INITIAL_CONFIGURATION, app.getResources().getConfiguration().toString());
        data.put(ReportField.PHONE_MODEL, Build.MODEL);
        data.put(ReportField.ANDROID_VERSION, Build.VERSION.RELEASE);
        data.put(ReportField.BRAND, Build.BRAND);
        data.put(ReportField.PRODUCT, Build.PRODUCT);
        data.put(ReportField.BUILD, Build.FINGERPRINT);
        data.put(ReportField.DISPLAY, DeviceInfoUtil.getScreenSize(app));
        try {
            data.put(ReportField.DEVICE_ID, DeviceExtraUtil.getDeviceId(app));
        } catch (RuntimeException e) {
            // left out
        }
        FeatureInfo[] features = app.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            StringBuilder sb = new StringBuilder();
            for (FeatureInfo f : features) {
                sb.append(f.name != null ? f.name : "glEsVersion=" + f.getGlEsVersion()).append('\n');
            }
            data.put(ReportField.DEVICE_FEATURES, sb.toString());
        }
        return data;
    }
}
