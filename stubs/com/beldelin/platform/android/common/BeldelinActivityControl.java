/*
 * Small working replacement for the Beldelin platform's BeldelinActivityControl (not to be had
 * here): the part of an activity that BeldelinActivityUtil's host activity hands its calls to.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BeldelinActivityControl {
    /** The host activity that runs this control. */
    public Activity activity;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
