/*
 * Holds an error message and an optional cause, putting "unknown error" in place of a null or
 * empty message. getErrorResponse turns an HTTP status code and response body into an error. It
 * hands any JSON "error" object to KaServerError to read the code, and returns null when the
 * response carries no error.
 */
package com.alvolor.androidsharedlibs.kore.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class KaError {
    protected int errorCode;
    @Nullable
    protected final Throwable exception;
    @NonNull
    protected final String errorMessage;

    public KaError() {
        exception = null;
        errorMessage = "unknown error";
    }

    public KaError(String errorMessage) {
        this(errorMessage, null);
    }

    public KaError(String errorMessage, Throwable throwable) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            this.errorMessage = "unknown error";
        }
        else {
            this.errorMessage = errorMessage;
        }

        exception = throwable;
    }

    public KaError(@Nullable Throwable throwable) {
        exception = throwable;
        if (throwable == null) {
            errorMessage = "unknown error";
            return;
        }

        String throwErrorMsg = throwable.getMessage();
        if(throwErrorMsg != null && !throwErrorMsg.isEmpty()){
            errorMessage = throwErrorMsg;
        }else{
            errorMessage = "unknown error";
        }
    }

    @Nullable
    public static KaError getErrorResponse(int statusCode, String responseBodyString, String source) {
        // Any status other than 200, or a missing body, is reported without parsing. For example,
        // status 404 gives "statusCode not ok : 404 source:" followed by the source.
        if (statusCode != 200 || responseBodyString == null)
            return new KaError("statusCode not ok : " + statusCode
                    + " source:" + source);

        JSONObject responseBody;
        try {
            responseBody = new JSONObject(responseBodyString);
        } catch (JSONException e) {
            return new KaError("getErrorResponse parseJson error source:" + source
                    + " " + e.getMessage(), e);
        } catch (Exception e) {
            return new KaError("getErrorResponse exception error source:" + source
                    + " " + e.getMessage(), e);
        }

        try {
            if (responseBody.has("error")) {
                JSONObject errorObject = responseBody.getJSONObject("error");
                return KaServerError.getKaServerError(errorObject);
            }
        } catch (Exception e) {
            // If "error" is not a JSON object, getJSONObject throws and ends up here. The result
            // is a plain KaError with no cause.
            return new KaError(e.getMessage());
        }

        // A 200 body that parses and has no "error" key counts as success, so the caller gets
        // null.
        return null;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }

    @NonNull
    @Override
    public String toString() {
        if (exception == null) {
            return errorMessage;
        }
        // This appends the cause's own message, so an error built only from a throwable shows that
        // message twice.
        return errorMessage + " " + exception.getMessage();
    }
}
