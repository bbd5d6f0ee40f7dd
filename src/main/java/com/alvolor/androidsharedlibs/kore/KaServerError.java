package com.alvolor.androidsharedlibs.kore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a numeric error code and message for a failed server call, either built directly or read
 * from a JSON error body. The constants name known codes, falling into small values and ranges
 * that begin at 10001, 310003, 500001 and 800007.
 */
public class KaServerError {

    private int errorCode;
    private String errorMessage;

    /**
     * Codes are not listed in numeric order; JsonParsingError is 4 and GCRepeatCallError is 3.
     */
    public static final int NoInternetError = 0;
    public static final int UnknownError = 1;
    public static final int UserCancelledError = 2;
    public static final int JsonParsingError = 4;
    public static final int GCRepeatCallError = 3;

    public static final int GoogleNotLoggedIn = 10001;
    public static final int InvalidUserError = 10002;
    public static final int InvalidSaveVersionCodeError = 10003;

    public static final int KAGoogleVerificationFake = 310003;

    public static final int KAAuthenticationInvalidAppName = 500001;
    public static final int KAAuthenticationInvalidFbId = 500002;
    public static final int KAAuthTokenExpired = 500009;
    public static final int KAInvalidAuthToken = 500011;
    public static final int KAUserIdExpiredAuthToken = 500008;

    public static final int KAAuthenticationInvalidGCCertError = 500014;
    public static final int KAAuthenticationInvalidGCPublicKeyError = 500015;
    public static final int KAAuthenticationInvalidGCSignatureError = 500016;
    public static final int KAAuthenticationInvalidGCIdError = 500018;
    public static final int KAAuthenticationGCIdAlreadyExistsError = 500017;
    public static final int KAAuthenticationInvalidUdidError = 500024;

    public static final int KAAuthenticationBrokenAccountError = 500022;

    public static final int KAAuthenticationGoogleIdAlreadyExits = 500029;
    public static final int KAAuthenticationGoogleInvalidId = 500030;
    public static final int KAAuthenticationGoogleAuthIdMismatch = 500031;
    public static final int KAAuthenticationGoogleInvalidAuth = 500032;
    public static final int KAAuthenticationGoogleInvalidToken = 500033;
    public static final int KAAuthenticationGoogleLinkFailedAuthAlreadyExist = 500034;
    public static final int KAAuthenticationGoogleLinkFailedAuthAlreadyExistNew = 500043;

    public static final int KAGroupsGroupsSharedDataAccessError = 800012;
    public static final int KAAuthenticationAlreadyHasPendingInvite = 800007;
    public static final int KAAuthenticationActionIsOnlyForAdmin = 800011;
    public static final int KAAuthenticationUserIsNotAMember = 800014;
    public static final int KAAuthenticationAlreadyInExistingGroup = 800016;
    public static final int KAGroupsCantPerformActionWithInviteTypeError = 800013;
    public static final int KAAuthenticationLeaderCannotLeave = 800019;
    public static final int KAGroupsUserIsNotAnAdminError = 800015;
    public static final int KAGroupsTypeCannotBeEmptyError = 800017;
    public static final int KAGroupsTypeIsTooLongError = 800018;


    public KaServerError(int errorCode, String errorMessage){
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Reads "code" and, only when code is present, "message". If "code" is absent the code stays
     * 0, the same value as NoInternetError, and the message stays null.
     */
    public KaServerError(JSONObject json){

        try{

            if ( json.has("code") ){
                // getInt throws JSONException when the value cannot be read as an int; the catch
                // then leaves the code at 0 and the message null.
                errorCode = json.getInt("code");

                if ( json.has("message") ){
                    errorMessage = json.getString("message");
                }

            } else {
                // server has no error code in data
            }

        } catch (JSONException e) {
            String exception = e.getMessage();
            String jsonString = json.toString();
        }
    }

    public int getErrorCode(){
        return errorCode;
    }

    public String getErrorMessage(){
        return errorMessage;
    }
}
