/*
 * Sends a request over HttpURLConnection and implements the hooks of class a around one entry, the
 * g that b.a(context).a(cacheKey) returns for the URL. h() does the exchange: it copies request
 * headers, optionally gzips the body, builds a g from status, lowercased headers and body, runs it
 * through every listener, timestamps it and, unless the request's g() value is 3 or i() is false,
 * swaps its body for the bytes b(g) returns. c() makes the request conditional first, and a(g)
 * answers from the entry.
 */
package com.webengage.sdk.android.utils.a;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import com.webengage.sdk.android.utils.WebEngageConstant;
import com.webengage.sdk.android.utils.k;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class d extends com.webengage.sdk.android.utils.a.a {
    String cacheKey = null;
    g cachedEntry = null;
    private Context callerContext = null;

    d(Context context, f request) {
        super(context, request);
        // The cache key is also copied into every response built from this request.
        this.cacheKey = a(request.a());
        // The caller's context is kept as given, beside the application context the base class
        // stores, and is what b.a and the listeners receive.
        this.callerContext = context;
    }

    // The URL is used unchanged as the cache key
    private String a(String key) {
        return key;
    }

    /**
     * Looks up a header by lowercase name, matching the keys h() stores, and returns its first
     * value or null. For MAX_AGE, 'max-age=3600, public' gives '3600': the value starts 8
     * characters after 'max-age', past 'max-age=', and ends at the first comma or the string's
     * end.
     */
    private String a(Map<String, List<String>> responseMap, a cacheHeader) {
        switch (cacheHeader) {
            case ETAG:
                if (responseMap.get("etag") != null) {
                    return responseMap.get("etag").get(0);
                }
                return null;
            case LAST_MODIFIED:
                if (responseMap.get("last-modified") != null) {
                    return responseMap.get("last-modified").get(0);
                }
                return null;
            case MAX_AGE:
                if (responseMap.get("cache-control") != null) {
                    String cacheControl = responseMap.get("cache-control").get(0);
                    if (cacheControl.contains("max-age")) {
                        int commaIndex = cacheControl.indexOf(",");
                        return cacheControl.substring(cacheControl.indexOf("max-age") + 8, commaIndex == -1 ? cacheControl.length() : commaIndex);
                    }
                }
                return null;
            case CACHE_CONTROL:
                if (responseMap.get("cache-control") != null) {
                    return responseMap.get("cache-control").get(0);
                }
                return null;
            case EXPIRES:
                if (responseMap.get("expires") != null) {
                    return responseMap.get("expires").get(0);
                }
                return null;
            default:
                return null;
        }
    }

    private void a(Writer writer, Object body) throws IOException {
        // Map bodies go through k.a, others through toString(); closing the writer also closes the
        // stream it wraps.
        writer.write(body instanceof Map ? k.a((Map) body) : body.toString());
        writer.close();
    }

    private g h() {
        g response;
        g.a builder = new g.a();
        builder.a(this.request.e());
        builder.c(this.request.f());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(WebEngageConstant.a_3);
        }
        builder.b(this.cacheKey);
        HttpURLConnection httpURLConnection;
        try {
            httpURLConnection = (HttpURLConnection) new URL(this.request.a()).openConnection();
            httpURLConnection.setRequestMethod(this.request.b().toString());
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setReadTimeout(20000);
            Map<String, String> requestHeaders = this.request.c();
            if (requestHeaders != null) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            }
            // Any method but GET, compared by name ignoring case, opens the connection for output.
            if (!e.GET.toString().equalsIgnoreCase(this.request.b().toString())) {
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setDoInput(true);
            Object body = this.request.d();
            if (body != null) {
                OutputStream outputStream;
                // The body is gzipped only when the request headers hold Content-Encoding equal to
                // gzip, ignoring case.
                if (this.request.c() == null || !this.request.c().containsKey("Content-Encoding") || !"gzip".equalsIgnoreCase(this.request.c().get("Content-Encoding"))) {
                    outputStream = httpURLConnection.getOutputStream();
                    a(new OutputStreamWriter(outputStream), body);
                } else {
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    outputStream = httpURLConnection.getOutputStream();
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                    a(new OutputStreamWriter(gzipOutputStream), body);
                    gzipOutputStream.close();
                }
                outputStream.close();
            }
            builder.b(httpURLConnection.getResponseCode());
            // A 304 answer to a GET also calls a(false) on the builder.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED && e.GET.equals(this.request.b())) {
                builder.a(false);
            }
            Map<String, List<String>> responseHeaders = new HashMap<>();
            Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
            if (headerFields != null) {
                for (Map.Entry<String, List<String>> headerEntry : headerFields.entrySet()) {
                    List<String> values = new ArrayList<>();
                    values.addAll(headerEntry.getValue());
                    // HttpURLConnection lists the status line under a null key, which is dropped;
                    // other names are lowercased so a(Map, a) can look them up by fixed names.
                    if (headerEntry.getKey() != null) {
                        responseHeaders.put(headerEntry.getKey().toLowerCase(), values);
                    }
                }
            }
            builder.a(responseHeaders);
            response = builder.a();
            // Codes other than 200 but below 400 return headers only; 400 and above add the error
            // stream, or return headers only if reading it throws.
            if (response.d() != HttpURLConnection.HTTP_OK) {
                if (response.d() < 400) {
                    return response;
                }
                try {
                    return response.o().b(httpURLConnection.getErrorStream()).a();
                } catch (Exception ex) {
                    return response;
                }
            }
            // The body is unzipped when k.a reports true for the connection.
            InputStream inputStream = k.a(httpURLConnection) ? new GZIPInputStream(httpURLConnection.getInputStream()) : httpURLConnection.getInputStream();
            response = response.o().a(inputStream).a();
            // Each listener may replace the g, in registration order, under the lock that a.a(c)
            // takes when adding one.
            synchronized (listeners) {
                for (c listener : listeners) {
                    response = listener.a(response, this.callerContext);
                }
            }
            g timestamped = response.o().a(System.currentTimeMillis()).a();
            // When i() is true and the request's g() value is not 3, b(g) turns the g into bytes
            // through b.a, and the returned g reads those bytes instead of the network stream.
            if (this.request.g() != 3 && timestamped.i()) {
                byte[] bytes = b(timestamped);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                return timestamped.o().a(byteArrayInputStream).a();
            }
            return timestamped;
        } catch (Exception ex) {
            // Any exception, such as a bad URL or a failed connection, ends in a g carrying it
            // along with the request's e(), f() and the cache key set before the try.
            builder.a(ex);
            return builder.a();
        }
    }

    @Override
    protected g a(g response) {
        // Loads the entry lazily; a given g's status code d() replaces the entry's and is kept in
        // cachedEntry. The returned copy carries this request's e() and f().
        if (this.cachedEntry == null) {
            this.cachedEntry = b.a(this.callerContext).a(this.cacheKey);
        }
        if (response != null) {
            this.cachedEntry = this.cachedEntry.o().b(response.d()).a();
        }
        return this.cachedEntry.o().a(this.request.e()).c(this.request.f()).a();
    }

    @Override
    protected boolean a() {
        // Always reloads the cache entry, refreshing cachedEntry for later calls to c() and a(g).
        this.cachedEntry = b.a(this.callerContext).a(this.cacheKey);
        return this.cachedEntry.i();
    }

    @Override
    protected boolean b() {
        // Always false, so the a(null) branches of a.g() cases 2 and 5 are never taken for this
        // class.
        return false;
    }

    @Override
    protected byte[] b(g response) {
        return b.a(this.callerContext).a(response);
    }

    // Repeats the request conditionally, using the cached ETag or Last-Modified value
    @Override
    protected g c() {
        if (this.cachedEntry == null) {
            this.cachedEntry = b.a(this.callerContext).a(this.cacheKey);
        }
        String etag = a(this.cachedEntry.b(), a.ETAG);
        String lastModified = a(this.cachedEntry.b(), a.LAST_MODIFIED);
        // With neither value stored, h() runs with the request unchanged.
        if (etag == null && lastModified == null) {
            return h();
        }
        Map<String, String> requestHeaders = this.request.c();
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }
        // With both present, only If-None-Match is sent.
        if (etag != null) {
            requestHeaders.put("If-None-Match", etag);
        } else {
            requestHeaders.put("If-Modified-Since", lastModified);
        }
        // this.request is replaced, so later h() calls on this object also send the conditional
        // header.
        this.request = this.request.h().a(requestHeaders).a();
        return h();
    }

    @Override
    protected g d() {
        return h();
    }

    @Override
    g e() {
        // Null until a(), a(g) or c() has loaded the entry.
        return this.cachedEntry;
    }

    private enum a {
        MAX_AGE,
        LAST_MODIFIED,
        ETAG,
        EXPIRES,
        CACHE_CONTROL
    }
}
