/*
 * Sends form-encoded POSTs and turns the JSON reply into callback arguments. post builds the body
 * on the caller's thread. A single daemon worker then opens the connection, writes the body, reads
 * the whole reply and parses code, msg and data. The result or any exception is posted to the main
 * looper, so Callback methods always run on the main thread. With one worker thread, requests run
 * one at a time in the order they were posted.
 */
package com.zaldenia.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the account server (server_url of sdk_config.json + path). The request runs on a
 * worker thread; the reply {code, msg, data} or a transport failure comes back on the main thread.
 */
public enum HttpConfig {
    HttpConfig;

    /**
     * Shared parser that other classes also use for their own Gson parsing.
     */
    public final Gson gson = new Gson();

    /**
     * One worker thread, so requests queue and never overlap; it is a daemon so it does not keep
     * the process alive.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sdk-http");
        thread.setDaemon(true);
        return thread;
    });

    public interface Callback {
        void onResult(int code, String msg, JsonElement data);

        void onFailure(int code, String msg);
    }

    public void post(String path, Map<String, Object> params, Callback cb) {
        // No separator is added, so server_url must end with a slash: a server_url ending in api/
        // and the path login give api/login.
        final String url = ConfigManager.CONFIG_MANAGER.getSdkParam().getServerUrl() + path;
        final Handler main = new Handler(Looper.getMainLooper());
        final StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // & goes only between pairs, so two entries give k1=a&k2=b, with no leading or
                // trailing separator.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Both key and value are URL-encoded. A null value is sent empty (key=), and any
                // other object goes through String.valueOf, so an int 3 becomes 3.
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform. If this did throw, the caller would fail
            // at once rather than through onFailure.
            throw new IllegalStateException(e);
        }
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // getInputStream throws for HTTP error statuses such as 404 or 500, and the catch
                // turns that into onFailure(-1, ...).
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                connection.disconnect();
                JsonObject reply = gson.fromJson(new String(bytes.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
                // code is the server's own field, not the HTTP status. A reply without it makes
                // get return null, getAsInt throws, and the catch reports a failure.
                final int code = reply.get("code").getAsInt();
                JsonElement msg = reply.get("msg");
                // A missing or JSON null msg becomes "", and data in the same state becomes Java
                // null.
                final String message = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
                JsonElement data = reply.get("data");
                final JsonElement result = data == null || data.isJsonNull() ? null : data;
                main.post(() -> cb.onResult(code, message, result));
            } catch (Exception e) {
                // Every exception ends here with code -1 and the exception text. This includes an
                // empty body, where fromJson returns null and the next line throws.
                main.post(() -> cb.onFailure(-1, e.toString()));
            }
        });
    }
}
