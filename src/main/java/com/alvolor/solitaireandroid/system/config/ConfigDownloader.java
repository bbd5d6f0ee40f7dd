/*
 * Fetches a JSON config for a chosen flight number from a live-mode FlightsService on a background
 * thread. Call assignFlight, then start. The result handler casts the query result to JSONObject
 * and passes it to the listener, or passes on the error.
 */
package com.alvolor.solitaireandroid.system.config;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.generatedservices.flights.FlightMode;
import com.alvolor.sharedlibs.generatedservices.flights.FlightsService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;

import org.json.JSONObject;

/**
 * ConfigDownloader retrieves a config available for pre-defined flight numbers.
 */
public final class ConfigDownloader {

    private ServiceQueryResultHandler queryResultHandler = new ServiceQueryResultHandler<JSONObject>() {
        @Override
        public void onComplete(QueryResult queryResult) {
            listener.onComplete((JSONObject) queryResult.resultObject);
        }

        @Override
        public void onError(Throwable t) {
            listener.onFail(t);
        }
    };

    private final FlightsService flightsService = new FlightsService(FlightMode.LIVE);

    public final ConfigDownloaderListener listener;

    public ConfigDownloader(@NonNull ConfigDownloaderListener listener) {
        // The handler reads listener only when a query finishes, so wiring the handler before
        // listener is assigned works as long as start is called afterwards.
        flightsService.resultHandler = queryResultHandler;
        this.listener = listener;
    }

    public void assignFlight(int flight) {
        flightsService.setFlightNumber(flight);
    }

    public void start() {
        flightsService.executeOnBackground();
    }
}
