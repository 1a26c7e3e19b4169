// Stand-in for the HTTP client library's call (shortened name e): runs one request through HttpURLConnection.
package com.b.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public final class e {
    private final r client;
    private final w request;

    e(r client, w request) {
        this.client = client;
        this.request = request;
    }

    /** Executes the request; error statuses come back as responses, not exceptions. */
    public ab a() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) request.url.openConnection();
        try {
            conn.setInstanceFollowRedirects(client.followRedirects);
            conn.setUseCaches(false);
            URI uri = URI.create(request.url.toExternalForm());
            if (client.cookieHandler != null) {
                Map<String, List<String>> cookies = client.cookieHandler.get(uri, conn.getRequestProperties());
                for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                    for (String value : entry.getValue()) {
                        conn.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.body.type.value);
                conn.setFixedLengthStreamingMode(request.body.content.length);
                OutputStream out = conn.getOutputStream();
                out.write(request.body.content);
                out.close();
            }
            int code = conn.getResponseCode();
            if (client.cookieHandler != null) {
                client.cookieHandler.put(uri, conn.getHeaderFields());
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new ab(code, new ac(body.toByteArray()));
        } finally {
            conn.disconnect();
        }
    }
}
