/*
 * Wraps one shared OkHttpClient behind a lazily created singleton for GETs, file downloads,
 * gzip-compressed POSTs and opens that return body and status. initialize must run before the
 * first getClient call. getClient builds the client once and attaches whatever cookie manager
 * exists at that moment, so a later initialize never reaches a client already built. Cookies go to
 * a CookieManager backed by PersistentCookieStore, which accepts only cookies from the original
 * server. The post variants and open wrap failures in HttpException, while get and download let
 * IOException through.
 */
package org.dordara.net;

import app.util.StringUtils;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;

import lombok.SneakyThrows;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;
import org.dordara.net.cookie.PersistentCookieStore;

public class HttpClient {
    private static HttpClient instance;
    private static OkHttpClient client;
    private static CookieManager cookieManager;
    private static Context context;

    private static final String tag = CookieManager.class.getSimpleName();

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpClient() {
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setFollowRedirects(true);
            client.setCookieHandler(cookieManager);
        }

        return client;
    }

    public static void initialize(Context context_) {
        context = context_;
        cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Closing the sink flushes it and writes the gzip trailer into resultBuffer; reading before
     * close would give an incomplete stream.
     */
    protected static byte[] gzip(byte[] text) throws IOException {
        Buffer resultBuffer = new Buffer();
        BufferedSink zipBuffer = Okio.buffer(new GzipSink(resultBuffer));
        zipBuffer.write(text);

        zipBuffer.close();
        return resultBuffer.readByteArray();
    }

    private static String stripScheme(String s) {
        if (s == null) {
            return "";
        }

        return s.replaceFirst("https?://", "");
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }

        return instance;
    }

    /**
     * Returns the body as a string whatever the status code.
     */
    public String get(String uri) throws IOException {
        Request request = new Request.Builder()
                .url(uri)
                .build();

        Response response = getClient().newCall(request).execute();
        return response.body().string();
    }

    /**
     * Any status outside 200-299 throws IOException before the file is opened. Otherwise the whole
     * body is read into memory and written in one go, and the method returns the uri it was given.
     */
    public String download(String uri, File destination) throws IOException {
        Request request = new Request.Builder()
                .url(uri)
                .build();

        Response response = getClient().newCall(request).execute();
        if (response.code() < 200 || response.code() >= 300) {
            throw new IOException("Server responded: " + response.code());
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            output.write(response.body().bytes());
            output.close();
        } finally {
            if (output != null) {
                output.close();
            }
        }
        return uri;
    }

    @SneakyThrows
    public HttpResponse postFile(String host, String path, File file) {
        try {
            return post(host, path, new FileEntity(file, "application/json"), true, "application/json");
        } catch (Exception ex) {
            throw new HttpException("Error while posting data", ex);
        }
    }

    public HttpResponse post(String host, String path, HttpEntity postData, boolean ssl) {
        return post(host, path, postData, ssl, "application/octet-stream");
    }

    @SneakyThrows
    public HttpResponse post(String host, String path, HttpEntity postData, boolean ssl, String contentType) {
        host = stripScheme(host);

        try {
            URL url = ssl ? new URL("https", host, path) : new URL("http", host, path);

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Encoding", "gzip")
                    .post(RequestBody.create(MediaType.parse(contentType), gzip(EntityUtils.toByteArray(postData))))
                    .build();

            Response response = getClient().newCall(request).execute();
            return new HttpResponse(response.body().bytes(), response.code());
        } catch (Exception ex) {
            throw new HttpException("Error while posting data", ex);
        }
    }

    /**
     * With a blank host, uri must be a full URL and withHttps is ignored; otherwise uri is the
     * path on host. The method is synchronized, so opens through the singleton run one at a time.
     */
    public synchronized HttpResponse open(String host, String uri, boolean resetCaches, boolean withSession,
                                          boolean withHttps) throws HttpException {
        try {
            String host_ = stripScheme(host);
            URL url = StringUtils.isBlank(host_) ? new URL(uri) :
                    withHttps ? new URL("https", host_, uri) : new URL("http", host_, uri);

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = getClient().newCall(request).execute();
            byte[] content = response.body().bytes();
            return new HttpResponse(content, response.code());
        } catch (Exception ex) {
            throw new HttpException("Error while opening URI", ex);
        }
    }

    /**
     * Same as postFile, but sends the file with the octet-stream type for both the entity and the
     * request body.
     */
    @SneakyThrows
    public HttpResponse postBinaryFile(String host, String path, File file) {
        try {
            return post(host, path, new FileEntity(file, "application/octet-stream"), true);
        } catch (Exception ex) {
            throw new HttpException("Error while posting data", ex);
        }
    }

}
