package com.alvolor.androidsharedlibs.karequest;

/**
 * The outcome of a sent KaRequest; error is set when it failed.
 */
public class ResultObject {
    public Throwable error;
}
