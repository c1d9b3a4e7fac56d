/*
 * Small working replacement for the Beldelin platform's BeldelinToastUtil (not to be had here): a
 * toast and one progress dialog, each shown on the UI thread whatever thread calls.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class BeldelinToastUtil {
    private static ProgressDialog progressDialog;

    private static void onUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showMessage(final Context context, final String msg) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showProgressDialog(final Context context, final String title, final String msg) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(context, title, msg);
            }
        });
    }

    public static void hideProgressDialog() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
