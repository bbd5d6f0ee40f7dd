package com.alvolor.androidsharedlibs.karequest;

/**
 * Turns the result of a KaRequest into the object its ParseListener receives.
 */
public interface ResultParser {
    void setResultObject(ResultObject resultObject);

    Object parseResult() throws Exception;
}
