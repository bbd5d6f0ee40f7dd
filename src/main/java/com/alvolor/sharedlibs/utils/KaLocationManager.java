/*
 * Singleton that supplies the device's country code, caching it in SharedPreferences for
 * countryCacheDays days (30 by default). fetchCountryCode must be called first: it stores the
 * context and opens the preferences that requestCountryCode also writes. It then either reuses a
 * fresh cached code or asks a server, sending the first non-loopback IPv4 address, the app name
 * and a timestamp. Once a code is set, getCountryCode returns it, hasCachedCountryCode turns true
 * and a LOCATION_UPDATED event goes through EventCenter. The optional listener is notified only on
 * the server path.
 */
package com.alvolor.sharedlibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.oldEvent.EventCenter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.kore.ServerUtils.ServerUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaLocationManager {

    private String appName = "";
    private String appKey = "";
    private Context context;
    private static KaLocationManager instance;
    /**
     * Static and shared by every caller. It is cleared when a server request starts and set again
     * after a 200 reply or when a cached code is used.
     */
    private static boolean hasCachedCountryCode = false;
    public static final String LOCATION_UPDATED = "locationUpdated";

    private static String COUNTRY_CODE_KEY = "locationCountryCode";
    private SharedPreferences preferences;
    private static String LOCATION_HASH_KEY = "locationHash";
    private static String COUNTRY_CODE_TIME_KEY = "locationCountryCodeTime";

    private int countryCacheDays = 30;
    private String ipAddress;
    private String countryCode = "";

    private LocationManagerListener listener;

    /**
     * Walks every interface and returns the first non-loopback address of the requested family,
     * with the family decided by whether the text has a colon. IPv6 results lose any "%zone"
     * suffix and are upper-cased, so "fe80::1%wlan0" becomes "FE80::1". No match or any exception
     * gives "".
     */
    private static String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;

                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {}

        return "";
    }

    /**
     * Returns "" when no instance exists yet or its code is null, so callers never receive null.
     */
    public static String getCountryCode() {
        return instance != null && instance.countryCode != null ? instance.countryCode : "";
    }

    public static KaLocationManager getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Rechecks instance under the class lock, so two threads that both saw null in getInstance
     * create only one manager.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new KaLocationManager();
        }
    }

    public void setListener(LocationManagerListener listener) {
        this.listener = listener;
    }

    public static boolean hasCachedCountryCode() {
        return hasCachedCountryCode;
    }

    /**
     * Requires preferences to have been set by fetchCountryCode, since the hash is written to them
     * before the request is sent.
     */
    private void requestCountryCode() {
        hasCachedCountryCode = false;
        ipAddress = getLocalIpAddress(true);

        if (ipAddress == null) {
            ipAddress = "0.0.0.0";
        }

        String url = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                     NjI5ODM3NTEyRUY1NkFBQ0MxQTlEREIyNTVENzJCNUE1MEE3QUEwN0IyN0E4QUU4NUMwQUI5NjI1\n                                                                     Q0ExRjBGMDBFRDE1NkY0MTAyQkY4RkE1OENFMkZCQTE2Mzc0RkVGMjIwQkE4Nw==";

        HashMap params = new HashMap();
        params.put("appName", EagerPlayerSettings.getAppName());
        params.put("ipAddress", ipAddress);
        params.put("timestamp", "" + new Date().getTime());

        String hash = ServerUtils.generateHash(params, "ipAddress");
        // The same hash is saved under LOCATION_HASH_KEY and also sent as the "hash" parameter.
        preferences.edit().putString(LOCATION_HASH_KEY, hash).apply();
        params.put("hash", hash);

        KaHttpRequestLoopJ.get(url, true, params, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {

            @Override
            public void onHttpRequestComplete(boolean success, int statusCode, String responseString, Object tag) {
                // Only a 200 reply with a body changes state. Any other reply leaves countryCode
                // unchanged and hasCachedCountryCode false, and fires neither the listener nor the
                // event.
                if (statusCode == 200 && responseString != null) {
                    JSONObject responseJSON = new JSONObject();
                    String countryCode = "";
                    try {
                        responseJSON = new JSONObject(responseString);
                        // If parsing fails, or "result" or "countryCode" is missing, countryCode
                        // stays "" and that empty value is still stored and announced. The next
                        // fetchCountryCode treats "" as missing and asks the server again.
                        countryCode = responseJSON.getJSONObject("result").getString("countryCode");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    KaLocationManager.this.countryCode = countryCode;
                    // Stores the code together with the current time in milliseconds, so
                    // fetchCountryCode can measure its age.
                    preferences.edit().putString(COUNTRY_CODE_KEY, KaLocationManager.this.countryCode)
                            .putLong(COUNTRY_CODE_TIME_KEY, new Date().getTime()).apply();
                    hasCachedCountryCode = true;

                    if (listener != null) {
                        listener.onGetCountryCode(KaLocationManager.this.countryCode);
                    }

                    EventCenter.defaultCenter().dispatchEvent(KaLocationManager.LOCATION_UPDATED);
                }
            }
        });
    }

    public void fetchCountryCode(Context context, String appName, String appKey) {
        this.context = context;
        this.appKey = appKey;
        this.appName = appName;

        preferences = context.getSharedPreferences("KaLocationManager_pref", Context.MODE_PRIVATE);
        String countryCodeCache =  preferences.getString(COUNTRY_CODE_KEY, null);
        long now = new Date().getTime();
        long cachedAt = preferences.getLong(COUNTRY_CODE_TIME_KEY, 0);
        // A code cached before its time was stored counts from now.
        if (cachedAt == 0 && countryCodeCache != null) {
            cachedAt = now;
            preferences.edit().putLong(COUNTRY_CODE_TIME_KEY, cachedAt).apply();
        }
        // The 24L keeps the product a long. With 30 days the limit is 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000 ms, which is larger than the int maximum.
        boolean expired = now - cachedAt > countryCacheDays * 24L * 60 * 60 * 1000;

        // Call the server
        if (countryCodeCache == null || countryCodeCache.equals("") || expired) {
            requestCountryCode();
        }
        else {
            // Fetch local cached country code and notify user
            countryCode = countryCodeCache;
            hasCachedCountryCode = true;
            EventCenter.defaultCenter().dispatchEvent(KaLocationManager.LOCATION_UPDATED);
        }
    }

    /**
     * Applies from the next fetchCountryCode. Zero or negative days make any cached code whose
     * time has passed count as expired.
     */
    public void setCountryCacheDays(int days) {
        countryCacheDays = days;
    }

    public interface LocationManagerListener {
        void onGetCountryCode(String countryCode);
    }
}
