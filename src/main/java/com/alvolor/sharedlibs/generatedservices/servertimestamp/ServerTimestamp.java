package com.alvolor.sharedlibs.generatedservices.servertimestamp;

import com.alvolor.sharedlibs.utils.TimeUtil;

/**
 * A server time in seconds. ServerTimeHandler adds TimeUtil.elapsedTime() (seconds since
 * TimeUtil.init() at app start) to value, so value holds the server time at that start: the
 * seconds elapsed until the answer came are taken off here.
 */
public class ServerTimestamp {

    public ServerTimestamp(long seconds) {
        this.value = seconds - TimeUtil.elapsedTime();
    }

    public final long value;
}
