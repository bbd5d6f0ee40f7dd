package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;

import com.kore.ServerUtils.ServerUtils;

import java.util.HashMap;

/**
 * Signs service parameters with the platform hash (ServerUtils.generateHash): md5 of the md5 of
 * the value under key, followed by all values in key order.
 */
class ServerHashGenerator {

    @NonNull
    static String getHash(@NonNull HashMap params, @NonNull String key) {
        return ServerUtils.generateHash(params, key);
    }
}
