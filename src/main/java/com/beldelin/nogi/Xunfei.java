package com.beldelin.nogi;

import android.app.Activity;

/**
 * MainActivity creates one with itself; nothing else of it is called.
 */
public class Xunfei {
    public Xunfei(Activity activity) {
    }
}
