/*
 * Builds a report as a JSON object with numeric string keys "1" to "25", and turns byte blocks
 * into encoded packets and back. collect and collectForUseless fill reportData, and toJsonString
 * serializes it. Device ID, OS version, model, maker, MAC, network info, extra info, channel and
 * UUID are cached, the device ID statically for the process and the rest per builder; IP, locale,
 * time and network type are read again on each call. packData writes a length, a type and two
 * length-prefixed blocks big-endian into a GZIP stream and passes the compressed bytes through
 * CryptoUtil.encode. unpackData decodes and decompresses. Failures are printed and give null data
 * or an empty string instead of an exception.
 */
package com.baidu.bair.impl.device;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.common.util.ChannelUtil;
import com.baidu.bair.impl.codec.CryptoUtil;
import com.baidu.bair.impl.device2.DeviceExtraUtil;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetworkUtil;
import com.baidu.bair.impl.system.info.SystemInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：组包类。用于按统一的规则装载用户和基本信息，以JSON的格式存储；用于实现数据的GZIP压缩和编码；用于解码和解压
 * 
 */
public final class ReportBuilder {

    /**
     * Public; set to null if any JSON put fails, in which case toJsonString returns "".
     */
    public JSONObject reportData;
    private String productId;

    /**
     * Static, so the device ID is looked up once per process and shared by all builders, while the
     * cached fields below belong to one instance.
     */
    private static String deviceId;
    private String osVersion;
    private String model;
    private String manufacturer;
    private String extraInfo;
    private String networkInfo;
    private String channel;
    private String macAddress;
    private String uuid;

    public ReportBuilder(String productId) {
        // reportData starts empty; productId is kept for key "14".
        reportData = new JSONObject();
        this.productId = productId;
    }

    /**
     * 
     * collect(设备信息收集集合)
     * 
     * @param context
     * @param appInfo
     * @param userInfo
     *            用户信息
     */
    public final ReportBuilder collect(Context context, AppInfo appInfo,
            String userInfo) {
        try {
            // 若信息尚未缓存，从系统中采集基本信息
            if (deviceId == null) {
                // Each cached field is queried only while still null, so repeated collect calls on
                // one builder reuse the first result.
                deviceId = (String) DefaultUtil.orDefault(
                        DeviceExtraUtil.getDeviceId(context), "<error>");
            }
            if (osVersion == null) {
                osVersion = (String) DefaultUtil.orDefault(
                        android.os.Build.VERSION.RELEASE, "<error>");
            }
            if (model == null) {
                model = (String) DefaultUtil.orDefault(android.os.Build.MODEL,
                        "<error>");
            }
            if (manufacturer == null) {
                manufacturer = (String) DefaultUtil.orDefault(
                        android.os.Build.MANUFACTURER, "<error>");
            }
            if (macAddress == null) {
                macAddress = (String) DefaultUtil.orDefault(
                        DeviceInfoUtil.getMacAddress(context), "<error>");
            }
            if (networkInfo == null) {
                networkInfo = (String) DefaultUtil.orDefault(
                        SystemInfoUtil.getNetworkInfo(context), "<error>");
            }

            if (extraInfo == null) {
                extraInfo = (String) DefaultUtil.orDefault(
                        DeviceExtraUtil.getExtraInfo(context), "<error>");
            }

            if (channel == null) {
                channel = (String) DefaultUtil.orDefault(
                        ChannelUtil.getChannel(context), "<error>");
            }
            if (uuid == null) {
                uuid = (String) DefaultUtil.orDefault(SystemInfoUtil.getUuid(),
                        "<error>");
            }

            // 开始进行收集组包操作
            reportData.put("1", deviceId);
            reportData.put("2", osVersion);
            reportData.put("3", model);
            reportData.put("4", manufacturer);

            reportData.put("5",
                    DefaultUtil.orDefault(Locale.getDefault()
                            .getLanguage(), "<error>"));
            reportData.put("6",
                    DefaultUtil.orDefault(Locale.getDefault()
                            .getCountry(), "<error>"));
            reportData.put("7",
                    DefaultUtil.orDefault(appInfo.appKey, "<error>"));
            // MAC and network info come from the cached fields, not fresh lookups.
            reportData.put("8", macAddress);
            reportData.put("9",
                    DefaultUtil.orDefault(
                            DeviceInfoUtil.getIpAddress(context), "<error>"));
            reportData.put("10",
                    DefaultUtil.orDefault(appInfo.appVersion, "<error>"));
            reportData.put("11",
                    DefaultUtil.orDefault(DeviceInfoUtil
                            .getSimOperator(context.getApplicationContext()),
                            "<error>"));
            reportData.put("12", DefaultUtil.orDefault(DeviceInfoUtil
                    .getScreenSize(context.getApplicationContext()), "<error>"));
            // appId and productId use the one-argument orDefault, unlike the other fields, which
            // pass "<error>".
            reportData.put("13",
                    DefaultUtil.orDefault(appInfo.appId));
            reportData.put("14",
                    DefaultUtil.orDefault(productId));
            reportData.put("15", networkInfo);

            reportData.put("16",
                    DefaultUtil.orDefault(DeviceInfoUtil.getServiceInfo(),
                            "<error>"));
            reportData.put("17", DefaultUtil.orDefault(
                    Boolean.valueOf(DeviceInfoUtil.isSdCardMounted()),
                    "<error>"));
            reportData.put("18",
                    DefaultUtil.orDefault(
                            NetworkUtil.getNetworkType(context), "<error>"));
            reportData.put("19", extraInfo);
            reportData.put("20", channel);
            reportData.put("21", uuid);
            // Key "22" is always the integer 1.
            reportData.put("22", 1);

            reportData.put("23",
                    DefaultUtil.orDefault(DeviceInfoUtil.getCurrentTime(),
                            "<error>"));

            reportData.put("24",
                    DefaultUtil.orDefault(userInfo, "<error>"));

            reportData.put(
                    "25",
                    DefaultUtil
                            .orDefault(appInfo.sourceTag, "<error>"));
        } catch (JSONException exception) {
            exception.printStackTrace();
            // Any JSONException discards the whole report by nulling reportData, which
            // toJsonString then renders as "".
            reportData = null;
        }
        // Returns this so the builder can be chained, e.g. collect(...).toJsonString().
        return this;
    }

    /**
     * 与collect相同，但时间字段固定填写为"report_useless_data"
     */
    public final ReportBuilder collectForUseless(Context context,
            AppInfo appInfo, String userInfo) {
        try {
            // 若信息尚未缓存，从系统中采集基本信息
            if (deviceId == null) {
                deviceId = (String) DefaultUtil.orDefault(
                        DeviceExtraUtil.getDeviceId(context), "<error>");
            }
            if (osVersion == null) {
                osVersion = (String) DefaultUtil.orDefault(
                        android.os.Build.VERSION.RELEASE, "<error>");
            }
            if (model == null) {
                model = (String) DefaultUtil.orDefault(android.os.Build.MODEL,
                        "<error>");
            }
            if (manufacturer == null) {
                manufacturer = (String) DefaultUtil.orDefault(
                        android.os.Build.MANUFACTURER, "<error>");
            }
            if (macAddress == null) {
                macAddress = (String) DefaultUtil.orDefault(
                        DeviceInfoUtil.getMacAddress(context), "<error>");
            }
            if (networkInfo == null) {
                networkInfo = (String) DefaultUtil.orDefault(
                        SystemInfoUtil.getNetworkInfo(context), "<error>");
            }

            if (extraInfo == null) {
                extraInfo = (String) DefaultUtil.orDefault(
                        DeviceExtraUtil.getExtraInfo(context), "<error>");
            }

            if (channel == null) {
                channel = (String) DefaultUtil.orDefault(
                        ChannelUtil.getChannel(context), "<error>");
            }
            if (uuid == null) {
                uuid = (String) DefaultUtil.orDefault(SystemInfoUtil.getUuid(),
                        "<error>");
            }

            // 开始进行收集组包操作
            reportData.put("1", deviceId);
            reportData.put("2", osVersion);
            reportData.put("3", model);
            reportData.put("4", manufacturer);

            reportData.put("5",
                    DefaultUtil.orDefault(Locale.getDefault()
                            .getLanguage(), "<error>"));
            reportData.put("6",
                    DefaultUtil.orDefault(Locale.getDefault()
                            .getCountry(), "<error>"));
            reportData.put("7",
                    DefaultUtil.orDefault(appInfo.appKey, "<error>"));
            reportData.put("8", macAddress);
            reportData.put("9",
                    DefaultUtil.orDefault(
                            DeviceInfoUtil.getIpAddress(context), "<error>"));
            reportData.put("10",
                    DefaultUtil.orDefault(appInfo.appVersion, "<error>"));
            reportData.put("11",
                    DefaultUtil.orDefault(DeviceInfoUtil
                            .getSimOperator(context.getApplicationContext()),
                            "<error>"));
            reportData.put("12", DefaultUtil.orDefault(DeviceInfoUtil
                    .getScreenSize(context.getApplicationContext()), "<error>"));
            reportData.put("13",
                    DefaultUtil.orDefault(appInfo.appId));
            reportData.put("14",
                    DefaultUtil.orDefault(productId));
            reportData.put("15", networkInfo);

            reportData.put("16",
                    DefaultUtil.orDefault(DeviceInfoUtil.getServiceInfo(),
                            "<error>"));
            reportData.put("17", DefaultUtil.orDefault(
                    Boolean.valueOf(DeviceInfoUtil.isSdCardMounted()),
                    "<error>"));
            reportData.put("18",
                    DefaultUtil.orDefault(
                            NetworkUtil.getNetworkType(context), "<error>"));
            reportData.put("19", extraInfo);
            reportData.put("20", channel);
            reportData.put("21", uuid);
            reportData.put("22", 1);

            // The only difference from collect: key "23" holds this fixed marker instead of the
            // current time, and addTimestamp replaces it if applied later.
            reportData.put("23", "report_useless_data");

            reportData.put("24",
                    DefaultUtil.orDefault(userInfo, "<error>"));

            reportData.put(
                    "25",
                    DefaultUtil
                            .orDefault(appInfo.sourceTag, "<error>"));
        } catch (JSONException exception) {
            exception.printStackTrace();
            reportData = null;
        }
        return this;
    }

    /**
     * 用于在统一加解密前为上报数据添加时间戳
     * 
     */
    public static String addTimestamp(String preData) {
        try {
            // Parses the string, overwrites key "23" with the current time and serializes it
            // again; input that is not valid JSON is returned unchanged.
            JSONObject data = new JSONObject(preData);
            data.put("23",
                    DefaultUtil.orDefault(DeviceInfoUtil.getCurrentTime(),
                            "<error>"));
            preData = data.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return preData;
    }

    /**
     * 对传入的header数据和body数据进行GZIP包装；对被GZIP包装后的数据进行CryptoUtil编码。 注意“大-端”原则。
     * 
     * @param headerData
     * @param bodyData
     * @return 组包后封装的数据。若组包发生错误，组包后的数据将为null。
     */
    public static byte[] packData(byte[] headerData, byte[] bodyData) {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        GZIPOutputStream gzipStream = null;
        byte[] packedData = null;

        // 包长="包长"+"包类型"+"Header数据块"+"Body数据块"
        byteStream = new ByteArrayOutputStream();
        // Counts the uncompressed layout: a 4-byte length, a 2-byte type and a 4-byte length
        // before each block. A 10-byte header with a 20-byte body gives 4 + 2 + 14 + 24 = 44.
        int packageLen = 4 + 2 + (4 + headerData.length) + (4 + bodyData.length);
        try {
            gzipStream = new GZIPOutputStream(byteStream);
            dataStream = new DataOutputStream(gzipStream);
            {
                // DataOutputStream writes ints and shorts big-endian; the type field is always 0
                // here.
                dataStream.writeInt(packageLen);
                dataStream.writeShort(0);

                dataStream.writeInt(headerData.length);
                dataStream.write(headerData);

                dataStream.writeInt(bodyData.length);
                dataStream.write(bodyData);
            }
            {
                // Closing the data and GZIP streams writes the GZIP trailer, which must happen
                // before toByteArray or the compressed bytes are incomplete.
                dataStream.close();
                gzipStream.close();
            }
            // If an IOException occurs, packedData stays null once the streams are closed below.
            packedData = CryptoUtil.encode(byteStream.toByteArray());
            byteStream.close();
        } catch (IOException exception) {
            try {
                if (null != dataStream) {
                    dataStream.close();
                }
                if (null != gzipStream) {
                    gzipStream.close();
                }
                if (null != byteStream) {
                    byteStream.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            exception.printStackTrace();
        }
        return packedData;
    }

    private static byte[] readAll(GZIPInputStream gzipStream) throws IOException {
        ByteArrayOutputStream strOutStream = null;
        int readLen;
        // Copies decompressed bytes in chunks of up to 8192 while available() reports more,
        // skipping reads that return zero or -1.
        byte[] buffer = new byte[8192];

        strOutStream = new ByteArrayOutputStream();
        while (gzipStream.available() > 0) {
            readLen = gzipStream.read(buffer, 0, buffer.length);
            if (0 < readLen) {
                strOutStream.write(buffer, 0, readLen);
            }
        }
        return strOutStream.toByteArray();
    }

    /**
     * 解码，返回原数据
     * 
     * @param readMD5
     *            编码后的数据
     */
    public static byte[] unpackData(byte[] readMD5) {
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;
        GZIPInputStream gzipStream = null;
        byte[] unpackedData = null;

        if (null != readMD5) {
            // The input is decoded with CryptoUtil first; a null input or a null decode result
            // gives null without any decompression.
            readMD5 = CryptoUtil.decode(readMD5);
            if (null != readMD5) {
                byteStream = new ByteArrayInputStream(readMD5);
                try {
                    dataStream = new DataInputStream(byteStream);
                    gzipStream = new GZIPInputStream(dataStream);
                    // The result is the whole decompressed buffer; the length, type and header
                    // fields that packData writes are neither parsed nor stripped here.
                    byte[] data = readAll(gzipStream);
                    byteStream.close();
                    dataStream.close();
                    gzipStream.close();
                    unpackedData = data;
                } catch (IOException exception) {
                    // On failure unpackedData stays null.
                    try {
                        if (null != dataStream) {
                            dataStream.close();
                        }
                        if (null != gzipStream) {
                            gzipStream.close();
                        }
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    exception.printStackTrace();
                }
            }
        }
        return unpackedData;
    }

    /**
     * 
     * toJsonString(将当前的报文信息按照JSON的格式转码生成字符串)
     * 
     * @return
     */
    public final String toJsonString() {
        String result = "";
        // Gives "" when a failed collect nulled reportData, and "{}" for a builder that was never
        // filled.
        if (null != reportData) {
            result = reportData.toString();
            if (result == null) {
                result = "";
            }
        }
        return result;
    }
}
