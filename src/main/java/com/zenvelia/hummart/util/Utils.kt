package com.zenvelia.hummart.util

import android.app.ActivityManager
import android.content.Context

object Utils {

    /**
     * True when a process of this app is running in the foreground.
     */
    fun isAppForground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The platform returns only the caller's own processes here. The list can be null, which
        // counts as background.
        val processes = activityManager.runningAppProcesses ?: return false
        return processes.any {
            // Only the main process counts, because processes with a ":" suffix have a different
            // name.
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.processName == context.packageName
        }
    }
}
