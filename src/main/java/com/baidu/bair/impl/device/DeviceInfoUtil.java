/*
 * Static helpers that read device facts for reports: the Wi-Fi MAC and IPv4 address, the SIM
 * operator name, screen size, network monitor priority, the formatted current time and external
 * storage state. The Wi-Fi and telephony lookups return null when their system service or
 * connection info is unavailable.
 */
package com.baidu.bair.impl.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.bair.impl.svc.services.ServiceManager;

import java.text.SimpleDateFormat;

/**
 * 
 * 类说明：收集设备信息工具类，用于收集获取设备的基本信息，上报数据时会用到这些信息
 * 
 */
public final class DeviceInfoUtil {

    /**
     * 获取Mac地址
     * 
     * @param context
     *            上下文
     * @return 获取当前设备的mac地址。如：01-23-45-67-89-ab
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        if (null != wifiInfo) {
            return wifiInfo.getMacAddress();
        }
        return null;
    }

    /**
     * 获取IP地址
     * 
     * @param context
     *            上下文
     * @return 获取用户通过网络连接所使用的ip地址。如：“192.168.5.201”
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        if (null == wifiInfo) {
            return null;
        }
        long ip = wifiInfo.getIpAddress();
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xff).append(".");
        sb.append((ip >> 8) & 0xff).append(".");
        sb.append((ip >> 16) & 0xff).append(".");
        sb.append((ip >> 24) & 0xff);
        return sb.toString();
    }

    /**
     * 获取网络运营商
     * 
     * @param context
     *            上下文
     * @return 获取获取用户所设置的IMSI相对应的手机服务提供商。如：移动
     */
    public static String getSimOperator(Context context) {
        String extra = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            extra = tm.getSimOperatorName();
        }
        return extra;
    }

    /**
     * 获取屏幕大小
     * 
     * @param context
     *            上下文
     * @return 获取屏幕分辨率。如：“1280,720”
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, then height, separated by a comma.
        String extra = new String(dm.widthPixels + "," + dm.heightPixels);
        return extra;
    }

    public static String getServiceInfo() {
        // The network monitor service's priority from ServiceManager, as a decimal string.
        return String.valueOf(ServiceManager.SingletonHolder.getInstance()
                .getNetMonitorService().getPriority());
    }

    public static String getCurrentTime() {
        // A non-breaking space, not a plain space, separates the date from the time.
        return new SimpleDateFormat("yyyy/MM/dd\u00a0HH:mm:ss")
                .format(System.currentTimeMillis());
    }

    public static boolean isSdCardMounted() {
        // True only in the MEDIA_MOUNTED state, so a read-only mount counts as false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
