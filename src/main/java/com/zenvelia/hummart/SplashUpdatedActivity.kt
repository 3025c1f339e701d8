/*
 * Plain splash that stores the device ID and, one second later, opens MainActivity as the root of
 * a new task. It loads no data, and onDestroy cancels the redirect if the splash closes before it
 * fires.
 */
package com.zenvelia.hummart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.zenvelia.hummart.util.AppSharedPref
import com.zenvelia.hummart.util.Helper

class SplashUpdatedActivity : BaseActivity() {
    private var mContext: Context? = null
    /**
     * Kept so onDestroy can drop the redirect of a splash left before its second.
     */
    private val mHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mContext = this
        AppSharedPref.write("DEVICE_ID", Helper.getDeviceID(this))
        mHandler.postDelayed(mRunnable, 1000)
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    /**
     * Uses the context stored in onCreate; the flags clear the task so Back skips this splash.
     */
    private val mRunnable: Runnable = Runnable {
        val intent = Intent(mContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
