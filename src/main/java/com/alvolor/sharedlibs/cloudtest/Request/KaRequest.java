/*
 * Holds one server request: a URL with a flag that senders pass on to the request limiter, an
 * insertion-ordered parameter map, and a key used to sign those parameters the first time they are
 * read.
 */
package com.alvolor.sharedlibs.cloudtest.Request;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.kore.ServerUtils.ServerUtils;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class KaRequest
{
    public interface RequestListener
    {
        void onRequestComplete(JSONObject response, KaServerError error);
    }

    private boolean decrypt;
    private String url;
    private LinkedHashMap parameters;
    private String keyHash;

    public KaRequest()
    {

    }

    /**
     * The map is created here on first use, so at least one parameter must be added before
     * getParameters runs.
     */
    public void addParameters(String key, String parameter)
    {
        if(parameters == null)
        {
            parameters = new LinkedHashMap();
        }

        parameters.put(key, parameter);
    }

    /**
     * Adds a hash of the current parameters under the key hash on the first call only, then
     * returns the live map. Parameters added later are not covered by that hash, and a hash entry
     * set by the caller stops generation.
     */
    public LinkedHashMap<String, String> getParameters()
    {
        if(parameters.get("hash") == null)
        {
            String hash = ServerUtils.generateHash(parameters, keyHash);
            parameters.put("hash", hash);
        }
        return parameters;
    }

    public String getUrl()
    {
        return url;
    }

    public void setKeyHash(String keyHash)
    {
        this.keyHash = keyHash;
    }

    public void setUrl(String url, boolean decrypt)
    {
        this.url = url;
        this.decrypt = decrypt;
    }

    public boolean shouldDecrypt()
    {
        return decrypt;
    }

    /**
     * The flag defaults to true.
     */
    public void setUrl(String url)
    {
        setUrl(url, true);
    }
}
