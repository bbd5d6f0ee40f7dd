/*
 * Turns JSON objects or raw bytes into a lowercase hex SHA-256 digest of 64 characters, returning
 * "" for null or empty input or when the algorithm is unavailable. The JSON overload hashes the
 * UTF-8 bytes of the object's string form.
 */
package com.alvolor.solitaireandroid.tools;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class HashHelper {

    public static String calculateHash(@Nullable JSONObject jsonData) {
        if (jsonData != null && jsonData.length() != 0) {
            return calculateHash(jsonData.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            return "";
        }
    }

    public static String calculateHash(@Nullable byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            final byte[] hashbytes = digest.digest(data);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < hashbytes.length; i++) {
                // Masking with 0xff makes a negative byte such as -1 print as "ff" instead of
                // "ffffffff".
                String hex = Integer.toHexString(0xff & hashbytes[i]);
                // Single-digit values are padded, so byte 0x0a becomes "0a" and every byte takes
                // two characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
