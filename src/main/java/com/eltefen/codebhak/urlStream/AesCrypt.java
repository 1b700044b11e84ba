/*
 * Turns a key string into an AES key once and decrypts byte arrays to UTF-8 text with it.
 */
package com.eltefen.codebhak.urlStream;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding and a zero IV; the key is the SHA-256 digest of the key
 * string.
 */
public class AesCrypt {
    private final SecretKeySpec mKey;

    public AesCrypt(String key) throws Exception {
        // Any key string hashes to 32 bytes, which is why the key is always 256-bit.
        mKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
    }

    public String decrypt(byte[] encryptBytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(new byte[16]));
        // A wrong key or altered bytes usually fail the padding check and throw.
        return new String(cipher.doFinal(encryptBytes), "UTF-8");
    }
}
