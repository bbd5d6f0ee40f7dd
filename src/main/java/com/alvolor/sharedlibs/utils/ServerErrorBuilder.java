package com.alvolor.sharedlibs.utils;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.core.Error;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a platform error out of a server answer. The platform reports errors as "Error::" followed
 * by a seven-digit code (e.g. "Error::0000003" for a wrong hash) somewhere in the body; an answer
 * without one (a "status=ok" text or JSON answer) is no error.
 */
public class ServerErrorBuilder {

    private static final Pattern ERROR_PATTERN = Pattern.compile("Error::(\\d+)");

    @Nullable private final String body;

    public ServerErrorBuilder(@Nullable String body) {
        this.body = body;
    }

    /**
     * @return the error the body carries (its code, the body as message), or null if none
     */
    @Nullable
    public Error build() {
        if (body == null) {
            return null;
        }

        Matcher matcher = ERROR_PATTERN.matcher(body);
        if (!matcher.find()) {
            return null;
        }

        int code;
        try {
            code = Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            // More digits than an int holds: still an error, with an unknown code.
            code = 1;
        }

        return new Error(code, body.trim());
    }
}
