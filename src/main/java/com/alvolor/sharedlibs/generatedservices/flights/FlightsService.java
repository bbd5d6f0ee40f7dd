/*
 * Builds and runs the flights request and turns its reply into a JSONObject that carries the
 * parsed data records plus the confirmed flight number under "flight". Execution moves onto a
 * dedicated shared thread before the base Service runs. The query sends the app name, device id
 * and version, plus either the mode's text or, in ASSIGN mode, a specific flight number. Both
 * result paths pass the raw bytes to FlightResponseParser and then copy its flightNum into the
 * result.
 */
package com.alvolor.sharedlibs.generatedservices.flights;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.CompletionListener;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;
import com.alvolor.sharedlibs.utils.KaHandlerThread;

import java.util.ArrayList;

import org.json.JSONObject;

public final class FlightsService extends Service<JSONObject> {

    private static final KaHandlerThread handlerThread = new KaHandlerThread("FlightsServiceThread");

    /**
     * Both constructors overwrite this default with their argument.
     */
    public FlightMode flight = FlightMode.LIVE;
    /**
     * Sent only when flight is ASSIGN, and setFlightNumber is the only method here that fills it.
     * If ASSIGN is chosen through a constructor, the query sends a null flight value.
     */
    public String flightNumber;

    public final String appName;

    @SuppressWarnings("SpellCheckingInspection")
    public final String udid;

    public final String version;

    /**
     * Reads the app name, device identifier and version from EagerPlayerSettings.
     */
    public FlightsService(FlightMode flight) {
        this.appName = EagerPlayerSettings.getAppName();
        this.udid = EagerPlayerSettings.getUniqueDeviceIdentifier();
        this.version = EagerPlayerSettings.getVersionName();
        this.flight = flight;
    }

    public FlightsService(@NonNull String appName, @NonNull String udid, @NonNull String version, FlightMode flight) {
        this.appName = appName;
        this.udid = udid;
        this.version = version;
        this.flight = flight;
    }

    @Override
    public void executeOnBackground() {
        // The thread is static, so requests from every FlightsService instance are posted to the
        // same thread.
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                FlightsService.super.executeOnBackground();
            }
        });
    }

    @NonNull
    @Override
    protected String getPath() {
        return "alvolorFlights/getData.php";
    }

    @NonNull
    @Override
    protected ArrayList<QueryItem> getQueryItems() {
        HashedQueryItemsBuilder hqib = new HashedQueryItemsBuilder();
        // For example, LIVE sends flight=live, while after setFlightNumber(7) the query sends
        // flight=7.
        String flightParam = flight != FlightMode.ASSIGN ? flight.toString() : flightNumber;
        return hqib
                .add("appName", this.appName)
                .add("udid", this.udid)
                .add("version", this.version)
                .add("flight", flightParam)
                .build("udid");
    }

    @NonNull
    @Override
    protected QueryResult<JSONObject> getResultFromData(@NonNull byte[] data) throws Throwable {
        QueryResult<JSONObject> queryResult = new QueryResult<>();
        FlightResponseParser parser = new FlightResponseParser(data);
        JSONObject jsonObject = parser.getResponse();
        if (jsonObject != null) {
            // Adding the number overwrites any data type the body itself named "flight". A null
            // parse result is stored as it is, with no number added.
            jsonObject.put("flight",parser.getFlightNum());
        }
        queryResult.resultObject = jsonObject;
        return queryResult;
    }

    public void setFlightNumber(int flightNumber) {
        // Stores the number as text and switches to ASSIGN in one step, so the next query sends
        // this number.
        this.flightNumber = "" + flightNumber;
        this.flight = FlightMode.ASSIGN;
    }

    @Override
    protected void getResultFromData(@NonNull byte[] data,
                                     @NonNull final CompletionListener<QueryResult<JSONObject>> listener) throws Throwable {
        final FlightResponseParser parser = new FlightResponseParser(data);
        parser.getResponse(new CompletionListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) throws Throwable {
                result.put("flight",parser.getFlightNum());
                QueryResult<JSONObject> queryResult = new QueryResult<>();
                queryResult.resultObject = result;
                listener.onComplete(queryResult);
            }

            @Override
            public void onFail(Throwable error, JSONObject responseData) {
                QueryResult<JSONObject> queryResult = new QueryResult<>();
                // FlightResponseParser always passes null as responseData, so failures reach the
                // caller with a null resultObject.
                queryResult.resultObject = responseData;
                listener.onFail(error, queryResult);
            }
        });
    }
}
