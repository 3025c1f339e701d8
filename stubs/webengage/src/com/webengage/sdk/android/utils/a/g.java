// Stand-in for the WebEngage SDK's HTTP response, built by the app's utils.a.d (and by the
// cache, utils.a.b) through its builder g.a.
package com.webengage.sdk.android.utils.a;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class g {
    final String key;
    final int status;
    final boolean modified;
    final Map<String, List<String>> headers;
    final InputStream body;
    final InputStream errorBody;
    final long timestamp;
    final Exception exception;
    final String tag;
    final Object extra;

    private g(a builder) {
        this.key = builder.key;
        this.status = builder.status;
        this.modified = builder.modified;
        this.headers = builder.headers;
        this.body = builder.body;
        this.errorBody = builder.errorBody;
        this.timestamp = builder.timestamp;
        this.exception = builder.exception;
        this.tag = builder.tag;
        this.extra = builder.extra;
    }

    /** The exception that stopped the request; null when it completed. */
    public Exception a() {
        return exception;
    }

    /** Response headers, names lower-cased; empty, never null. */
    public Map<String, List<String>> b() {
        return headers;
    }

    /** False for a 304 answer to a GET: the cached copy is still current. */
    public boolean c() {
        return modified;
    }

    public int d() {
        return status;
    }

    /** The response body (fresh or from the cache); null when there is none. */
    public InputStream e() {
        return body;
    }

    /** The error body of a response with status 400 or more, when it could be read. */
    public InputStream f() {
        return errorBody;
    }

    /** Usable: it has a body and no exception. */
    public boolean i() {
        return exception == null && body != null;
    }

    /** Drops this cached copy from the cache (it has been replaced). */
    public void m() {
        b.b(key);
    }

    /** Closes the body. */
    public void n() {
        try {
            if (body != null) body.close();
        } catch (Exception ignored) {
        }
    }

    public a o() {
        a builder = new a();
        builder.key = key;
        builder.status = status;
        builder.modified = modified;
        builder.headers = headers;
        builder.body = body;
        builder.errorBody = errorBody;
        builder.timestamp = timestamp;
        builder.exception = exception;
        builder.tag = tag;
        builder.extra = extra;
        return builder;
    }

    public static class a {
        private String key;
        private int status;
        private boolean modified = true;
        private Map<String, List<String>> headers = Collections.emptyMap();
        private InputStream body;
        private InputStream errorBody;
        private long timestamp;
        private Exception exception;
        private String tag;
        private Object extra;

        /** The request's tag. */
        public a a(String tag) {
            this.tag = tag;
            return this;
        }

        /** The request's caller data. */
        public a c(Object extra) {
            this.extra = extra;
            return this;
        }

        /** The cache key. */
        public a b(String key) {
            this.key = key;
            return this;
        }

        public a b(int status) {
            this.status = status;
            return this;
        }

        public a b(InputStream errorBody) {
            this.errorBody = errorBody;
            return this;
        }

        public a a(boolean modified) {
            this.modified = modified;
            return this;
        }

        public a a(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public a a(InputStream body) {
            this.body = body;
            return this;
        }

        /** When the response was received (ms). */
        public a a(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public a a(Exception exception) {
            this.exception = exception;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
