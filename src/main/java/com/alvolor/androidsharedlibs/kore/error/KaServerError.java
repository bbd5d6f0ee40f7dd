/*
 * Adds an integer error code to KaError. The constants list codes the server sends and codes the
 * client raises locally. getKaServerError builds an instance from a JSON object with "code" and
 * "message" fields, and KaError.getErrorResponse calls it. The code lives in its own field, and
 * getErrorMessage and toString show it next to the message.
 */
package com.alvolor.androidsharedlibs.kore.error;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class KaServerError extends KaError {
    // KA prefixed error codes are for KAServer
    public static final int KAAuthenticationInvalidAppName = 500001;
    public static final int KAAuthenticationInvalidFbId = 500002;
    public static final int KAAuthenticationBrokenAccountError = 500022;

    public static final int KAInvalidAuthToken = 500011;

    public static final int KAAuthTokenExpired = 500009;
    public static final int KAUserIdExpiredAuthToken = 500008;

    public static final int KAAuthenticationInvalidGCCertError = 500014;
    public static final int KAAuthenticationInvalidGCPublicKeyError = 500015;
    public static final int KAAuthenticationInvalidGCSignatureError = 500016;
    public static final int KAAuthenticationGCIdAlreadyExistsError = 500017;

    public static final int KAAuthenticationInvalidGCIdError =  500018;

    public static final int KAAuthenticationInvalidUdidError = 500024;

    // Google login related
    public static final int KAAuthenticationGoogleIdAlreadyExits = 500029;
    public static final int KAAuthenticationGoogleInvalidId = 500030;
    public static final int KAAuthenticationGoogleAuthIdMismatch = 500031;
    public static final int KAAuthenticationGoogleInvalidAuth = 500032;
    public static final int KAAuthenticationGoogleInvalidToken = 500033;
    public static final int KAAuthenticationGoogleLinkFailedAuthAlreadyExist = 500034;

    //google auth failed.
    public static final int KAAuthenticationGoogleLinkFailedAuthAlreadyExistNew = 500043;

    public static final int KAAuthenticationUserIsNotAMember = 800014;
    public static final int KAAuthenticationLeaderCannotLeave = 800019;
    public static final int KAAuthenticationAlreadyInExistingGroup = 800016;
    /**
     * This has the same value, 800007, as KAGroupsMemberHasPendingInvite, so comparing a code
     * against either constant matches both.
     */
    public static final int KAAuthenticationAlreadyHasPendingInvite = 800007;
    public static final int KAAuthenticationGroupAlreadyReachedMaxMember = 800010;
    public static final int KAAuthenticationActionIsOnlyForAdmin = 800011;

    public static final int KAGroupsNameTooLong = 800001;
    public static final int KAGroupsGroupDataTooLong = 800002;
    public static final int KAGroupsGroupNameAlreadyExist = 800003;
    public static final int KAGroupsGroupIDDoesNotExist = 800004;
    public static final int KAGroupsGroupTypeDoesNotExist = 800005;
    public static final int KAGroupsOnlyAdminCanInviteMembers = 800006;
    public static final int KAGroupsMemberHasPendingInvite = 800007;
    public static final int KAGroupsInviteDoesNotExist = 800008;
    public static final int KAGroupsOnlyAdminCanOnlyAcceptRejectRequest = 800009;
    public static final int KAGroupsGroupsSharedDataAccessError = 800012;
    public static final int KAGroupsCantPerformActionWithInviteTypeError = 800013;
    public static final int KAGroupsUserIsNotAnAdminError = 800015;
    public static final int KAGroupsTypeCannotBeEmptyError = 800017;
    public static final int KAGroupsTypeIsTooLongError = 800018;
    /**
     * This has the same value, 800019, as KAAuthenticationLeaderCannotLeave.
     */
    public static final int KAGroupsLeaderCannotLeave = 800019;

    //Purchase IAP related.
    //The purchase during verification is identified as fake.
    public static final int KAGoogleVerificationFake = 310003;



    // Client prefixed error codes are for client.
    public static final int UnknownError = 1;
    public static final int GCRepeatCallError = 3;
    public static final int GoogleNotLoggedIn = 10001;   //User should be signed in to Google Play Games.
    public static final int NoInternetError = 0;
    public static final int UserCancelledError = 2;
    public static final int JsonParsingError = 4;
    public static final int InvalidUserError = 10002;
    public static final int InvalidSaveVersionCodeError = 10003;


    /**
     * getErrorCode and both string methods read this field, not the errorCode field inherited from
     * KaError.
     */
    private final int serverErrorCode;

    public KaServerError(int errorCode, String errorMessage) {
        super(errorMessage);
        serverErrorCode = errorCode;
    }

    public KaServerError(int errorCode, String errorMessage, Exception exception) {
        super(errorMessage, exception);
        serverErrorCode = errorCode;
    }

    public int getErrorCode() {
        return serverErrorCode;
    }

    @NonNull
    @Override
    public String getErrorMessage() {
        // Nothing separates the code from "message". For example, code 500009 with message
        // "expired" gives "errorCode : 500009message : expired".
        return "errorCode : " + serverErrorCode + "message : " + super.getErrorMessage();
    }

    public static KaServerError getKaServerError(JSONObject errorObject) {
        String errorMessage = null;
        int errorCode = 0;
        Exception err = null;
        try {
            // "message" is read only when "code" is present. An object with a message but no code
            // therefore becomes code 0, which equals NoInternetError, with the message "unknown
            // error".
            if (errorObject.has("code")) {
                errorCode = errorObject.getInt("code");
                if (errorObject.has("message")) {
                    errorMessage = errorObject.getString("message");
                }
            }
        } catch (JSONException e) {
            // Values read before the failure are kept. If the code parsed but the message did not,
            // the result has that code, the message "unknown error" and this exception as its
            // cause.
            err = e;
        }
        return new KaServerError(errorCode, errorMessage, err);
    }

    @NonNull
    @Override
    public String toString() {
        // super.toString() uses the plain message, not getErrorMessage(), so the code shows only
        // once, on its own line, e.g. "expired\nerrorCode : 500009".
        return super.toString() + "\nerrorCode : " + serverErrorCode;
    }
}
