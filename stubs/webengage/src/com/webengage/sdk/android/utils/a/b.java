// Stand-in for the WebEngage SDK's HTTP response cache used by the app's utils.a.d; kept in
// memory for the life of the process.
package com.webengage.sdk.android.utils.a;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class b {
    private static final b instance = new b();
    private final Map<String, g> entries = new HashMap<>();
    private final Map<String, byte[]> bodies = new HashMap<>();

    public static b a(Context context) {
        return instance;
    }

    /**
     * The cached response for key, with a fresh stream over its body; when nothing is cached, an
     * empty response that is not usable (i() false).
     */
    public synchronized g a(String key) {
        g entry = entries.get(key);
        if (entry == null) {
            return new g.a().b(key).a();
        }
        return entry.o().a(new ByteArrayInputStream(bodies.get(key))).a();
    }

    /**
     * Stores the response under its key, reading its body to the end, and returns the body's bytes.
     */
    public byte[] a(g response) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.e()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        byte[] bytes = out.toByteArray();
        synchronized (this) {
            entries.put(response.key, response.o().a((InputStream) null).a());
            bodies.put(response.key, bytes);
        }
        return bytes;
    }

    /** Removes the cached response for key. */
    static void b(String key) {
        synchronized (instance) {
            instance.entries.remove(key);
            instance.bodies.remove(key);
        }
    }
}
