// Stand-in for Google UMP (com.google.android.ump:user-messaging-platform): only the members the app calls; consent is never required here, so no form needs showing.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
