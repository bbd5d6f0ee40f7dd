package com.alvolor.sharedlibs.service;

import androidx.annotation.NonNull;

/**
 * Where a service sends its query: scheme (HTTPS), host and path (the path has no leading slash).
 */
public class ServiceConfig {

    public ServiceConfig(@NonNull String host, @NonNull String path) {
        this.host = host;
        this.path = path;
    }

    @NonNull public final ServiceScheme scheme = ServiceScheme.HTTPS;
    @NonNull public final String host;
    @NonNull public final String path;
}
