package com.alvolor.helpchatter;

import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request signature of the chat service: md5 of all parameter values in key order followed by the
 * secret key, the same signature the shared server utilities use.
 */
public class HashUtil {
    public static String createHash(Map<String, String> params, String secretKey) {
        return KaServerUtils.generateHashWithPrivateKey(new HashMap<>(params), secretKey);
    }
}
