package com.alvolor.androidsharedlibs.kore;

import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaServerutils {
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
		ConnectionError
	};
	
	/**
	 * The function md5 Returns an md5 hash from a string.
	 * 
	 * @param s Receive a String to generate a md5 hash of.
	 * @return String MD5 hash for the text, or null if MD5 is unavailable.
	 */
	public static String md5(String s) {
		return md5(s.getBytes());
	}



	/**
	 * The funciton md5 returns the md5 hash from a array list of strings by concatenating the strings into one string.
	 * 
	 * @param inputStrings Receive a ArrayList of strings to concatenate and generate a md5 hash.
	 * @return String MD5 hash for the array of strings.
	 */
	public static String md5(ArrayList<String> inputStrings){
		// Concatenate array into one string.
		String concatted = "";
    	for(String str : inputStrings){
    		concatted += str;
    	}
    	
    	// return the md5 of the concatenated string.
    	return md5(concatted);
	}
	
	/**
	 * The function md5 Returns an md5 hash from a byte array.
	 * 
	 * @param inputArray Receive a byte array to generate a md5 hash of.
	 * @return String MD5 hash for the byte array.
	 */
	public static String md5(byte[] inputArray){
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(inputArray);
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++){
	        	String addStr = Integer.toHexString((0xFF & messageDigest[i]) | 0x100);
	        	addStr = addStr.substring(1, 3);
	            hexString.append(addStr);
	        }
	        return hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) {
	        return null;
	    }
	}
	
	/**
	 * The function compareMD5 takes a string to compare to a text.
	 * 
	 * @param hash Receive a hash to compare.
	 * @param text Receive a text to generate a md5 hash and compare with hash.
	 * @return boolean Whether hash and md5 of text match.
	 */
	public static boolean compareMD5(String hash, String text) {
		return hash.equals(md5(text));
	}
	
	/**
	 * The function compareMD5 takes a string to compare to a byte array.
	 * 
	 * @param hash Receive a hash to compare.
	 * @param array Receive a byte array to generate a md5 hash and compare with hash.
	 * @return boolean Whether hash and md5 of byte array match.
	 */
	public static boolean compareMD5(String hash, byte[] array) {
		return hash.equals(md5(array));
	}
	
	/**
	 * The function generateURL Generates a url string from parameters.
	 * 
	 * @param parameters A HashMap of parameters to convert into a url string.
	 * @param baseString The start of the url string.
	 * @return String Url string to represent the parameters.
	 */
	public static String generateUrl(HashMap<String, String> parameters, String baseString)
	{
		String returnString = "?";
		for (String key: parameters.keySet())
		{
			String value = parameters.get(key);
			if (!returnString.equals("?")){
				returnString += "&";
			}
			returnString += key + "=" + Uri.encode(value);
		}
		
		returnString = baseString + returnString;
		return returnString;
	}
	
	/**
	 * The function generateHashWithPrivateKey generates a hash for KaServer communication with a private key.
	 * 
	 * @param parameters A HashMap of parameters contributing to the hash, but will also add the private key to the md5.
	 * @param privateKey The private key to add to the hash generation.
	 * @return String Hash for KaServer communication.
	 */
	public static String generateHashWithPrivateKey(HashMap<String, String> parameters, String privateKey) {
		// Sort the parameters alphabetically
		TreeMap<String, String> sortedParameters = new TreeMap(parameters);
		
		// Concatenate the parameter string.
		String baseString = "";
		Iterator<String> parameterIterator = sortedParameters.keySet().iterator();
		while (parameterIterator.hasNext()) {
			baseString += sortedParameters.get(parameterIterator.next());
		}
		baseString += privateKey;
		
		// Generate a md5 for the base string
		return md5(baseString);
	}
	
	/**
	 * The function generateHash generates a md5 hash from a JSON object and the value stored under hashKey.
	 * 
	 * @param json Receive a JSON object to generate a md5 hash from.
	 * @param hashKey The key name for the hash in the JSON object.
	 * @return String Resulting hash or empty string if no hash.
	 */
	public static String generateHash(JSONObject json, String hashKey){
		String hash = "";
		try{
		    // Read the value stored under the hash key.
			hash = json.get(hashKey).toString();
			
		    // Concatenate the md5 of that value with the json string.
		    return md5(md5(hash) + json.toString());
		} catch (JSONException e){
			return "";
		}
	}
	
	/**
	 * The function generateHash generates a md5 hash unique to KaServer.
	 * 
	 * @param parameters A HashMap of parameters that contribute to the md5 hash.
	 * @param key The key name for the md5 hash.
	 * @return String KaServer md5 hash for the parameters.
	 */
	public static String generateHash(HashMap<String, String> parameters, String key) {
		// Sort the parameters alphabetically
		TreeMap<String, String> sortedParameters = new TreeMap(parameters);
		
		// Concatenate the parameter string.
		String baseString = "";
		Iterator<String> parameterIterator = sortedParameters.keySet().iterator();
		while (parameterIterator.hasNext()) {
			baseString += sortedParameters.get(parameterIterator.next());
		}
		
		// Generate hashes
		String privateStringHash = md5(sortedParameters.get(key));
		String md5 = md5(privateStringHash + baseString);
		
		return md5;
	}
	
	/**
	 * The function getErrorCode Returns the corresponding error code from the message.
	 * 
	 * @param message Corresponding value to an error code.
	 * @return KaPlatformErrorCode Error code representing the message.
	 */
	public static KaPlatformErrorCode getErrorCode(String message)
	{
		// Check for null
		if(message == null){
			return KaPlatformErrorCode.Unknown;
		}
		
		// Error::0000001 -> Generic error
		if(message.contains("status") && message.contains("ok")){
			return KaPlatformErrorCode.NoError;
		} else if(message.contains("Error::" + "0000001")){
			return KaPlatformErrorCode.Unknown;
		} else if(message.contains("Error::" + "0000002")){
			return KaPlatformErrorCode.InvalidInput;
		} else if(message.contains("Error::" + "0000003")){
			return KaPlatformErrorCode.WrongHash;
		} else if(message.contains("Error::" + "0000004")){
			return KaPlatformErrorCode.InvalidAppname;
		} else if(message.contains("Error::" + "0000005")){
			return KaPlatformErrorCode.UserAlreadyExists;
		} else if(message.contains("Error::" + "0000006")){
			return KaPlatformErrorCode.UserWrongPassword;
		} else if(message.contains("Error::" + "0000011")){
			return KaPlatformErrorCode.SaveFileDoesNotExist;
		} else if(message.contains("Error::" + "0000012")){
			return KaPlatformErrorCode.WrongPasswordForSaveFile;
		} else if(message.contains("Error::" + "0000013")){
			return KaPlatformErrorCode.UserDoesNotExist;
		} else if(message.contains("Error::" + "0000101")){
			return KaPlatformErrorCode.GiftAlreadyClaimed;
		} else if(message.contains("Error::" + "0000102")){
			return KaPlatformErrorCode.GiftAlreadySent;
		}
		
		// Didn't get any special error return the default unknown.
    	return KaPlatformErrorCode.Unknown;
    }
}
