package org.dordara.net;

import app.util.StringUtils;

import android.content.Context;

import b.f;
import b.i;
import b.n;

import com.b.a.ab;
import com.b.a.q;
import com.b.a.r;
import com.b.a.w;
import com.b.a.y;
import com.b.a.z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;
import org.dordara.net.cookie.PersistentCookieStore;

public class HttpClient {
    private static HttpClient instance;
    private static r client;
    private static CookieManager cookieManager;
    private static Context context;

    private static final String tag = CookieManager.class.getSimpleName();

    public static final q JSON = q.a("application/json; charset=utf-8");

    private HttpClient() {
    }

    public static r getClient() {
        if (client == null) {
            client = new r();
            client.a(true);
            client.a(cookieManager);
        }

        return client;
    }

    public static void initialize(Context context_) {
        context = context_;
        cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    protected static byte[] gzip(byte[] text) throws IOException {
        f resultBuffer = new f();
        i zipBuffer = b.q.a(new n(resultBuffer));
        zipBuffer.c(text);

        zipBuffer.close();
        return resultBuffer.q();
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

    public String get(String uri) throws IOException {
        w request = new y()
                .a(uri)
                .a();

        ab response = getClient().a(request).a();
        return response.g().e();
    }

    public String download(String uri, File destination) throws IOException {
        w request = new y()
                .a(uri)
                .a();

        ab response = getClient().a(request).a();
        if (response.c() < 200 || response.c() >= 300) {
            throw new IOException("Server responded: " + response.c());
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            output.write(response.g().d());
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

            w request = new y()
                    .a(url)
                    .b("Content-Encoding", "gzip")
                    .a(z.a(q.a(contentType), gzip(EntityUtils.toByteArray(postData))))
                    .a();

            ab response = getClient().a(request).a();
            return new HttpResponse(response.g().d(), response.c());
        } catch (Exception ex) {
            throw new HttpException("Error while posting data", ex);
        }
    }

    public synchronized HttpResponse open(String host, String uri, boolean resetCaches, boolean withSession,
                                          boolean withHttps) throws HttpException {
        try {
            String host_ = stripScheme(host);
            URL url = StringUtils.isBlank(host_) ? new URL(uri) :
                    withHttps ? new URL("https", host_, uri) : new URL("http", host_, uri);

            w request = new y()
                    .a(url)
                    .a();

            ab response = getClient().a(request).a();
            byte[] content = response.g().d();
            return new HttpResponse(content, response.c());
        } catch (Exception ex) {
            throw new HttpException("Error while opening URI", ex);
        }
    }

    @SneakyThrows
    public HttpResponse postBinaryFile(String host, String path, File file) {
        try {
            return post(host, path, new FileEntity(file, "application/octet-stream"), true);
        } catch (Exception ex) {
            throw new HttpException("Error while posting data", ex);
        }
    }

}
