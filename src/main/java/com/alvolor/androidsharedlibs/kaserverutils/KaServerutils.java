/*
 * Helper routines for the server protocol: lowercase hex MD5 digests, two parameter-signing
 * schemes, query-string building, and mapping of error text to KaPlatformErrorCode values. The
 * map-based signers sort entries by key through a TreeMap, so the signature does not depend on
 * insertion order. KaRequest uses generateHash to add its "hash" parameter.
 */
package com.alvolor.androidsharedlibs.kaserverutils;

import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaServerutils {

    /**
     * The values getErrorCode returns; that method never returns ConnectionError.
     */
    public enum KaPlatformErrorCode{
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
        ConnectionError,
    }

    public static String md5(String message){
        return md5(message.getBytes());
    }

    /**
     * Returns 32 hex characters for the 16-byte digest, or null if the MD5 algorithm is
     * unavailable.
     */
    public static String md5(byte[] message){
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest  = messageDigest.digest(message);

            StringBuffer hexString = new StringBuffer();

            int length = digest.length;

            for (int i=0; i < length; i++){
                // The mask turns a negative byte into 0 to 255, and adding 0x100 forces three hex
                // digits so substring keeps two with a leading zero, e.g. byte 0x0A gives "10a"
                // and then "0a".
                String hex = Integer.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1,3);
                hexString.append(hex);
            }
            return hexString.toString();
        }catch (NoSuchAlgorithmException e){
            return null;
        }
    }

    /**
     * The strings are joined in list order with no separator, so ["ab","c"] and ["a","bc"] give
     * the same digest.
     */
    public static String md5(ArrayList<String> toBeHashed){
        String string  = "";

        for (String s: toBeHashed){
            string += s;
        }

        return md5(string);
    }
    public static boolean compareMD5(String hash, String inputString){
        String inputHash = KaServerutils.md5(inputString);

        return hash.equals(inputHash);
    }

    public static boolean compareMD5(String hash, byte[] inputByteArray){
        String inputHash = KaServerutils.md5(inputByteArray);
        return hash.equals(inputHash);
    }

    /**
     * Values are joined in key order, and the value stored under privateKey, hashed on its own,
     * goes in front before the final MD5; e.g. {b=2, a=1, k=x} with privateKey "k" gives
     * md5(md5("x") + "12x").
     */
    public static String generateHash(HashMap<String, String> vars, String privateKey){
        //First sort it off with a sorted map
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(vars);

        String varsString = "";

        for (String key: sortedMap.keySet()){
            varsString += sortedMap.get(key);
        }

        //Get the value stored under the private key
        String key = sortedMap.get(privateKey);
        key = md5(key);
        
        varsString = key + varsString;

        return md5(varsString);
    }

    /**
     * Same idea for JSON, but the body is the object's own toString text rather than sorted
     * values; if privateKey is absent, get throws and an empty string is returned.
     */
    public static String generateHash(JSONObject vars, String privateKey) {
        try {
            String key = vars.get(privateKey).toString();
            key = md5(key);

            String varsString = key + vars.toString();

            return md5(varsString);
        } catch (JSONException e){
            return "";
        }
    }


    /**
     * Unlike generateHash, privateKey itself is added after the key-ordered values, e.g. {b=2,
     * a=1} with "s" gives md5("12s").
     */
    public static String generateHashWithPrivateKey(HashMap<String, String> vars, String privateKey){
        TreeMap<String, String> sortedMap = new TreeMap<String, String>(vars); //sorted automatically with a treemap

        String varsString = "";

        for (String key: sortedMap.keySet()){
            varsString+= sortedMap.get(key);
        }

        varsString += privateKey;

        return md5(varsString);
    }

    /**
     * Only values are encoded, with Uri.encode, and pairs follow the HashMap's order; an empty map
     * gives the URL plus a lone "?".
     */
    public static String generateUrl(HashMap<String, String> vars, String url){
        String requestUrl = "?";

        for (String key: vars.keySet()){
            String value = vars.get(key);

            // The string equals "?" only before the first pair, so the separator is skipped
            // exactly once.
            if (!requestUrl.equals("?")){
                requestUrl += "&";
            }

            requestUrl += key + "=" + Uri.encode(value);
        }

        url = url + requestUrl;

        return url;
    }

    /**
     * Null maps to Unknown, and text holding both "status" and "ok" maps to NoError before any
     * error marker is checked; otherwise the first marker found in chain order wins, and unmatched
     * text is Unknown.
     */
    public static KaPlatformErrorCode getErrorCode(String errorMessage){
        if(errorMessage == null) {
            return KaPlatformErrorCode.Unknown;
        }

        if ((errorMessage.contains("status")) && (errorMessage.contains("ok"))){
            return KaPlatformErrorCode.NoError;
        }

        if ((errorMessage.contains("Error::0000001"))){

            return KaPlatformErrorCode.Unknown;
        } else if ((errorMessage.contains("Error::0000002"))){

            return KaPlatformErrorCode.InvalidInput;
        } else if ((errorMessage.contains("Error::0000003"))){

            return KaPlatformErrorCode.WrongHash;
        } else if ((errorMessage.contains("Error::0000004"))){

            return KaPlatformErrorCode.InvalidAppname;
        } else if ((errorMessage.contains("Error::0000005"))){

            return KaPlatformErrorCode.UserAlreadyExists;
        } else if ((errorMessage.contains("Error::0000006"))){

            return KaPlatformErrorCode.UserWrongPassword;
        } else if ((errorMessage.contains("Error::0000011"))){

            return KaPlatformErrorCode.SaveFileDoesNotExist;
        } else if ((errorMessage.contains("Error::0000012"))){

            return KaPlatformErrorCode.WrongPasswordForSaveFile;
        } else if ((errorMessage.contains("Error::0000013"))){

            return KaPlatformErrorCode.UserDoesNotExist;
        } else if ((errorMessage.contains("Error::0000101"))){

            return KaPlatformErrorCode.GiftAlreadyClaimed;
        } else if ((errorMessage.contains("Error::0000102"))){

            return KaPlatformErrorCode.GiftAlreadySent;
        }else {
            return KaPlatformErrorCode.Unknown;
        }
    }
}
