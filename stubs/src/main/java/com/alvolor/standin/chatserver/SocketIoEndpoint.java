// Stand-in for the support chat's server (com.alvolor.helpchatter): its socket.io channel, on this machine.
package com.alvolor.standin.chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A minimal socket.io server (protocol of socket.io 3/4: Engine.IO v4, Socket.IO v5) over HTTP
 * long-polling, the transport socket.io-client starts with. The handshake offers no upgrade, so
 * the client stays on polling. Only the main namespace "/", text packets and acknowledgements.
 */
final class SocketIoEndpoint implements HttpHandler {
    static final long PING_INTERVAL_MS = 25000;
    static final long PING_TIMEOUT_MS = 20000;
    private static final char SEPARATOR = '\u001e';

    /** Receives the events clients send. */
    interface EventListener {
        /** `ack` is null unless the client asked for an acknowledgement. */
        void onEvent(Session session, String event, JSONArray args, Ack ack);
    }

    interface Ack {
        void send(Object... args);
    }

    /** One connected client (an Engine.IO session that has joined the main namespace or will). */
    static final class Session {
        final String sid = UUID.randomUUID().toString();
        final String socketId = UUID.randomUUID().toString();
        final Map<String, String> query;
        final BlockingQueue<String> outbox = new LinkedBlockingQueue<>();
        volatile boolean connected;
        volatile boolean closed;
        volatile long lastSeen = System.currentTimeMillis();
        /** Set by the chat server: the conversation this client joined. */
        volatile String room;

        Session(Map<String, String> query) {
            this.query = query;
        }

        /** Sends an event to this client. */
        void emit(String event, Object... args) {
            JSONArray packet = new JSONArray();
            packet.put(event);
            for (Object arg : args) {
                packet.put(arg);
            }
            outbox.add("42" + packet);
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final EventListener listener;

    SocketIoEndpoint(EventListener listener) {
        this.listener = listener;
    }

    List<Session> sessions() {
        List<Session> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Session s : sessions.values()) {
            if (!s.closed && now - s.lastSeen > PING_INTERVAL_MS + PING_TIMEOUT_MS) {
                close(s);
            }
            if (!s.closed && s.connected) {
                list.add(s);
            }
        }
        return list;
    }

    void closeAll() {
        for (Session s : sessions.values()) {
            s.outbox.add("1");
            close(s);
        }
    }

    private void close(Session s) {
        s.closed = true;
        s.connected = false;
        sessions.remove(s.sid);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = ChatServer.parseForm(exchange.getRequestURI().getRawQuery());
            if (!"4".equals(query.get("EIO"))) {
                answer(exchange, 400, "application/json", "{\"code\":5,\"message\":\"Unsupported protocol version\"}");
                return;
            }
            if (!"polling".equals(query.get("transport"))) {
                answer(exchange, 400, "application/json", "{\"code\":0,\"message\":\"Transport unknown\"}");
                return;
            }
            String sid = query.get("sid");
            String method = exchange.getRequestMethod();
            if (sid == null) {
                if (!"GET".equals(method)) {
                    answer(exchange, 400, "application/json", "{\"code\":2,\"message\":\"Bad handshake method\"}");
                    return;
                }
                handshake(exchange, query);
                return;
            }
            Session session = sessions.get(sid);
            if (session == null) {
                answer(exchange, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}");
                return;
            }
            session.lastSeen = System.currentTimeMillis();
            if ("GET".equals(method)) {
                poll(exchange, session);
            } else if ("POST".equals(method)) {
                receive(session, readBody(exchange.getRequestBody()));
                answer(exchange, 200, "text/html", "ok");
            } else {
                answer(exchange, 400, "application/json", "{\"code\":2,\"message\":\"Bad request\"}");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            answer(exchange, 500, "text/plain", "interrupted");
        } finally {
            exchange.close();
        }
    }

    private void handshake(HttpExchange exchange, Map<String, String> query) throws IOException {
        Session session = new Session(query);
        sessions.put(session.sid, session);
        JSONObject open = new JSONObject();
        try {
            open.put("sid", session.sid);
            open.put("upgrades", new JSONArray());
            open.put("pingInterval", PING_INTERVAL_MS);
            open.put("pingTimeout", PING_TIMEOUT_MS);
            open.put("maxPayload", 1000000);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(exchange, 200, "text/plain; charset=UTF-8", "0" + open);
    }

    /** Long poll: the queued packets, or a ping when none came within the ping interval. */
    private void poll(HttpExchange exchange, Session session) throws IOException, InterruptedException {
        String first = session.outbox.poll(PING_INTERVAL_MS, TimeUnit.MILLISECONDS);
        StringBuilder payload = new StringBuilder(first != null ? first : (session.closed ? "1" : "2"));
        for (String next; (next = session.outbox.poll()) != null; ) {
            payload.append(SEPARATOR).append(next);
        }
        session.lastSeen = System.currentTimeMillis();
        answer(exchange, 200, "text/plain; charset=UTF-8", payload.toString());
    }

    private void receive(Session session, String body) {
        for (String packet : body.split(String.valueOf(SEPARATOR))) {
            if (packet.isEmpty()) {
                continue;
            }
            switch (packet.charAt(0)) {
                case '1': // close
                    close(session);
                    break;
                case '2': // ping from the client
                    session.outbox.add("3" + packet.substring(1));
                    break;
                case '4': // message: a socket.io packet
                    onSocketIoPacket(session, packet.substring(1));
                    break;
                default: // pong, noop
                    break;
            }
        }
    }

    private void onSocketIoPacket(Session session, String data) {
        if (data.isEmpty()) {
            return;
        }
        char type = data.charAt(0);
        int i = 1;
        String nsp = "/";
        if (i < data.length() && data.charAt(i) == '/') {
            int comma = data.indexOf(',', i);
            nsp = comma < 0 ? data.substring(i) : data.substring(i, comma);
            i = comma < 0 ? data.length() : comma + 1;
        }
        int idStart = i;
        while (i < data.length() && Character.isDigit(data.charAt(i))) {
            ++i;
        }
        final long id = i > idStart ? Long.parseLong(data.substring(idStart, i)) : -1;
        String json = data.substring(i);

        if (!"/".equals(nsp)) {
            session.outbox.add("44" + nsp + ",{\"message\":\"Invalid namespace\"}");
            return;
        }
        switch (type) {
            case '0': // connect
                session.connected = true;
                session.outbox.add("40{\"sid\":\"" + session.socketId + "\"}");
                break;
            case '1': // disconnect
                session.connected = false;
                break;
            case '2': // event
                if (!session.connected || json.isEmpty()) {
                    return;
                }
                try {
                    JSONArray args = new JSONArray(json);
                    Ack ack = id < 0 ? null : values -> {
                        JSONArray answer = new JSONArray();
                        for (Object v : values) {
                            answer.put(v);
                        }
                        session.outbox.add("43" + id + answer);
                    };
                    listener.onEvent(session, args.getString(0), args, ack);
                } catch (JSONException e) {
                    System.err.println("chat stand-in: bad socket.io event " + data + ": " + e);
                }
                break;
            default: // acks of the client, binary packets: not used
                break;
        }
    }

    static String readBody(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        answer(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void answer(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
