package com.alvolor.sharedlibs.cloudtest;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries an error code and message, built either from a JSON error object or directly from local
 * values.
 */
public class KaServerError {

    public static final int NoInternetError = 0;

    public static final int UnknownError = 1;

    public static final int UserCancelledError = 2;

    public static final int GCRepeatCallError = 3;

    public static final int GoogleNotLoggedIn = 10001;

    public static final int InvalidUserError = 10002;

    public static final int FacebookNotLoggedIn = 10003;

    public static final int JsonParsingError = 2;

    //User Auth Id expired token
    public static final int KAUserIdExpiredAuthToken = 500008;

    //User Auth Token expired
    public static final int KAAuthTokenExpired       = 500009;

    //Invalid User Auth. Token
    public static final int KAInvalidAuthToken       = 500011;


    //Invalid app name
    public static final int KAAuthenticationInvalidAppName  = 500001;

    //Invalid FB ID
    public static final int KAAuthenticationInvalidFbId     = 500002;

    public static final int KAAuthenticationInvalidGCCertError = 500014;

    public static final int KAAuthenticationInvalidGCPublicKeyError = 500015;

    public static final int KAAuthenticationInvalidGCSignatureError = 500016;

    public static final int KAAuthenticationGCIdAlreadyExistsError = 500017;

    public static final int KAAuthenticationInvalidGCIdError = 500018;

    public static final int KAAuthenticationInvalidUdidError = 500024;

    public static final int KAAuthenticationBrokenAccountError = 500022;

    public static final int KAAuthenticationFacebookAuthAlreadyExist = 500025;

    public static final int KAAuthenticationGoogleIdAlreadyExits = 500029;

    public static final int KAAuthenticationGoogleInvalidId  = 500030; // Invalid Google Id

    public static final int KAAuthenticationGoogleAuthIdMismatch  = 500031; // invalid google auth id

    public static final int KAAuthenticationGoogleInvalidAuth  = 500032; // Invalid auth

    public static final int KAAuthenticationGoogleInvalidToken  = 500033; // Invalid token

    public static final int KAAuthenticationGoogleLinkFailedAuthAlreadyExist = 500034; // error when trying to link udid auth to google auth

    public static final int KAAuthenticationGoogleLinkFailedAuthAlreadyExistNew = 500043; // error when trying to link udid auth to google auth

    public static final int KAAuthenticationFacebookLinkFailedAuthAlreadyExistNew = 500044; // error when trying to link udid auth to facebook auth


    public static final int KAGoogleVerificationFake   = 310003; //Verification fake


    /**
     * errorObject must not be null, since only JSONException is caught. With no "code" key, both
     * fields keep their defaults: code 0, which equals NoInternetError, and a null message.
     * "message" is read only when "code" is present.
     */
    public KaServerError(JSONObject errorObject){

        try{
        if(errorObject.has("code")) {
            errorCode = errorObject.getInt("code");
            if (errorObject.has("message"))
                errorMessage = errorObject.getString("message");
        }
        }
        catch (JSONException e) {
            // A parse failure keeps whatever was set before it. For example, a non-integer "code"
            // leaves the code at 0 and the message null.
            Log.e("KaServerError", "Error : " + e.getMessage() + "\n" + errorObject.toString());
        }
    }

    public int getErrorCode(){
        return errorCode;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    private int errorCode;

    private String errorMessage;

    public KaServerError(int errorCode, String errorMessage){
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;


    }

}
