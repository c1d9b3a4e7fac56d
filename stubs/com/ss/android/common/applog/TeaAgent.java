/*
 * Stand-in for Toutiao's tracking SDK (not served): logs each call under the tag "TeaAgent".
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    static final String TAG = "TeaAgent";

    public static void init(TeaConfig config) {
        Log.i(TAG, "init appName:" + config.appName + " channel:" + config.channel + " aid:" + config.aid);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }
}
