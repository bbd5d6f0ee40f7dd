/*
 * Throwable that carries an integer error code beside its message; for example, new Error(404,
 * "Not found") prints as "Error 404: Not found".
 */
package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Error extends Throwable
{
    private int errorCode;

    public Error(int code, @NonNull String description)
    {
        super(description);
        this.errorCode = code;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    @Override
    public String toString()
    {
        // Locale.ENGLISH keeps the code in plain digits whatever the device locale.
        return String.format(Locale.ENGLISH, "Error %d: %s", getErrorCode(), getMessage());
    }
}
