/*
 * Turns the plain-text flights response into a JSONObject that groups data records by type, and
 * records the flight number the server confirmed. Both getResponse variants decode the bytes,
 * throw any server error that ServerErrorBuilder reports, and then run parseBody. The variant
 * without a listener parses on the caller's thread; the listener variant parses on a shared
 * background thread. parseBody returns null unless the body has a status line of "ok" and at least
 * two flight lines whose first two values match. On success it also sets flightNum, which the
 * caller reads after parsing.
 */
package com.alvolor.sharedlibs.generatedservices.flights;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.ServerResponseParser;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightResponseParser extends ServerResponseParser<JSONObject> {

    /**
     * Zero until parseBody succeeds; it then holds the first matching flight value, which
     * FlightsService reads after getResponse.
     */
    private int flightNum;

    /**
     * Static, so every parser instance queues its asynchronous parsing on this same thread.
     */
    private static final KaHandlerThread handlerThread = new KaHandlerThread("FlightResponseParserThread");

    FlightResponseParser(byte[] data) {
        super(data);
    }

    public int getFlightNum() {
        return flightNum;
    }

    private JSONObject parseBody(String body) throws JSONException {
        JSONObject result = new JSONObject();

        // The body holds plain "key=value" lines (status, flight) and data lines of the form
        // dataType=<type>;;;dataValue=<key=value;key=value...>;;;

        String[] lines = body.split("\n");

        boolean isDataTypeValid = false;
        ArrayList<Integer> flights = new ArrayList<>();

        for (String line : lines) {
            // On plain lines the ";;;" markers are stripped, and the line must split into exactly
            // two parts on "=". So "flight=12" counts, but "note=a=b" or a line with no "=" is
            // skipped.
            if (!line.contains("dataType") && !line.contains("dataValue")) {
                String[] fields = line.replace(";;;", "").split("=");
                if (fields.length == 2) {
                    String key = fields[0];
                    String value = fields[1];

                    if (key.equals("status")) {
                        isDataTypeValid = true;
                        // Any status other than ok ends parsing with null at once, even if data
                        // lines were already collected.
                        if (!value.equals("ok")) {
                            return null;
                        }
                    } else if (key.equals("flight")) {
                        // A non-numeric flight value throws NumberFormatException out of
                        // parseBody.
                        flights.add(Integer.parseInt(value));
                    }
                }
            }

            // Lines that name only one of dataType or dataValue match neither branch and are
            // ignored.
            if (line.contains("dataType") && line.contains("dataValue")) {
                // Limit -1 keeps the trailing empty piece, so
                // "dataType=ad;;;dataValue=id=5;w=320;;;" splits into ["dataType=ad",
                // "dataValue=id=5;w=320", ""] and passes the length-3 check. That example adds
                // {"id":"5","w":"320"} to the "ad" array.
                String[] interactionResponse = line.split(";;;", -1);
                if (interactionResponse.length == 3) {
                    String dataType = interactionResponse[0].split("=")[1];
                    String dataValue = interactionResponse[1].replace("dataValue=", "");
                    String[] dataFields = dataValue.split(";");

                    JSONArray itemArray =  result.optJSONArray(dataType);
                    if (itemArray == null) {
                        itemArray = new JSONArray();
                        result.put(dataType, itemArray);
                    }

                    JSONObject item = new JSONObject();

                    for(String dataField : dataFields){
                        String[] parts = dataField.split("=");
                        // A field whose value itself contains "=" splits into more than two parts
                        // and is dropped.
                        if (parts.length == 2) {
                            item.put(parts[0], parts[1]);
                        }
                    }

                    itemArray.put(item);
                }
            }

        }

        if (!isDataTypeValid) {
            return null;
        }

        // The flight number must appear at least twice and its first two values must agree. For
        // example, 12 and 12 pass while 12 and 13 return null; later flight lines are not
        // compared.
        if(flights.size() < 2 ) {
            return null;
        }

        if(!(flights.get(0).equals(flights.get(1)))) {
            return null;
        }

        flightNum = flights.get(0);

        return result;
    }

    @NonNull
    @Override
    public JSONObject getResponse() throws Throwable {
        // Bytes are decoded with the platform default charset, and a reported server error is
        // thrown before any parsing.
        final String body = new String(this.data);

        ServerErrorBuilder serverErrorBuilder = new ServerErrorBuilder(body);
        com.alvolor.sharedlibs.core.Error error = serverErrorBuilder.build();
        if (error != null) {
            throw error;
        }

        try {
            return parseWith(this, body);
        } catch (JSONException parseException) {
            // A JSON failure becomes a null result, the same as a body that parseBody rejects.
            return null;
        }
    }

    @Override
    public void getResponse(@NonNull final CompletionListener<JSONObject> listener) throws Throwable {
        final String body = new String(this.data);

        ServerErrorBuilder serverErrorBuilder = new ServerErrorBuilder(body);
        com.alvolor.sharedlibs.core.Error error = serverErrorBuilder.build();
        if (error != null) {
            throw error;
        }

        // The server-error check above runs on the caller's thread and throws there; only parsing
        // and the listener callbacks move to the background thread.
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                JSONObject parsedObject = null;
                try {
                    parsedObject = parseWith(FlightResponseParser.this, body);
                } catch (JSONException parseException) {
                    parsedObject = null;
                }
                if (parsedObject!=null) {
                    try {
                        // If onComplete throws, the throwable is passed to onFail; a null parse
                        // result instead gives onFail with both arguments null.
                        listener.onComplete(parsedObject);
                    } catch (Throwable throwable) {
                        listener.onFail(throwable, null);
                    }
                } else {
                    listener.onFail(null, null);
                }
            }
        });
    }

    private static JSONObject parseWith(FlightResponseParser _this, String body) throws JSONException {
        return _this.parseBody(body);
    }
}
