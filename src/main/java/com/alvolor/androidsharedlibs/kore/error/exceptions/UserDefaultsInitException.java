package com.alvolor.androidsharedlibs.kore.error.exceptions;

/**
 * Thrown when UserDefaults is used before UserDefaults.init(...) was called.
 */
public class UserDefaultsInitException extends IllegalStateException {

    public UserDefaultsInitException() {
        super("UserDefaults is not initialized: call UserDefaults.init(context) first.");
    }
}
