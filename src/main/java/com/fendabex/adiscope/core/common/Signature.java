/*
 * Signs request data with HMAC-SHA256, using the media secret's UTF-8 bytes as the key, and
 * returns the digest as lowercase hex. A new Mac is made for each call, so no state is shared
 * between callers.
 */
package com.fendabex.adiscope.core.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: HMAC-SHA256 of the data keyed with the media secret, as lowercase hex.
 */
public class Signature {

    public static String sign(String secret, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xf strips the sign extension of a negative byte: 0xAF (-81) gives 'a'
            // then 'f'. A 32-byte digest gives 64 characters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
