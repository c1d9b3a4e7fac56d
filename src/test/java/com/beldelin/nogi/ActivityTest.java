package com.beldelin.nogi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the test classes share: MainActivity started from the shipped manifest, and its logs. */
abstract class ActivityTest {
    static final String APPSFLYER = "AppsFlyer_4.8.13";

    @Before
    public void appsFlyerLogs() {
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The installed app's meta-data, for a test that changes it before start(). */
    static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.evtator.ggplay.lqtw").applicationInfo.metaData;
    }

    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Waits up to 10 s for a line that another thread logs. */
    static void waitForLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !logs(tag).contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(tag + " logged no " + text + " in:\n" + logs(tag), logs(tag).contains(text));
    }
}
