/*
 * Stand-in for Toutiao's tracking SDK (not served): logs each event under the tag "TeaAgent".
 */
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    static final String TAG = "TeaAgent";

    public static void setRegister(String method, boolean isSuccess) {
        Log.i(TAG, "register method:" + method + " success:" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase amount:" + currencyAmount + " success:" + isSuccess);
    }
}
