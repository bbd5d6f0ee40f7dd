/*
 * Asks the server for its timestamp, sending the selected format as the only query item, and wraps
 * the number parsed by ServerTimestampResponseParser in a ServerTimestamp.
 */
package com.alvolor.sharedlibs.generatedservices.servertimestamp;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;

import java.util.ArrayList;

public class ServerTimestampService extends Service<ServerTimestamp> {

    /**
     * getQueryItems reads this when the request is built, so change it before execution; its
     * toString value is what the server receives.
     */
    public ServerTimestampFormat format = ServerTimestampFormat.UNIX;

    public ServerTimestampService() {
    }

    @NonNull
    @Override
    protected String getPath() {
        return "alvolorPlatform/getServersideTimestamp.php";
    }

    @NonNull
    @Override
    protected ArrayList<QueryItem> getQueryItems() {
        ArrayList<QueryItem> items = new ArrayList<>();

        QueryItem item = new QueryItem("format", format.toString());

        items.add(item);

        return items;
    }

    @Override
    protected void getResultFromData(@NonNull byte[] data, @NonNull CompletionListener<QueryResult<ServerTimestamp>> listener) throws Throwable {
    }

    @NonNull
    @Override
    protected QueryResult<ServerTimestamp> getResultFromData(@NonNull byte[] data) throws Throwable {
        // The parser throws on a server error or a malformed reply, and that throwable propagates,
        // so no result is built.
        long timestamp = new ServerTimestampResponseParser(data).getResponse().longValue();
        QueryResult<ServerTimestamp> result = new QueryResult<>();
        result.resultObject = new ServerTimestamp(timestamp);
        return result;
    }

}
