package com.alvolor.solitaireandroid.system.config.requestLimit;

import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.RequestLimiterDataSource;
import com.alvolor.solitaireandroid.flightTableStruct.TableEnableFeatures;
import com.alvolor.solitaireandroid.system.FeatureManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request limiter settings. The limiter is switched on by enableFeatures.httpRequestManager and
 * its error logs by enableFeatures.requestLimiterErrorLogs; while switched off, requests go out
 * directly. Until parameters give a cap, the limit is UNCAPPED.
 */
public class SolitaireRequestLimitConfig extends RequestLimiterDataSource {
    public static final String KEY_CAP_BEHAVIOR = "capBehavior";
    public static final String KEY_FIXED_THREAD_AMOUNT = "fixedThreadAmount";
    public static final String KEY_DYNAMIC_REQUESTS = "dynamicRequests";

    public SolitaireRequestLimitConfig() {
        fixedThreadAmount = KaHttpLoopJRequestLimiter.UNCAPPED;
        // The limiter reads the fields in init, so they are filled now.
        onConfigUpdate();
    }

    @Override
    public void onConfigUpdate() {
        isEnabled = FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_HTTP_REQUEST_MANAGER);
        isErrorLogEnabled = FeatureManager.getInstance().isFeatureEnabled(TableEnableFeatures.KEY_REQUEST_LIMITER_ERROR_LOG);
    }

    /**
     * parameters: {"capBehavior": 1 fixed | 2 dynamic, "fixedThreadAmount": n,
     * "dynamicRequests": [{"ram": mb, "threads": n}, ...]}; absent keys keep their values.
     */
    @Override
    public void onConfigUpdate(JSONObject parameters) {
        onConfigUpdate();

        if (parameters.has(KEY_CAP_BEHAVIOR)) {
            currentCapBehavior = CapBehavior.getBehaviorWithValue(parameters.optInt(KEY_CAP_BEHAVIOR));
        }
        if (parameters.has(KEY_FIXED_THREAD_AMOUNT)) {
            fixedThreadAmount = parameters.optInt(KEY_FIXED_THREAD_AMOUNT, KaHttpLoopJRequestLimiter.UNCAPPED);
        }
        JSONArray requests = parameters.optJSONArray(KEY_DYNAMIC_REQUESTS);
        if (requests != null) {
            dynamicRequestList.clear();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.optJSONObject(i);
                if (request != null) {
                    dynamicRequestList.add(new DynamicRequest(request));
                }
            }
        }
    }
}
