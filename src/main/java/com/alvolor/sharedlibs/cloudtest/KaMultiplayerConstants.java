/*
 * Holds only public string constants, with no logic, grouped under banner headings: JSON field
 * names, server response field names, authentication type words, and endpoint values for each
 * sign-in method. Every value is compared as exact text, so spelling, case and whitespace are part
 * of each constant, and two members that differ only by case or suffix must not be merged.
 */
package com.alvolor.sharedlibs.cloudtest;

/**
 * Every member is a public static final String set from a literal, which makes it a compile-time
 * constant that the Java compiler copies into each class reading it; after changing a value,
 * recompile those classes too or they keep the old text.
 */
public class KaMultiplayerConstants
{
/***********************************************************************************************************************
* Globals
**********************************************************************************************************************/
    /* JSON */
    public static final String API                    = "api";
    public static final String APP_NAME               = "appName";
    public static final String HASH                   = "hash";
    /**
     * Three separate timestamp names exist (this one, TIMESTAMP and UPLOAD_TIMESTAMP); each is its
     * own string, so they are not interchangeable.
     */
    public static final String SAVE_TIMESTAMP         = "saveTimestamp";
    public static final String SAVE_ID       = "saveId";
    public static final String TIMESTAMP              = "timestamp";
    public static final String TYPE                   = "type";
    public static final String TYPE_AUTHENTICATION    = "authentication";
    public static final String TYPE_SAVE_DATA         = "saveData";
    public static final String TOKEN                  = "token";
    /**
     * Differs from ACCESS_TOKEN in the AUTH block only by the Json suffix; both exist, so choose
     * the member by its exact text.
     */
    public static final String ACCESS_TOKEN_JSON      = "accessTokenJson";
    public static final String FORCE                  = "force";
    public static final String VERSION                = "version";
    /**
     * Distinct from EXPIRATION in the server response block: this one is "expire", that one
     * "expiration", and the two never match each other.
     */
    public static final String EXPIRE                 = "expire";
    public static final String NAME                   = "name";
    public static final String IS_FRIENDS             = "isFriends";
    public static final String JOINED_DATE_STRING     = "joinedDateString";
    public static final String LAST_LOGIN_DATE_STRING = "lastLoginDateString";
    /**
     * Written all in lowercase, unlike the camelCase names around it; Java String comparison is
     * case-sensitive, so restyling this to largeData would make it a different key, and SMALL_DATA
     * follows the same rule.
     */
    public static final String LARGE_DATA             = "largedata";
    public static final String SMALL_DATA             = "smalldata";
    public static final String UPLOAD_TIMESTAMP       = "uploadTimestamp";

    /* Server Response  */
    public final static String EXPIRATION      = "expiration";
    public final static String ERROR      = "error";
    public final static String RESULT     = "result";
    public final static String AUTH_TOKEN = "authToken";

/***********************************************************************************************************************
* UDID auth
**********************************************************************************************************************/
    public static final String AUTH_TYPE_UDID         = "UDID";
    public static final String UDID                   = "udid";
    /**
     * Not a readable address: the literal holds opaque text split by embedded backslash-n escapes,
     * and the long runs of spaces after each break sit inside the quotes, so they are part of the
     * value and reformatting or trimming this line changes the string.
     */
    public static final String URL_UDID_CREATE        = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NENGQUQ4MTMyRThBMTA1NjhG\n                                                                      QTNGQzdCQjNDMkY2OEY4NzhGQ0ExRTcxODUyNkNBQkZFRTYxMTk0M0EyQjQwMA==";
    /**
     * Begins with the same long run of characters as the other opaque values here and differs only
     * further on, so a slip when copying between such constants is easy to miss; compare the whole
     * string when editing.
     */
    public static final String URL_UDID_LOGIN         = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0REM3ODA4RjQ4NzA0QThCRjVC\n                                                                      MEZFRjVEOUNDMDE2OUNEM0Q1NTBEQTRGNUI0ODNDQUY0RDQ1MzhCQzNBQjBERQ==";
    public static final String URL_UDID_LINK_AUTH     = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NjIxNjg3NEIyMDUxNzY1NUEz\n                                                                      NjBFNTJFQTg5MzlDNzY1NzYzQUJBNzJDRTQzQUE5MDg0QUYzMDY3ODA2NjBCNA==";


/***********************************************************************************************************************
* Facebook auth
**********************************************************************************************************************/
    public static final String FACEBOOK_NAME          = "facebookName";
    public static final String FACEBOOK_ID            = "facebookId";
    public static final String KA_USER_ID             = "kaUserId";
    public static final String FACEBOOK_ACCESS_TOKEN  = "facebookAccessToken";
    /**
     * Unlike the UDID, start-up and Google endpoint constants, the three Facebook endpoints are
     * plain readable addresses on one line, so they can be edited as ordinary text.
     */
    public static final String URL_FACEBOOK_CREATE    = "https://www.gameservers.example/authentication/createWithFacebook.php";
    public static final String URL_FACEBOOK_LINK      = "https://www.gameservers.example/authentication/linkAuthWithFacebook.php";
    public static final String URL_FACEBOOK_LOGIN     = "https://www.gameservers.example/authentication/loginWithFacebook.php";

/***********************************************************************************************************************
* AUTH
**********************************************************************************************************************/
    public static final String AUTH_TYPE              = "authType";
    public static final String ACCESS_TOKEN           = "accessToken";
    public static final String PASSWORD               = "password";


/***********************************************************************************************************************
* Start Up
**********************************************************************************************************************/
    public static final String URL_UPDATE_USER              = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NDA1RTg3QTRCMjRGNUUzRTAx\n                                                                      QTZGMzhCMjIzOEM2NjRDNzU4NTFDRUQ2NDBBQjNDNjBFNTg1RjcyMTRBQjA4Mg==";
    public static final String URL_UPDATE_USER_LARGE_DATA   = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NTFCQTlBRkY0Q0YyMERBMkNBNTY5RUJCODgyMzFFQkIwMUYyRUVFMDUwQjk5RTFCRjhF\n                                                                      OUM0MzFCRkIzOUM4NkE5NERCMzdCRUM5ODY0N0IzRjM5QTRFRTNDRUM3QTdCRA==";
    public static final String URL_GET_USER_SHARE_DATA      = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NTFCQTlBRkY0Q0YyMERBMkNBNTY5RUJCODgyMzFFQkIwNDE4MjNBQkEyMjI5MjlCRjA4\n                                                                      NDUxQjc3OTJFNDNDQUE1RkE3RUUwMzVDOUQwOEJCOEE4NzI0RjU0NTAyMzhENQ==";

/***********************************************************************************************************************
* Google Auth
**********************************************************************************************************************/
// google
    public static final String AUTH_TYPE_GOOGLE       = "GOOGLE";
    public static final String URL_GOOGLE_CREATE      = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0MzhEODY2NTgxNTc3Mzc0MjUy\n                                                                      NzIwODBCODUxODg0MTQyQjY5MTdDQkFFQkJBM0M1REUyQzVDOTQ0OEVFOEM5Ng==";
    public static final String URL_GOOGLE_LOGIN       = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0QThGOTcxMzk4RUE4REZFQ0FG\n                                                                      QTIzQTNFOUIyNzI0MjE1NTNFMTMwRkM3Qzc1NkY2MThBRDlFMTI0MUNBNTEyQQ==";
    public static final String URL_GOOGLE_LINK_AUTH   = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NjIxNjg3NEIyMDUxNzY1NUEz\n                                                                      NjBFNTJFQTg5MzlDNzZFM0YzMDIxOUY0NUVERUYzQUJEMzE3NTZFQzVFOEE4Qw==";
    /**
     * Longer than its neighbours and split into four segments with deeper indentation inside the
     * quotes; that extra whitespace belongs to the value, so aligning this line with the others
     * would change the string.
     */
    public static final String URL_GOOGLE_ACCESS_REFRESH_TOKEN  = "NDY1N0YyMzEwMzEwRDgzNzc2QUFBREVGRUExMEZCQUQyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                                  NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0QUM1MTFERTg0MDBBOTg2MUVD\n                                                                                  N0NGMjMyN0EzRDg1NTE4NzM4NzdDNTU0OTBCODYyQzdERjgyMTJDMjVDNEFFNUQxNEIwRURBOEJB\n                                                                                  MjdGRTE1QzBENEZDRjY5ODg5OUY1";
    /**
     * Google sign-in field names in exact camelCase; REFRESH_TOKEN is separate from TOKEN and
     * ACCESS_TOKEN.
     */
    public static final String ACCOUNT_NAME           = "accountName";
    public static final String GOOGLE_PLAYER_ID       = "googlePlayerId";
    public static final String GOOGLE_AUTH_CODE       = "googleAuthCode";
    public static final String GOOGLE_PLAYER_NAME     = "googlePlayerName";
    public static final String REFRESH_TOKEN          = "refreshToken";



/***********************************************************************************************************************
* Get Data For KaUserId
**********************************************************************************************************************/
    public static final String GET_DATA_FOR_KA_USER_ID  = "getDataForkaUserId";





/***********************************************************************************************************************
* Other server request constants
**********************************************************************************************************************/
    public static final String USER_GLOBAL_DATA          = "userGlobalData";
    /**
     * Plain camelCase text like the JSON keys at the top, not an opaque value like the endpoint
     * constants.
     */
    public static final String USER_DATA_S3              = "userDataS3";
}
