package com.alvolor.sharedlibs.cloudtest;

/**
 * Base64 of the cloud save packets: decodes the line-wrapped text android.util.Base64 writes by
 * default.
 */
class Base64 {

    static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
