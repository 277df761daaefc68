package com.zennera.ssamfi.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PushIdHelper
{
    /**
     * Digest of s under the given algorithm ("MD5"), as lowercase hex.
     */
    public static String hash(String s, String algorithm) throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        return toHex(digest.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Decrypts a gift PIN: data is Base64 of a 16-byte IV followed by AES/CBC/PKCS5Padding cipher
     * text, under the SHA-256 digest of key. Throws on any malformed input or wrong key.
     */
    public static String decrypt(String key, String data) throws Exception
    {
        byte[] raw = Base64.decode(data, Base64.DEFAULT);
        if (raw.length <= 16)
            throw new IllegalArgumentException("invalid data");

        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOfRange(raw, 0, 16)));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }

    static String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
