/*
 * Collects string name/value pairs through chained add calls. build then copies them, adds an
 * entry named "hash" holding ServerHashGenerator.getHash for those pairs and the signing key, and
 * turns every entry into a QueryItem.
 */
package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.service.QueryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HashedQueryItemsBuilder {

    /**
     * Adding a name twice keeps the last value, and build emits items in HashMap iteration order,
     * not insertion order.
     */
    private final HashMap params = new HashMap();

    private ArrayList toQueryItems(HashMap params) {
        ArrayList queryItems = new ArrayList();
        Set paramsKeys = params.keySet();
        for (Iterator iterator = paramsKeys.iterator(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            String value = (String) params.get(name);
            QueryItem queryItem = new QueryItem(name, value);
            queryItems.add(queryItem);
        }
        return queryItems;
    }

    private HashMap createSignedParams(String key) {
        // The hash covers only the added pairs, not itself. Because work happens on a copy, the
        // builder's map stays unchanged and build can run again with another key.
        HashMap signedParams = new HashMap(params);
        String hash = ServerHashGenerator.getHash(params, key);
        signedParams.put("hash", hash);
        return signedParams;
    }

    @NonNull
    public HashedQueryItemsBuilder add(@NonNull String key, @NonNull String value) {
        params.put(key, value);
        return this;
    }

    @NonNull
    public ArrayList<QueryItem> build(@NonNull String signingKey) {
        HashMap paramsAndHash = createSignedParams(signingKey);
        ArrayList<QueryItem> queryItems = toQueryItems(paramsAndHash);
        return queryItems;
    }
}
