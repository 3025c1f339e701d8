/*
 * Base for a runner that turns one request into a g by choosing, from the request's g() value,
 * among a direct fetch via d(), a conditional fetch via c() and the entry returned by a(g).
 * Subclasses supply those hooks, and g() holds the decision logic, turning any exception into a g
 * that carries it. The static listener list is shared by every instance of every subclass.
 */
package com.webengage.sdk.android.utils.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

abstract class a {
    /**
     * Add only through a(c), which locks the list; d.h() reads it under the same lock.
     */
    public static final List<c> listeners = new ArrayList<>();
    protected Context context;

    protected f request;

    public a(Context context, f request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public static void a(c listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    abstract g a(g response);

    abstract boolean a();

    abstract boolean b();

    abstract byte[] b(g response);

    abstract g c();

    abstract g d();

    abstract g e();

    protected void f() {
        // e() may return null, as d.e() does before its entry is loaded, and then nothing is
        // called.
        g cachedResponse = e();
        if (cachedResponse != null) {
            cachedResponse.n();
            cachedResponse.m();
        }
    }

    // Chooses between the cached and the network response according to the request's cache policy
    protected g g() {
        g result = null;
        try {
            // A value outside 1 to 6 matches no case, so null is returned.
            switch (this.request.g()) {
                case 1:
                    g fetched = d();
                    // When i() of the fetched g is false, a(fetched) is used; in d that is the
                    // stored entry carrying the fetched status code.
                    result = fetched.i() ? fetched : a(fetched);
                    break;
                case 2:
                    // In d, a() reloads the entry and b() is always false, so this fetches
                    // directly when the entry's i() is false and otherwise revalidates with c().
                    if (!a()) {
                        result = d();
                        break;
                    } else if (b()) {
                        result = a((g) null);
                        break;
                    } else {
                        g revalidated = c();
                        if (revalidated.i()) {
                            f();
                            result = revalidated;
                            break;
                        } else {
                            result = a(revalidated);
                            break;
                        }
                    }
                case 3:
                    result = d();
                    break;
                case 4:
                    result = a((g) null);
                    break;
                case 5:
                    if (!a()) {
                        result = d();
                        break;
                    } else if (b()) {
                        result = a((g) null);
                        break;
                    } else {
                        g revalidated = c();
                        if (revalidated.i()) {
                            f();
                            result = revalidated;
                            break;
                        } else {
                            // Unlike case 2, a revalidated g whose i() is false is still returned,
                            // after f(), when its f() or a() is set or its c() is true.
                            if (revalidated.f() != null || revalidated.a() != null) {
                                f();
                                result = revalidated;
                            } else if (revalidated.c()) {
                                f();
                                result = revalidated;
                            } else {
                                result = a(revalidated);
                            }
                            break;
                        }
                    }
                case 6:
                    if (!a()) {
                        result = d();
                        break;
                    } else {
                        result = a((g) null);
                        break;
                    }
            }
        } catch (Exception e) {
            // The failure is carried by the response, as a network failure is.
            result = new g.a().a(this.request.e()).c(this.request.f()).a(e).a();
        }
        return result;
    }
}
