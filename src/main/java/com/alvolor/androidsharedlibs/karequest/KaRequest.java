/*
 * Describes one HTTP request: a URL, ordered string parameters, the optional name of the parameter
 * whose value keys the hash, a listener and an optional parser. A Builder collects these, merges
 * its two parameter maps, and then either returns the request or passes it to an HttpRequester in
 * buildAndSend. getLinkWithParameters gives the final address, signing the parameters through
 * KaServerutils.generateHash when keyHash is set. The onRequest methods take the outcome back:
 * they store the ResultObject, notify the listener and, for a ParseListener with a parser, run the
 * parse step.
 */
package com.alvolor.androidsharedlibs.karequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.androidsharedlibs.kaserverutils.KaServerutils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class KaRequest {
    private final String url;
    private final LinkedHashMap rawParameters; // Raw Parameters without hash
    @Nullable private final String keyHash;
    private final Listener listener;
    private final ResultParser parser;
    private final boolean debug;
    private final HttpRequester httpRequester;

    /**
     * Null until onRequestSuccess or onRequestFail stores the outcome; it is the only field that
     * is not final.
     */
    private ResultObject requestResult;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Works on a copy so rawParameters never gains a hash entry; a null or empty map gives null,
     * which makes getLinkWithParameters return the bare URL.
     */
    @Nullable public LinkedHashMap<String, String> getHashedParameters() {
        if (rawParameters == null || rawParameters.isEmpty()) {
            return null;
        }

        LinkedHashMap<String, String> parameters = new LinkedHashMap<>(rawParameters);

        // A "hash" value the caller supplied is kept as it is; otherwise the hash covers every
        // entry before it is added and ends up last in iteration order, e.g. {a=1, k=x} with
        // keyHash "k" gets hash md5(md5("x") + "1x").
        if (parameters.get("hash") == null) {
            String hash = KaServerutils.generateHash(parameters, keyHash);
            parameters.put("hash", hash);
        }

        return parameters;
    }

    /**
     * Same steps as getHashedParameters but without the null-or-empty guard, so it never returns
     * null.
     */
    public LinkedHashMap<String, String> getHashedParametersKeyHash() {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>(rawParameters);

        if (parameters.get("hash") == null) {
            String hash = KaServerutils.generateHash(parameters, keyHash);
            parameters.put("hash", hash);
        }

        return parameters;
    }

    @Nullable public HttpRequester getHttpRequester() {
        return httpRequester;
    }

    @Nullable public String getKeyHash() {
        return keyHash;
    }

    /**
     * Puts "?" before the first pair and "&" before each later one, URL-encoding keys and values
     * as UTF-8 in map order; for example url "u" with raw {a=1, b=x y} gives "u?a=1&b=x+y".
     */
    @NonNull public String getLinkWithParameters() throws Exception {
        StringBuilder builder = new StringBuilder(url);
        boolean firstParam = true;

        // With keyHash, the hashed parameters are used.
        LinkedHashMap<String, String> parameters = keyHash == null ? getRawParameters() : getHashedParameters();
        // Reached with a null raw map or, when keyHash is set, an empty one; an empty raw map
        // skips this check and the loop adds nothing.
        if (parameters == null) {
            return builder.toString();
        }
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (firstParam) {
                builder.append("?");
                firstParam = false;
            }
            else {
                builder.append("&");
            }

            String key = entry.getKey();
            key = URLEncoder.encode(key, "UTF-8");

            String value = entry.getValue();
            value = URLEncoder.encode(value, "UTF-8");

            builder.append(key);
            builder.append("=");
            builder.append(value);
        }

        return builder.toString();
    }

    @Nullable public Listener getListener() {
        return listener;
    }

    @Nullable public ResultParser getParser() {
        return parser;
    }

    @Nullable public LinkedHashMap<String, String> getRawParameters() {
        return rawParameters;
    }

    @Nullable public ResultObject getRequestResult() {
        return requestResult;
    }

    @NonNull public String getUrl() {
        return url;
    }

    /**
     * The result is stored before the listener runs, so the listener can read it through
     * getRequestResult.
     */
    public void onRequestFail(ResultObject resultObject) {
        requestResult = resultObject;

        if (listener != null) {
            listener.onRequestFail(this, resultObject.error);
        }
    }

    public void onRequestSent() {
        if (listener != null) {
            listener.onRequestSent(this);
        }
    }

    /**
     * Stores the result first, then calls onRequestSuccess; parsing runs only after that callback
     * returns, and only when a parser is set and the listener is a ParseListener.
     */
    public void onRequestSuccess(ResultObject resultObject) {
        requestResult = resultObject;

        if (listener != null) {
            listener.onRequestSuccess(this);

            if (parser != null && listener instanceof ParseListener) {
                // The parser works on the ResultObject it is given, so this must come before
                // parseResult.
                parser.setResultObject(resultObject);
                // The try also covers onParseSuccess, so an exception the listener throws there is
                // reported again through onParseFailed.
                try {
                    Object result = parser.parseResult();
                    ((ParseListener)listener).onParseSuccess(this, result);
                } catch (Exception e) {
                    ((ParseListener)listener).onParseFailed(this, e);
                }
            }
        }
    }

    /**
     * Private: instances come only from Builder.build or Builder.buildAndSend.
     */
    private KaRequest(
            String url,
            LinkedHashMap rawParameters,
            String keyHash,
            Listener listener,
            boolean debug,
            ResultParser parser,
            HttpRequester httpRequester) {

        this.url = url;
        this.rawParameters = rawParameters;
        this.keyHash = keyHash;
        this.listener = listener;
        this.debug = debug;
        this.parser = parser;
        this.httpRequester = httpRequester;
    }

    /**
     * Fields keep their values between builds, so one Builder can produce several requests with
     * the same settings.
     */
    public static class Builder {
        HttpRequester httpRequester;
        LinkedHashMap parameters; // Raw Parameters without hash
        LinkedHashMap extraParameters;
        String keyHash;
        Listener listener;
        boolean debug = false;
        ResultParser parser;

        /**
         * Shared by every Builder; buildAndSend falls back to it when the builder has no requester
         * of its own.
         */
        static HttpRequester defaultHttpRequester;

        /**
         * Extras are kept apart from setParameters and replace its entries that have the same key
         * when getParameters merges the two.
         */
        public Builder addParameters(String key, String value) {
            if (extraParameters == null) {
                extraParameters = new LinkedHashMap();
            }

            extraParameters.put(key, value);

            return this;
        }

        public KaRequest build(String url) {
            return new KaRequest(
                    url,
                    getParameters(),
                    keyHash,
                    listener,
                    debug,
                    parser,
                    httpRequester);
        }

        public KaRequest buildAndSend(String url) {
            // The requester is resolved before any request is created, so a missing one throws
            // without building anything.
            HttpRequester requester = httpRequester;
            if (requester == null) {
                requester = defaultHttpRequester;
                if (requester == null) {
                    throw new RuntimeException("KaRequest requester is not set");
                }
            }

            KaRequest request = new KaRequest(
                    url,
                    getParameters(),
                    keyHash,
                    listener,
                    debug,
                    parser,
                    httpRequester);

            // The request is returned only after send returns.
            requester.send(request);

            return request;
        }

        /**
         * Builds a fresh map on each call, setParameters entries first and extras second; a later
         * put replaces a value but keeps the key's first position, e.g. {a=1, b=2} plus extras
         * {b=9, c=3} gives {a=1, b=9, c=3}.
         */
        public LinkedHashMap<String, String> getParameters() {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

            if (this.parameters != null) {
                parameters.putAll(this.parameters);
            }

            if (extraParameters != null) {
                parameters.putAll(extraParameters);
            }

            return parameters;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setHttpRequester(HttpRequester httpRequester) {
            this.httpRequester = httpRequester;
            return this;
        }

        public Builder setKeyHash(String keyHash) {
            this.keyHash = keyHash;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        // This parameter set will override all existing parameters but not extraParameters!
        public Builder setParameters(LinkedHashMap<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setParser(ResultParser parser) {
            this.parser = parser;
            return this;
        }

        public static void setDefaultHttpRequester(HttpRequester httpRequester) {
            defaultHttpRequester = httpRequester;
        }
    }

    public interface Listener {
        void onRequestFail(KaRequest request, Throwable error);
        void onRequestSent(KaRequest request);
        void onRequestSuccess(KaRequest request);
    }

    /**
     * A listener of this type also receives the parser's outcome after onRequestSuccess.
     */
    public interface ParseListener<T> extends Listener {
        void onParseFailed(KaRequest request, Exception error);
        void onParseSuccess(KaRequest request, T result);
        @Override
        void onRequestSuccess(KaRequest request);
    }
}
