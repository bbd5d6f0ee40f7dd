/*
 * Caches a server timestamp fetched through ServerTimestampService and derives the current server
 * time by adding TimeUtil's elapsed time to it. start issues the request only while no timestamp
 * is held. The result handler stores the response and dispatches TimestampUpdatedEvent, so readers
 * get -1 or null until a fetch completes.
 */
package com.alvolor.sharedlibs.core;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestamp;
import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestampService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.TimeUtil;

import java.util.Date;

public final class ServerTimeHandler
{
    private ServerTimestamp timestamp = null;
    private ServiceQueryResultHandler resultHandler = new ServiceQueryResultHandler()
    {
        @Override
        public void onComplete(QueryResult result)
        {
            // Becomes the base that currentTime adds TimeUtil.elapsedTime() to.
            timestamp = (ServerTimestamp) result.resultObject;
            EagerEventDispatcher.dispatch(new TimestampUpdatedEvent());
        }

        @Override
        public void onError(Throwable error)
        {
            // A failure keeps a positive cached timestamp and drops only a non-positive one, so a
            // later start can request again.
            if (ServerTimeHandler.this.timestamp != null && ServerTimeHandler.this.timestamp.value <= 0)
            {
                ServerTimeHandler.this.timestamp = null;
            }
        }
    };
    private final ServerTimestampService timestampService = new ServerTimestampService();

    public ServerTimeHandler()
    {
        this.timestampService.resultHandler = resultHandler;
    }

    /**
     * Get the current server date
     *
     * @return The current server date, or null if the server time is not known yet
     */
    @Nullable
    public final Date currentDate()
    {
        // This value is in seconds despite the name. With timestamp.value 1000 and
        // TimeUtil.elapsedTime() 5 it is 1005, which gives Date(1005000) in milliseconds.
        long milis = this.currentTime();

        // Also catches the -1 returned while the time is unknown.
        if (milis <= 0) return null;

        return new Date(milis * 1000);
    }

    /**
     * Get the current server time in seconds, or -1 if it is not known yet
     */
    public final long currentTime()
    {
        if (timestamp == null) return -1;
        return timestamp.value + TimeUtil.elapsedTime();
    }

    public final long elapsedTime()
    {
        if (timestamp == null) return -1;
        // Reduces to TimeUtil.elapsedTime() whenever a timestamp is held.
        return this.currentTime() - this.timestamp.value;
    }

    public final void onResume()
    {
        this.start();
    }

    public final void start()
    {
        // Once a timestamp is cached, later resumes do not fetch it again.
        if (timestamp != null) return;

        this.timestampService.execute();
    }
}
