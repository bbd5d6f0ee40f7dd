/*
 * Turns a raw server reply into a Long timestamp, throwing the server's own error when the reply
 * carries one.
 */
package com.alvolor.sharedlibs.generatedservices.servertimestamp;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.ServerResponseParser;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;

import org.json.JSONObject;

public class ServerTimestampResponseParser extends ServerResponseParser<Long>{

    public ServerTimestampResponseParser(@NonNull byte[] data) {
        super(data);
    }

    /**
     * Takes the text after '=' in the second ';;;' segment, so "x;;;t=12345" yields 12345. A
     * missing segment or '=' throws ArrayIndexOutOfBoundsException, and a non-number throws
     * NumberFormatException.
     */
    private Long parseTimestamp(String dataString){
        String[] dataArray = dataString.split(";;;");
        String[] timestampArray = dataArray[1].split("=");

        long timeStamp = Long.parseLong(timestampArray[1]);

        return new Long(timeStamp);
    }

    @Override
    public void getResponse(@NonNull CompletionListener<JSONObject> listener) throws Throwable {
        //niks
    }

    @NonNull
    @Override
    public Long getResponse() throws Throwable {
        String dataString = new String(data);

        // Checked before parsing, so an error reply never reaches parseTimestamp.
        com.alvolor.sharedlibs.core.Error error = new ServerErrorBuilder(dataString).build();
        if(error != null) {
            throw error;
        } else {
            long timestamp = parseTimestamp(dataString).longValue();
            return new Long(timestamp);
        }
    }
}
