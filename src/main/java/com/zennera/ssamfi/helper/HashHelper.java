package com.zennera.ssamfi.helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashHelper
{
    /**
     * HMAC-SHA256 of data under key, as lowercase hex (path-safe: the signature is put into the
     * request URL as is). Returns "" on failure, which callers treat as "cannot sign".
     */
    public static String sign(String key, String data)
    {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return PushIdHelper.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
