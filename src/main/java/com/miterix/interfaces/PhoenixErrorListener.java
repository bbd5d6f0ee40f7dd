package com.miterix.interfaces;

/**
 * Told about errors inside the Phoenix SDK (a failed database write, a batch the server refused).
 */
public interface PhoenixErrorListener {
    void onError(String errorName, String errorEvent, Exception exception);
}
