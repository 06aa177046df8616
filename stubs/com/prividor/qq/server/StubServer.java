// Stands in for the app's backend server (the "prividor" web application): a small HTTP server on
// 127.0.0.1 that answers the paths the app calls, with data kept in memory (see Store, seed.json).
package com.prividor.qq.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prividor.qq.http.api.HttpApiResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/** The replacement backend. {@link #start()} once per process; the app finds it through "qq.server". */
public final class StubServer {

    private static HttpServer server;
    private static String baseUrl;

    /** Gson as the app's DefaultHttpApiClient reads it: dates as epoch millis. */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter())
            .create();

    private static final Map<String, Controller> CONTROLLERS = new HashMap<String, Controller>();

    static {
        CONTROLLERS.put("LoginController", new LoginController());
        CONTROLLERS.put("QqUserInfoController", new QqUserInfoController());
        CONTROLLERS.put("QqEasemobController", new QqEasemobController());
        CONTROLLERS.put("QqAssistantController", new QqAssistantController());
        CONTROLLERS.put("QqExternalController", new QqExternalController());
        CONTROLLERS.put("QqEduCircleController", new QqEduCircleController());
    }

    /**
     * Starts the server (once; later calls return the same address) on 127.0.0.1 at a free port,
     * sets the system property "qq.server" and returns the base URL "http://127.0.0.1:PORT/".
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                s.createContext("/prividor/", new Router());
                s.createContext("/s3/agreement.html", ex -> {
                    UIController.agreement(ex);
                    ex.close();
                });
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
                Store.init(baseUrl);
                s.start();
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("qq.server", baseUrl);
        return baseUrl;
    }

    private static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath().substring("/prividor/".length());
                if (path.equals("UIController/upload.json")) {
                    UIController.upload(ex, Store.get());
                } else if (path.startsWith("upload/")) {
                    UIController.picture(ex, Store.get(), path.substring("upload/".length()));
                } else if (path.startsWith("page/")) {
                    UIController.page(ex, path.substring("page/".length()));
                } else if (path.startsWith("App/") && path.endsWith(".json")) {
                    api(ex, path.substring("App/".length(), path.length() - ".json".length()));
                } else {
                    send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }
    }

    private static void api(HttpExchange ex, String controllerAndMethod) throws Exception {
        int slash = controllerAndMethod.indexOf('/');
        Controller c = slash < 0 ? null : CONTROLLERS.get(controllerAndMethod.substring(0, slash));
        HttpApiResponse response = null;
        if (c != null) {
            Params p = new Params(form(ex));
            synchronized (Store.LOCK) {
                response = c.handle(controllerAndMethod.substring(slash + 1), p, Store.get());
            }
        }
        if (response == null) {
            send(ex, 404, "text/plain", ("no such path: " + controllerAndMethod).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    /** The query string and the url-encoded body (UTF-8) as one map. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), values);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(ex), StandardCharsets.UTF_8), values);
        }
        return values;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] body(HttpExchange ex) throws IOException {
        return readAll(ex.getRequestBody());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new Date(json.getAsJsonPrimitive().getAsLong());
        }
    }
}
