/*
 * Builds and parses a framed packet encrypted with AES/ECB/PKCS5Padding, using a key built from
 * the same string on both sides. encode writes a four-byte tag, the version 1, the length-prefixed
 * ciphertext of the data and the length-prefixed encryption of that ciphertext's MD5 text. decode
 * checks the tag and version, reads two length-prefixed blocks and verifies one against the other
 * before decrypting. Both methods return null on failure.
 */
package com.baidu.bair.impl.svc.userknrl.report.impl.protocol;

import com.baidu.bair.impl.util.FileHashUtil;
import com.baidu.bair.ext.common.util.bytes.ByteConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 编码器，解码器
 * 
 */

public final class PacketCodec {

    public static ByteArrayOutputStream encode(byte[] data) {

        try {
            // decode reads the version field and each length field back as four bytes and converts
            // them with ByteConverter.toInt.
            byte[] versionArr = ByteConverter.toBytes(1);

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(),
                    "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] mEncrypted = cipher.doFinal(data);
            byte[] dataLen = ByteConverter.toBytes(mEncrypted.length);

            // The cipher is reused here because doFinal resets it to its initialized state, so the
            // MD5 text is encrypted independently of the data.
            byte[] hashCode = FileHashUtil.bytesMd5(mEncrypted)
                    .getBytes();
            byte[] mEncryptHash = cipher.doFinal(hashCode);
            byte[] mEncryptHashLen = ByteConverter.toBytes(mEncryptHash.length);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                bos.write('b');
                bos.write('a');
                bos.write('i');
                bos.write('r');

                bos.write(versionArr);

                bos.write(dataLen);
                bos.write(mEncrypted);

                bos.write(mEncryptHashLen);
                bos.write(mEncryptHash);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bos;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Any cryptographic setup or encryption failure prints the stack trace and returns null,
        // so callers must handle null.
        return null;

    }

    /**
     * Returns null, the initial value of decrypted, in these cases: a short read, a wrong prefix,
     * a non-positive length, or any version other than 1.
     */
    public static byte[] decode(byte[] is) {
        Cipher mCipher = null;
        byte[] decrypted = null;
        byte[] version = new byte[4];
        int versionNumber = 0;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(is);

            byte[] prefx = new byte[4];
            // ByteArrayInputStream.read returns fewer bytes, or -1, at the end of the input, so
            // each length check detects a truncated packet.
            if (bis.read(prefx, 0, prefx.length) != prefx.length) {
                return decrypted;
            }

            if (prefx[0] != 0x62 || prefx[1] != 0x61 || prefx[2] != 0x69
                    || prefx[3] != 0x72) {
                return decrypted;
            }

            if (bis.read(version, 0, version.length) != version.length) {
                return decrypted;
            }
            versionNumber = ByteConverter.toInt(version);
            if (versionNumber < 0) {
                return decrypted;
            } else if (versionNumber == 1) {

                // In version 1, the first length-prefixed block is held as encryptHash and the
                // second as encryptData.
                byte[] encryptHashLen = new byte[4];
                if (bis.read(encryptHashLen, 0, encryptHashLen.length) != encryptHashLen.length) {
                    return decrypted;
                }
                int ehLen = ByteConverter.toInt(encryptHashLen);
                if (ehLen <= 0) {
                    return decrypted;
                }

                byte[] encryptHash = new byte[ehLen];
                if (bis.read(encryptHash, 0, encryptHash.length) != encryptHash.length) {
                    return decrypted;
                }
                byte[] encryptLen = new byte[4];
                if (bis.read(encryptLen, 0, encryptLen.length) != encryptLen.length) {
                    return decrypted;
                }
                int eLen = ByteConverter.toInt(encryptLen);

                if (eLen <= 0) {
                    return decrypted;
                }
                byte[] encryptData = new byte[eLen];
                if (bis.read(encryptData, 0, encryptData.length) != encryptData.length) {
                    return decrypted;
                }

                mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                SecretKeySpec keySpec = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(),
                        "AES");
                mCipher.init(Cipher.DECRYPT_MODE, keySpec);
                // encryptData is decrypted and its text is compared with the MD5 text of
                // encryptHash. Only when they match is encryptHash decrypted and returned.
                byte[] hashBytes = mCipher.doFinal(encryptData);

                String hashString = new String(hashBytes);
                if (FileHashUtil.bytesMd5(encryptHash).equals(hashString)) {
                    decrypted = mCipher.doFinal(encryptHash);
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return decrypted;

    }

}
