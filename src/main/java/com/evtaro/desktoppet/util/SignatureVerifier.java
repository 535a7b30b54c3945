/*
 * Checks whether the app's own signing certificates, hashed together with MD5, match one fixed
 * lowercase hex digest. It returns false for an empty package name, a missing signatures array or
 * any of the caught exceptions.
 */
package com.evtaro.desktoppet.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureVerifier {
    public static boolean verifySignature(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array.
            Signature[] array = packageManager.getPackageInfo(packageName, 64).signatures;
            if (array != null) {
                StringBuilder builder = new StringBuilder();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                if (messageDigest != null) {
                    for (Signature signature : array) {
                        // All certificates feed one digest in array order, so their order changes
                        // the result.
                        messageDigest.update(signature.toByteArray());
                    }
                }
                for (byte b : messageDigest.digest()) {
                    // Each byte becomes two lowercase hex digits, high nibble first; & 15 drops
                    // sign extension, so byte -1 gives "ff" and byte 10 gives "0a".
                    builder.append("0123456789abcdef".substring(b >> 4 & 15, (b >> 4 & 15) + 1)).append("0123456789abcdef".substring(b & 15, (b & 15) + 1));
                }
                // The comparison with the expected digest is exact and case-sensitive.
                return builder.toString().equals("65287212017eaf7180abb5b9e73a0700");
            }
        } catch (PackageManager.NameNotFoundException
               | NullPointerException
               | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }
}
