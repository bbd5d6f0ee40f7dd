package com.alvolor.sharedlibs.core;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Static front for one shared ServerTimeHandler, so every caller sees the same fetched timestamp.
 */
public final class EagerServerTimeHandler
{
    private static ServerTimeHandler serverTimeHandler = new ServerTimeHandler();

    /**
     * Get the current server date
     *
     * @return The current server date, or null if the server time is not known yet
     */
    @Nullable
    public static final Date currentDate()
    {
        return serverTimeHandler.currentDate();
    }

    /**
     * Get the current server time in seconds, or -1 if it is not known yet
     */
    public static final long currentTime()
    {
        return serverTimeHandler.currentTime();
    }

    public static final long elapsedTime()
    {
        return serverTimeHandler.elapsedTime();
    }

    public static final void init()
    {
        serverTimeHandler.start();
    }

    /**
     * Requests the server time again only if no timestamp has been obtained yet.
     */
    public static final void onResume()
    {
        serverTimeHandler.onResume();
    }
}
