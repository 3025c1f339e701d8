package com.zenvelia.hummart.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out notification ids, a new one on every call.
 */
public class NotificationID {

    /**
     * Ids start at 1 and live per process, so they start over after the process restarts.
     */
    private static final AtomicInteger lastId = new AtomicInteger(0);

    public static int getID() {
        return lastId.incrementAndGet();
    }
}
