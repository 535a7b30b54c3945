/*
 * Computes MD5 digests of a file, a string or a byte array as 32-character hex strings, lowercase
 * from the first three methods and uppercase from bytesMd5Upper. The lowercase variants swallow
 * failures and return "", whereas bytesMd5Upper rethrows a missing MD5 algorithm as a
 * RuntimeException. DeviceExtraUtil builds its identifiers from the uppercase form.
 */
package com.baidu.bair.impl.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileHashUtil
{
    /**
     * Streams the file in 1 KB chunks, stopping when read returns 0 or -1; a missing or unreadable
     * file gives "" instead of an exception.
     */
    public static String fileMd5(String fileLocalPath)
    {
        String md5 = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(fileLocalPath);

            byte[] b = new byte[1024];
            int read = 0;
            while ((read = is.read(b)) > 0)
            {
                md.update(b, 0, read);
            }
            is.close();
            byte[] md5Bytes = md.digest();
            StringBuffer tempBfr = new StringBuffer("");
            for (int index = 0; index < md5Bytes.length; ++index)
            {
                // Shifting negative bytes into 0..255 and zero-padding keeps exactly two digits
                // per byte: -1 becomes 255 and "ff", 10 becomes "0a".
                int tempInt = md5Bytes[index];
                if (tempInt < 0)
                {
                    tempInt += 256;
                }

                if (tempInt < 16)
                {
                    tempBfr.append("0");
                }

                tempBfr.append(Integer.toHexString(tempInt));
            }
            md5 = tempBfr.toString();
        }
        catch (Exception e)
        {
        }

        return md5;
    }

    public static String stringMd5(String in)
    {
        String md5 = "";
        // null input returns "" without hashing.
        if (null == in)
        {
            md5 = "";
        }
        else
        {
            try
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                md.update(in.getBytes());
                byte[] md5Bytes = md.digest();
                StringBuffer tempBfr = new StringBuffer("");
                for (int index = 0; index < md5Bytes.length; ++index)
                {
                    int tempInt = md5Bytes[index];
                    if (tempInt < 0)
                    {
                        tempInt += 256;
                    }

                    if (tempInt < 16)
                    {
                        tempBfr.append("0");
                    }

                    tempBfr.append(Integer.toHexString(tempInt));
                }
                md5 = tempBfr.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
            }
        }
        return md5;
    }

    /**
     * Same digest and lowercase formatting as stringMd5, applied to raw bytes, so no charset is
     * involved.
     */
    public static String bytesMd5(byte[] in)
    {
        String md5 = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(in);
            byte[] md5Bytes = md.digest();
            StringBuffer tempBfr = new StringBuffer("");
            for (int index = 0; index < md5Bytes.length; ++index)
            {
                int tempInt = md5Bytes[index];
                if (tempInt < 0)
                {
                    tempInt += 256;
                }

                if (tempInt < 16)
                {
                    tempBfr.append("0");
                }

                tempBfr.append(Integer.toHexString(tempInt));
            }
            md5 = tempBfr.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        return md5;
    }
    
    public static String bytesMd5Upper(byte[] in)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(in);
            byte[] byteArray = md.digest();
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte b : byteArray)
            {
                // 0xFF & b yields 0..255: byte -1 gives "FF", and 10 gives "A", which is padded to
                // "0A".
                String hexStr = Integer.toHexString(0xFF & b).toUpperCase();
                if (hexStr.length() == 1)
                {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(hexStr).append("");
            }
            return md5StrBuff.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Unlike the other methods, a missing MD5 provider surfaces as a RuntimeException
            // rather than as "".
            throw new RuntimeException(e.toString());
        }
        
    }
}
