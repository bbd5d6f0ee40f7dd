/*
 * Static helpers for a server protocol: building query URLs, signing request parameters with MD5
 * over their values in key order, and mapping response text to error codes. Every hash is a
 * 32-character lowercase hex string produced by md5(byte[]).
 */
package com.alvolor.sharedlibs.kaServerUtils;

import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class KaServerUtils {
    /**
     * Hashes the plain string and compares it with the expected hash. The comparison is
     * case-sensitive, so an uppercase hex value does not match.
     */
    public static boolean compareMD5(String hashedString, String notHashedString) {
        return hashedString.equals(md5(notHashedString));
    }

    /**
     * The TreeMap puts the values in ascending key order, and the value stored under privateString
     * is included as well. For example, {a:1, b:2, k:s} with privateString k gives md5(md5("s") +
     * "12s"). A missing privateString key makes md5 receive null and throw.
     */
    public static String generateHash(HashMap<String, String> data, String privateString) {
        String stringToHash = "";
        TreeMap<String, String> dataOrdered = new TreeMap(data);
        Iterator iterator = dataOrdered.keySet().iterator();
        while (iterator.hasNext()) {
            stringToHash = stringToHash + ((String) dataOrdered.get((String) iterator.next()));
        }
        return md5(md5((String) dataOrdered.get(privateString)) + stringToHash);
    }

    /**
     * For example, {b:2, a:1} with privateKey k concatenates "12" and returns md5("12k").
     */
    public static String generateHashWithPrivateKey(HashMap<String, String> data, String privateKey) {
        String stringToHash = "";
        TreeMap<String, String> dataOrdered = new TreeMap(data);
        Iterator iterator = dataOrdered.keySet().iterator();
        while (iterator.hasNext()) {
            stringToHash = stringToHash + ((String) dataOrdered.get((String) iterator.next()));
        }
        return md5(stringToHash + privateKey);
    }

    /**
     * Pairs follow HashMap order, and only the values are percent-encoded. For example, {a:"x y"}
     * with base "base" gives "base?a=x%20y"; an empty map gives "base?".
     */
    public static String generateUrl(HashMap<String, String> data, String domainUrl) {
        String url = "?";
        for (String key : data.keySet()) {
            String value = (String) data.get(key);
            // The first pair finds url still exactly "?", so it gets no "&".
            if (!url.equals("?")) {
                url = url + "&";
            }
            url = (url + key) + "=" + Uri.encode(value);
        }
        return domainUrl + url;
    }

    public static KaPlatformErrorCode getErrorCode(String serverResponse) {
        if (serverResponse == null) {
            return KaPlatformErrorCode.Unknown;
        }
        // Checked before any error code: for example, a response containing "status" and "ok" but
        // no "Error::" is NoError. A response matching nothing below falls through to Unknown.
        if (serverResponse.contains("status") && serverResponse.contains("ok") && !serverResponse.contains("Error::")) {
            return KaPlatformErrorCode.NoError;
        }
        if (serverResponse.contains("Error::0000001")) {
            return KaPlatformErrorCode.Unknown;
        }
        if (serverResponse.contains("Error::0000002")) {
            return KaPlatformErrorCode.InvalidInput;
        }
        if (serverResponse.contains("Error::0000003")) {
            return KaPlatformErrorCode.WrongHash;
        }
        if (serverResponse.contains("Error::0000004")) {
            return KaPlatformErrorCode.InvalidAppname;
        }
        if (serverResponse.contains("Error::0000005")) {
            return KaPlatformErrorCode.UserAlreadyExists;
        }
        if (serverResponse.contains("Error::0000006")) {
            return KaPlatformErrorCode.UserWrongPassword;
        }
        if (serverResponse.contains("Error::0000011")) {
            return KaPlatformErrorCode.SaveFileDoesNotExist;
        }
        if (serverResponse.contains("Error::0000012")) {
            return KaPlatformErrorCode.WrongPasswordForSaveFile;
        }
        if (serverResponse.contains("Error::0000013")) {
            return KaPlatformErrorCode.UserDoesNotExist;
        }
        if (serverResponse.contains("Error::0000101")) {
            return KaPlatformErrorCode.GiftAlreadyClaimed;
        }
        if (serverResponse.contains("Error::0000102")) {
            return KaPlatformErrorCode.GiftAlreadySent;
        }
        return KaPlatformErrorCode.Unknown;
    }

    /**
     * Encodes the string with the platform default charset before hashing.
     */
    public static String md5(String s) {
        return md5(s.getBytes());
    }

    public static boolean compareMD5(String hashedString, byte[] stringToCompare) {
        return hashedString.equals(md5(stringToCompare));
    }

    /**
     * Joins the strings with no separator, so ["ab","c"] and ["abc"] give the same hash.
     */
    public static String md5(ArrayList<String> data) {
        String s = "";
        Iterator it = data.iterator();
        while (it.hasNext()) {
            s = s + ((String) it.next());
        }
        return md5(s);
    }

    /**
     * Returns null if MD5 is unavailable. For example, byte 0x0a becomes 0x10a, whose hex "10a" is
     * cut to "0a".
     */
    public static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuffer md5 = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // two lowercase hex digits per byte, keeping leading zeros
                md5.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public enum KaPlatformErrorCode {
        NoError,
        Unknown,
        InvalidInput,
        WrongHash,
        InvalidAppname,
        UserAlreadyExists,
        UserWrongPassword,
        SaveFileDoesNotExist,
        WrongPasswordForSaveFile,
        UserDoesNotExist,
        GiftAlreadyClaimed,
        GiftAlreadySent,
        ConnectionError;
    }
}
