/*
 * Replacement (stubs/sdk) for the SDK's AES helper, written from its callers: AES-128 (ECB, PKCS5
 * padding) on javax.crypto, keyed with the MD5 digest of the key text; cipher text travels as Base64.
 */
package com.baidu.frontia.base.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES128Util {

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    /**
     * Returns null when the text or the key is null.
     */
    public static String AES128Encrypt(String plain, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty array for text that does not decrypt with this key.
     */
    public static byte[] AES128Decrypt(String cipherText, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
