package com.alvolor.sharedlibs.service;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Builds scheme://host/path?name=value&... from a config and a query. HttpRequest.post moves the
 * query parameters into the POST body.
 */
public class UriBuilder {

    public UriBuilder(@NonNull ServiceConfig config, @NonNull Query query) {
        this.config = config;
        this.query = query;
    }

    @NonNull
    public Uri build() {
        Uri.Builder builder = new Uri.Builder()
            .scheme(config.scheme.toString())
            .encodedAuthority(config.host)
            .path(config.path);

        for (QueryItem item : query.items) {
            // Null values are left out, as the form body of the request would leave them out.
            if (item.value != null) {
                builder.appendQueryParameter(item.name, item.value);
            }
        }

        return builder.build();
    }

    private final ServiceConfig config;
    private final Query query;
}
