/*
 * Runs a remote query for a subclass: the subclass supplies a path and query items, getConfig and
 * UriBuilder turn them into a URI, and the query is sent by HTTP POST. A busy flag allows one
 * request at a time, so a call made while busy is dropped, and the flag clears only after the
 * response reaches resultHandler or is found to have none. execute parses the response with the
 * single-argument getResultFromData, while executeOnBackground uses the listener form, which must
 * call onComplete or onFail for the flag to clear.
 */
package com.alvolor.sharedlibs.service;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.HttpResponse;
import com.alvolor.sharedlibs.networking.HttpResponseHandler;

import java.util.ArrayList;

public abstract class Service<T> {
    /**
     * Used by the response callbacks to clear the busy flag of Service.this.
     */
    static void setBusy(Service service, boolean busy) {
        service.busy = busy;
    }

    private void sendQuery(final Query query) {
        if (isBusy()) {
            return;
        }

        // Set before the request goes out, so a second call during the round trip returns at the
        // busy check above.
        this.busy = true;

        ServiceConfig config = getConfig();
        Uri uri = new UriBuilder(config, query).build();

        // Captured now, so replacing resultHandler while a request is in flight does not redirect
        // that request's result.
        final ServiceQueryResultHandler<T> currentHandler = resultHandler;

        HttpRequest.post(uri, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (currentHandler != null) {
                    try {
                        getResultFromData(
                            response.responseData,
                            new CompletionListener() {
                                @Override
                                public void onComplete(Object o) {
                                    complete((QueryResult)o);
                                }

                                @Override
                                public void onFail(Throwable e, Object o) {
                                    fail(e, (QueryResult)o);
                                }

                                public void complete(QueryResult result) {
                                    currentHandler.onComplete(result);
                                    setBusy(Service.this, false);
                                }

                                public void fail(Throwable e, QueryResult result) {
                                    // With a null throwable the handler hears nothing, yet the
                                    // flag is still cleared so the service can run again.
                                    if (e != null) {
                                        currentHandler.onError(e);
                                    }
                                    setBusy(Service.this, false);
                                }
                            }
                        );
                    }
                    catch (Throwable e) {
                        // Any throwable from parsing, including one thrown before the listener
                        // fires, is reported to the handler and frees the service.
                        e.printStackTrace();
                        currentHandler.onError(e);
                        setBusy(Service.this, false);
                    }
                }
                else {
                    // Without a handler the response data is not parsed at all; only the busy flag
                    // is released.
                    setBusy(Service.this, false);
                }
            }

            @Override
            public void onFailure(HttpResponse response, Throwable e) {
                if (currentHandler != null) {
                    currentHandler.onError(e);
                }

                setBusy(Service.this, false);
            }
        });
    }

    @NonNull
    protected abstract String getPath();

    @NonNull
    protected abstract ArrayList<QueryItem> getQueryItems();

    @NonNull
    protected abstract QueryResult<T> getResultFromData(@NonNull byte[] data) throws Throwable;

    protected abstract void getResultFromData(
        @NonNull byte[] data,
        @NonNull CompletionListener<QueryResult<T>> listener
    ) throws Throwable;

    @NonNull
    protected ServiceConfig getConfig() {
        // Subclasses may override this to use another host or config; the default pairs a fixed
        // host with the subclass path.
        return new ServiceConfig("www.kooappsservers.com", getPath());
    }

    @NonNull
    protected Query getQuery() {
        return new Query(getQueryItems());
    }

    protected void executeQuery(@NonNull final Query query) {
        if (isBusy()) {
            return;
        }

        this.busy = true;

        ServiceConfig config = getConfig();
        Uri uri = new UriBuilder(config, query).build();

        final ServiceQueryResultHandler<T> currentHandler = resultHandler;

        HttpRequest.post(uri, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (currentHandler != null) {
                    try {
                        // Parsing and the handler call share one try, so an exception thrown by
                        // onComplete is also routed to onError.
                        QueryResult<T> result = getResultFromData(response.responseData);
                        currentHandler.onComplete(result);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        currentHandler.onError(e);
                    }
                }

                // Cleared on every success path, with or without a handler.
                setBusy(Service.this, false);
            }

            @Override
            public void onFailure(HttpResponse response, Throwable e) {
                if (currentHandler != null) {
                    currentHandler.onError(e);
                }

                setBusy(Service.this, false);
            }
        });
    }

    public final void execute() {
        executeQuery(getQuery());
    }

    /**
     * Takes the listener-based parsing path in sendQuery instead of the synchronous one.
     */
    public void executeOnBackground() { sendQuery(getQuery()); }

    public final boolean isBusy() {
        return busy;
    }

    private boolean busy = false;
    /**
     * Read when a request starts, so it must be set before execute or executeOnBackground.
     */
    @Nullable public ServiceQueryResultHandler<T> resultHandler = null;
}
