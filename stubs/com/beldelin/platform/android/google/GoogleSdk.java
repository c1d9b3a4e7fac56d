/*
 * Stand-in for the Beldelin platform's wrapper over Google Play Games (not served): it keeps the
 * unlocked achievement ids and step totals in memory, answers through Callback and logs its
 * connection under the tag "GoogleSdk".
 */
package com.beldelin.platform.android.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleSdk {
    public interface Callback {
        void onComplete(int retCode, String retMsg);
    }

    private static boolean connected;
    private static final Set<String> unlocked = new LinkedHashSet<String>();
    private static final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

    public static void connectGoogle(Activity activity, boolean showDialog, Callback callback) {
        connected = true;
        Log.i("GoogleSdk", "connected");
        callback.onComplete(0, "connected");
    }

    public static void unlockAchievements(Activity activity, String id, Callback callback) {
        if (!connected) {
            callback.onComplete(-1, "not connected");
            return;
        }
        unlocked.add(id);
        callback.onComplete(0, "unlocked:" + unlocked);
    }

    public static void incrementAchievements(Activity activity, String id, int count, Callback callback) {
        if (!connected) {
            callback.onComplete(-1, "not connected");
            return;
        }
        Integer total = steps.get(id);
        steps.put(id, (total == null ? 0 : total) + count);
        callback.onComplete(0, "steps:" + steps);
    }

    public static void showAchievements(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Achievements")
                .setMessage("unlocked:" + unlocked + "\nsteps:" + steps).show();
    }
}
