/*
 * Builds a device identifier of the form id|reversed setting id. The id is persisted in two
 * Settings.System entries and in an AES-encrypted file baidu/.cuid on external storage, so any
 * surviving copy can restore the others. getDeviceId reads the settings first, then falls back to
 * readStoredId. Only when every copy is empty does it create a new MD5-based id and write it to
 * all three places. readStoredId and writeStoredId share the settingId=id file format and the
 * string from buildCipherKey, which supplies both the AES key and the IV.
 */
package com.baidu.bair.impl.device2;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.bair.ext.common.util.ChannelUtil;
import com.baidu.bair.impl.codec.CodecException;
import com.baidu.bair.impl.codec.CodecStateException;
import com.baidu.bair.impl.codec.CryptoUtil;
import com.baidu.bair.impl.codec.Utf8Strings;
import com.baidu.bair.impl.util.FileHashUtil;
import com.baidu.bair.impl.system.info.SystemInfoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceExtraUtil
{

    /**
     * 返回设备ID与翻转后的setting ID, 以"|"连接
     */
    public static String getDeviceId(Context context)
    {
        // hasException records any failure while reading or writing "bd_setting_i", such as being
        // refused permission to write system settings; in that case every stored copy is skipped
        // and a deterministic hash is returned instead.
        boolean hasException = false;
        String settingId = null;
        try
        {
            settingId = Settings.System.getString(context.getContentResolver(),
                    "bd_setting_i");
            // When no setting id is cached yet, one is taken from SystemInfoUtil and written back,
            // so later calls read the same value.
            if (settingId == null)
                settingId = SystemInfoUtil.getSettingId(context);
            Settings.System
                    .putString(context.getContentResolver(), "bd_setting_i",
                            settingId);
        }
        catch (Exception e)
        {
            hasException = true;
        }

        String channelId = ChannelUtil.getChannel(context);
        if (hasException)
        {
            if (TextUtils.isEmpty(settingId))
            {
                settingId = "0";
            }
            // The id here is the uppercase MD5 of "com.baidu" + settingId + channel, so it stays
            // the same across calls for an unchanged setting id and channel; an empty setting id
            // is first replaced by "0".
            return FileHashUtil.bytesMd5Upper(("com.baidu" + settingId
                    + channelId).getBytes()) + "|"
                    + new StringBuffer(settingId).reverse().toString();
        }
        StringBuffer buf = null;
        ContentResolver val = context.getContentResolver();
        String deviceId ="";
        String settingFieldKey = null;

        if (val != null)
        {
            // Lookup order is the shared "com.baidu.deviceid" entry, then an entry keyed by the
            // hash of "com.baidu" + settingId + channel. A hit on the second key is copied to the
            // shared entry and to the file so that all copies agree.
            deviceId = Settings.System.getString(val, "com.baidu.deviceid");
            if (TextUtils.isEmpty(deviceId))
            {
                settingFieldKey = FileHashUtil.bytesMd5Upper(("com.baidu"
                        + settingId + channelId).getBytes());
                deviceId = Settings.System.getString(
                        context.getContentResolver(), settingFieldKey);
                if (!TextUtils.isEmpty(deviceId))
                {
                    Settings.System.putString(context.getContentResolver(),
                            "com.baidu.deviceid", deviceId);
                    writeStoredId(settingId, deviceId);
                }
            }
        }
        // setting中没有取到, 从文件读取
        if (TextUtils.isEmpty(deviceId))
        {
            // readStoredId returns "" unless the file decrypts to one "="-separated pair whose
            // left side equals settingId, so a file written for a different setting id is ignored.
            deviceId = readStoredId(settingId);
            if (!TextUtils.isEmpty(deviceId))
            {
                Settings.System.putString(context.getContentResolver(),
                        settingFieldKey, deviceId);
                Settings.System.putString(context.getContentResolver(),
                        "com.baidu.deviceid", deviceId);
            }
        }

        if (TextUtils.isEmpty(deviceId))
        {
            // A new id is the 32-character uppercase MD5 of settingId, channel and a random UUID;
            // it differs on every creation, which is why it is written to all three stores.
            deviceId = FileHashUtil.bytesMd5Upper((settingId + channelId + UUID
                    .randomUUID().toString()).getBytes());
            Settings.System.putString(context.getContentResolver(),
                    settingFieldKey, deviceId);
            Settings.System.putString(context.getContentResolver(),
                    "com.baidu.deviceid", deviceId);
            writeStoredId(settingId, deviceId);
        }

        if (settingId == null || settingId == "")
        {
            settingId = "0";
        }
        buf = new StringBuffer(settingId);// 翻转.
        buf = buf.reverse();

        // Example: deviceId "ABC…" with settingId "123456" returns "ABC…|654321".
        return deviceId + "|" + buf.toString();
    }

    /**
     * The build fingerprint, the extra device field of the report header.
     */
    public static String getExtraInfo(Context context)
    {
        return android.os.Build.FINGERPRINT;
    }

    /**
     * Reads all lines of the file, joining them with CRLF, then decodes them with
     * CryptoUtil.decode and decrypts with AES/CBC/PKCS5Padding. Any failure, whether a missing
     * file, a bad padding or a wrong key, is swallowed and yields "".
     */
    private static String readStoredId(String settingKey)
    {
        String result = "";
        if (TextUtils.isEmpty(settingKey))
        {
            result = "";
        }
        else
        {
            File externalDir = Environment.getExternalStorageDirectory();
            File file = new File(externalDir, "baidu/.cuid");
            FileReader fr;
            try
            {
                fr = new FileReader(file);
                BufferedReader reader = new BufferedReader(fr);
                StringBuilder builder = new StringBuilder();
                String s;
                while ((s = reader.readLine()) != null)
                {
                    builder.append(s);
                    builder.append("\r\n");
                }
                reader.close();
                // 解密
                String baseIv = buildCipherKey();
                byte[] data = builder.toString().getBytes();
                byte[] advanceData = CryptoUtil.decode(data);
                byte[] bytes2 = baseIv.getBytes();
                SecretKeySpec key = new SecretKeySpec(bytes2, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] bytes3 = baseIv.getBytes();
                IvParameterSpec iv = new IvParameterSpec(bytes3);

                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                byte[] decryptBytes = cipher.doFinal(advanceData);
                String deString = new String(decryptBytes);

                // Only a split into exactly two parts counts: "key=" splits to a single part
                // because trailing empty strings are dropped, and an id containing "=" gives three
                // parts, so the result stays "".
                String[] arr = deString.split("=");
                if (arr != null && arr.length == 2)
                {
                    if (settingKey.equals(arr[0]))
                    {
                        result = arr[1];
                    }
                }

            }
            catch (FileNotFoundException e)
            {
            }
            catch (IOException e)
            {
            }
            catch (Exception e)
            {
            }

        }
        return result;
    }

    /**
     * Writes settingKey=id encrypted with the same key and IV that readStoredId uses, then encoded
     * by CryptoUtil.encode, replacing the whole file after creating its parent directory. Nothing
     * is written when settingKey is empty, and all failures are ignored.
     */
    private static void writeStoredId(String settingKey, String id)
    {
        if (!TextUtils.isEmpty(settingKey))
        {
            StringBuilder builder = new StringBuilder();
            builder.append(settingKey);
            builder.append("=");
            builder.append(id);
            File externalDir = Environment.getExternalStorageDirectory();
            File file = new File(externalDir, "baidu/.cuid");
            try
            {
                String parent = file.getParent();
                File dir = new File(parent);
                dir.mkdirs();
                FileWriter fw = new FileWriter(file, false);
                // 加密
                String baseIv = buildCipherKey();

                byte[] data = builder.toString().getBytes();
                byte[] bytes2 = baseIv.getBytes();
                SecretKeySpec key = new SecretKeySpec(bytes2, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] bytes3 = baseIv.getBytes();
                IvParameterSpec iv = new IvParameterSpec(bytes3);

                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                byte[] encryptBytes = cipher.doFinal(data);
                byte[] strByte = CryptoUtil.encode(encryptBytes);
                String encString = new String(strByte, "UTF-8");

                fw.write(encString); // 写出数据
                fw.flush();
                fw.close();
            }
            catch (IOException e)
            {

            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * These four public bytes fill the last four of the 16 key positions. Changing any of them
     * makes files written earlier undecryptable, so readStoredId then returns "".
     */
    public static byte keyByte1 = 70;
    public static byte keyByte2 = -106;
    public static byte keyByte3 = 22;
    public static byte keyByte4 = 38;

    /**
     * Collects 16 bytes from Utf8Strings, CodecException, CodecStateException and the fields
     * above, and swaps each byte's high and low nibble (0x1F becomes 0xF1). It returns them as a
     * String whose bytes serve as both AES key and IV.
     */
    private static String buildCipherKey()
    {
        byte[] key = new byte[16];
        key[0] = Utf8Strings.constantA;
        key[1] = Utf8Strings.constantB;
        key[2] = Utf8Strings.constantC;
        key[3] = Utf8Strings.constantD;
        key[4] = CodecException.codeA;
        key[5] = CodecException.codeB;
        key[6] = CodecException.codeC;
        key[7] = CodecException.codeD;
        key[8] = CodecStateException.codeA;
        key[9] = CodecStateException.codeB;
        key[10] = CodecStateException.codeC;
        key[11] = CodecStateException.codeD;

        key[12] = keyByte1;
        key[13] = keyByte2;
        key[14] = keyByte3;
        key[15] = keyByte4;

        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++)
        {
            // 交换每个字节的高低4位
            result[i] = (byte) ((((key[i]) << 4) & 0xf0) | (((key[i]) >> 4) & 0x0f));
        }
        return new String(result);
    }

}
