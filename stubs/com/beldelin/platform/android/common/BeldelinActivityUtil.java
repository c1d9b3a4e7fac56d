/*
 * Small working replacement for the Beldelin platform's BeldelinActivityUtil (not to be had here):
 * start() runs a BeldelinActivityControl inside HostActivity, declared in the manifest.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BeldelinActivityUtil {
    private static BeldelinActivityControl starting;

    public static void start(Context context, BeldelinActivityControl control) {
        starting = control;
        context.startActivity(new Intent(context, HostActivity.class));
    }

    public static class HostActivity extends Activity {
        private BeldelinActivityControl control;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            control = starting;
            control.activity = this;
            control.onCreate(savedInstanceState);
        }

        @Override
        protected void onResume() {
            super.onResume();
            control.onResume();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            control.onActivityResult(requestCode, resultCode, data);
        }
    }
}
