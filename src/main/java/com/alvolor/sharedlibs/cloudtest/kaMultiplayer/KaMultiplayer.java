/*
 * Fetches and updates a user's shared data through the shared request limiter, and each call posts
 * a KaRequest's signed parameters to its own fixed endpoint string. Both methods use the same
 * handler logic. It reads the first element of the response's result list, places it in the small
 * or large data slot according to its api field, attaches any server error, and calls the
 * kaMultiplayerListener once. Unlike the authenticator, these handlers keep whatever they had
 * parsed when a later step fails, and they report failures with the HTTP status code.
 */
package com.alvolor.sharedlibs.cloudtest.kaMultiplayer;

import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.cloudtest.Request.KaRequest;
import com.alvolor.sharedlibs.kahttploopjrequestlimiter.KaHttpLoopJRequestLimiter;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaMultiplayer
{
    /**
     * At most one of smallData and largaData is non-null per call, chosen by the api value of the
     * first result element. Both are null when the result is missing, empty, unparseable, or names
     * any other api.
     */
    public interface kaMultiplayerListener
    {
        void onFinish(JSONObject smallData, JSONObject largaData, KaServerError error);
    }

    /**
     * The request must already hold all its parameters, because getParameters signs them here
     * before the post.
     */
    public static void getUserShareData(KaRequest request, final kaMultiplayerListener listener)
    {
        KaHttpLoopJRequestLimiter client = KaHttpLoopJRequestLimiter.getInstance();

        String urlObfuscated = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NTFCQTlBRkY0Q0YyMERBMkNBNTY5RUJCODgyMzFFQkIwNDE4MjNBQkEyMjI5MjlCRjA4\n                                                                      NDUxQjc3OTJFNDNDQUE1RkE3RUUwMzVDOUQwOEJCOEE4NzI0RjU0NTAyMzhENQ==";

        boolean isObfuscated = true;

        LinkedHashMap parameters = request.getParameters();

        KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler requestResponseHandler = new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler()
        {
            @Override
            public void onHttpRequestComplete(boolean success, int httpStatusCode, String responseString, Object headers)
            {
                // The success flag is not checked: any body, even from a failed request, is
                // parsed. A missing or non-JSON body produces the error built from the HTTP status.
                if(responseString!=null)
                {
                    KaServerError errorData = null;
                    JSONObject smallData = null;
                    JSONObject largeData = null;
                    try
                    {
                        JSONObject responseObject = new JSONObject(responseString);

                        if(responseObject.has("result"))
                        {
                            final String listName = "result";
                            try
                            {
                                // The result value is read as a string and parsed again as an
                                // array, and only element 0 is examined. For example, if element 0
                                // is {"api":"largedata"} and there is no error key, the listener
                                // gets null, that object, null.
                                JSONArray resultList = new JSONArray(responseObject.getString(listName));
                                if(resultList.length()>0){
                                    JSONObject resultObject = resultList.getJSONObject(0);

                                    if(resultObject.has("api"))
                                    {
                                        String apiString = resultObject.getString("api");
                                        if(apiString.equals("smalldata"))
                                            smallData = resultObject;
                                        else if(apiString.equals("largedata"))
                                            largeData = resultObject;
                                    }
                                }
                            }catch (JSONException e)
                            {
                                // A malformed result list is only logged, so the error key below
                                // is still checked and the listener still runs, with both data
                                // slots null.
                                Log.e("KaMultiplayer", "result not valid jsonobject : "+responseObject.get(listName).toString());
                            }

                        }
                        // An error can arrive together with a filled data slot, so listeners need
                        // to check errorData before trusting the data.
                        if(responseObject.has("error"))
                        {
                            JSONObject error = responseObject.getJSONObject("error");
                            errorData = new KaServerError(error);
                        }


                    } catch (JSONException e) {
                        // If the body is not JSON, or the error object fails to parse, the
                        // listener runs with an error built from the HTTP status.
                        Log.e("KaMultiplayer", "getUserShareData JsonException : "+e.getMessage(),e);
                        // A data slot filled before the failure is still passed on together with
                        // this error.
                        errorData = new KaServerError(httpStatusCode, "invalid response string");
                    }
                    listener.onFinish( smallData, largeData, errorData);
                } else{
                    // With no body at all, both slots are null and only the HTTP status describes
                    // the failure.
                    KaServerError errorData = new KaServerError(httpStatusCode, "no response string");
                    listener.onFinish( null, null, errorData);
                }
            }
        };

        client.post(urlObfuscated, isObfuscated, parameters, requestResponseHandler);
    }

    /**
     * Posts to a different fixed endpoint, but parses the reply exactly as getUserShareData does,
     * again without checking the success flag.
     */
    public static void updateUserShareDataLarge(KaRequest request, final kaMultiplayerListener listener)
    {
        KaHttpLoopJRequestLimiter client = KaHttpLoopJRequestLimiter.getInstance();

        String urlObfuscated = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NTFCQTlBRkY0Q0YyMERBMkNBNTY5RUJCODgyMzFFQkIwMUYyRUVFMDUwQjk5RTFCRjhF\n                                                                      OUM0MzFCRkIzOUM4NkE5NERCMzdCRUM5ODY0N0IzRjM5QTRFRTNDRUM3QTdCRA==";

        boolean isObfuscated = true;

        LinkedHashMap parameters = request.getParameters();

        KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler requestResponseHandler = new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler()
        {
            @Override
            public void onHttpRequestComplete(boolean success, int httpStatusCode, String responseString, Object headers)
            {
                if(responseString!=null)
                {
                    KaServerError errorData = null;
                    JSONObject smallData = null;
                    JSONObject largeData = null;
                    try
                    {
                        JSONObject responseObject = new JSONObject(responseString);

                        if(responseObject.has("result"))
                        {
                            final String listName = "result";
                            try
                            {
                                JSONArray resultList = new JSONArray(responseObject.getString(listName));
                                if(resultList.length()>0){
                                    JSONObject resultObject = resultList.getJSONObject(0);

                                    if(resultObject.has("api"))
                                    {
                                        String apiString = resultObject.getString("api");
                                        if(apiString.equals("smalldata"))
                                            smallData = resultObject;
                                        else if(apiString.equals("largedata"))
                                            largeData = resultObject;
                                    }
                                }
                            }catch (JSONException e)
                            {
                                // Unlike the fetch handler, this log call also records the
                                // exception's stack trace.
                                Log.e("KaMultiplayer", "result not valid jsonobject : "+responseObject.get(listName).toString(), e);
                            }
                        }
                        if(responseObject.has("error"))
                        {
                            JSONObject error = responseObject.getJSONObject("error");
                            errorData = new KaServerError(error);
                        }

                    } catch (JSONException e) {
                        Log.e("KaMultiplayer", "updateUserShareData JsonException : "+e.getMessage(),e);
                        // Any JSON failure outside the result list, including a malformed error
                        // object, replaces errorData with this status-based error. Data slots that
                        // were already filled still reach the listener.
                        errorData = new KaServerError(httpStatusCode, "invalid response string");

                    }

                    listener.onFinish( smallData, largeData, errorData);
                }else{
                    // A null body gives both data slots null, with the HTTP status as the only
                    // detail.
                    KaServerError errorData = new KaServerError(httpStatusCode, "no response string");

                    listener.onFinish( null, null, errorData);
                }
            }
        };

        client.post(urlObfuscated, isObfuscated, parameters, requestResponseHandler);
    }
}
