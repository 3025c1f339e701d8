// Stand-in for the WebEngage SDK's HTTP request, which the app's utils.a.d sends.
package com.webengage.sdk.android.utils.a;

import android.content.Context;

import java.util.Map;

public class f {
    private final String url;
    private final e method;
    private final Map<String, String> headers;
    private final Object body;
    private final String tag;
    private final Object extra;
    private final int cachePolicy;

    private f(a builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
        this.tag = builder.tag;
        this.extra = builder.extra;
        this.cachePolicy = builder.cachePolicy;
    }

    /** The URL, also the cache key. */
    public String a() {
        return url;
    }

    public e b() {
        return method;
    }

    /** Request headers; null when none. */
    public Map<String, String> c() {
        return headers;
    }

    /** The body: a Map is sent as JSON, anything else as its toString(). */
    public Object d() {
        return body;
    }

    /** A tag naming the request, copied onto its responses. */
    public String e() {
        return tag;
    }

    /** Caller data copied onto the responses, so response listeners can read it. */
    public Object f() {
        return extra;
    }

    /**
     * Cache policy, read by utils.a.a.g(): 1 network then cache, 2 revalidate the cache,
     * 3 network only, 4 cache only, 5 revalidate but keep network errors, 6 cache else network.
     */
    public int g() {
        return cachePolicy;
    }

    public a h() {
        return new a(url, method).a(headers).b(body).a(tag).c(extra).a(cachePolicy);
    }

    /**
     * Sends this request through utils.a.d under its cache policy, on the calling thread; never
     * throws (a failure is carried by the response).
     */
    public g a(Context context) {
        return new d(context, this).g();
    }

    public static class a {
        private final String url;
        private final e method;
        private Map<String, String> headers;
        private Object body;
        private String tag;
        private Object extra;
        private int cachePolicy = 3;

        public a(String url, e method) {
            this.url = url;
            this.method = method;
        }

        public a a(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public a b(Object body) {
            this.body = body;
            return this;
        }

        public a a(String tag) {
            this.tag = tag;
            return this;
        }

        public a c(Object extra) {
            this.extra = extra;
            return this;
        }

        public a a(int cachePolicy) {
            this.cachePolicy = cachePolicy;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
