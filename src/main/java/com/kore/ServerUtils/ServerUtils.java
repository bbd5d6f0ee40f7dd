package com.kore.ServerUtils;

import com.alvolor.androidsharedlibs.kore.KaServerutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The KaServer helpers (md5, request hashes, error codes) under the name the callers import. Joined
 * with com.alvolor.androidsharedlibs.kore.KaServerutils: everything, including the
 * KaPlatformErrorCode enum, is inherited from it; the overloads here only accept any List / Map
 * (map values are turned into text with toString()) and hand them to it.
 */
public class ServerUtils extends KaServerutils {

	/**
	 * md5 of the strings concatenated in list order.
	 */
	public static String md5(List<String> inputStrings) {
		return md5(new ArrayList<>(inputStrings));
	}

	/**
	 * md5( md5(value under key) + all values in key order ), as KaServerutils.generateHash.
	 */
	public static String generateHash(Map<String, ?> parameters, String key) {
		return generateHash(toStringMap(parameters), key);
	}

	/**
	 * md5( all values in key order + privateKey ), as KaServerutils.generateHashWithPrivateKey.
	 */
	public static String generateHashWithPrivateKey(Map<String, ?> parameters, String privateKey) {
		return generateHashWithPrivateKey(toStringMap(parameters), privateKey);
	}

	private static HashMap<String, String> toStringMap(Map<String, ?> parameters) {
		HashMap<String, String> stringParameters = new HashMap<>();
		for (Map.Entry<String, ?> entry : parameters.entrySet()) {
			Object value = entry.getValue();
			stringParameters.put(entry.getKey(), value == null ? null : value.toString());
		}
		return stringParameters;
	}
}
