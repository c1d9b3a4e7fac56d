/*
 * Drives MainActivity under Robolectric and checks its effects through shadows: SDK switches and
 * their log lines, network names, assets, clipboard, broadcasts, window attributes, dialogs,
 * toasts and a receiver. Messages meant for Unity are read back as lines logged under the tag
 * "Unity", so assertions compare the joined log text, with each line ending in a newline. Some
 * tests change the installed meta-data through metaData() between two start() calls. Work posted
 * to the main looper, such as UI changes, lands only after
 * shadowOf(Looper.getMainLooper()).idle().
 */
package com.beldelin.nogi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.beldelin.tools.crashhandler.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ActivityTest {

    @Test
    public void startUpSwitchesOnEverySdkOfTheManifest() {
        MainActivity activity = start();
        // Each flag follows a meta-data key of the manifest; the next test removes three of those
        // keys and expects these three flags to be off.
        assertTrue(activity.supportAppsflyer && activity.supportBugly && activity.supportGoogle && activity.supportToutiao);
        // These are the levels that get a tracked event; SdkJobsTest expects level10 to be sent
        // and level7 not.
        assertEquals(Arrays.asList(5, 10, 20), activity.trackLevels);
        assertEquals("bugly-app-id", CrashReport.getAppID());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        String toutiao = logs("TeaAgent");
        assertTrue(toutiao, toutiao.contains("init appName:nogi channel:union-1 aid:123456"));
        assertTrue(toutiao, toutiao.contains("register method:kl"));
        // A purchase line only appears after a paid Purchase, as SdkJobsTest checks with "purchase
        // amount:100 ".
        assertFalse("no purchase is reported at start", toutiao.contains("purchase"));
        // The exact text "connected\n" means the Google sign-in connects once and logs nothing
        // else.
        assertEquals("connected\n", logs("GoogleSdk"));
        assertTrue(logs(APPSFLYER).contains("Starting AppsFlyer Tracking"));
    }

    @Test
    public void startUpLeavesOutWhatTheManifestDoesNotSet() {
        start(); // Bugly keeps the meta-data of its first start in this JVM for good.
        metaData().remove("appsflyerKey");
        metaData().remove("BUGLY_APPID");
        metaData().remove("com.google.android.gms.games.APP_ID");
        metaData().remove("Beldelin.unionId");
        MainActivity activity = start();
        assertFalse(activity.supportAppsflyer || activity.supportBugly || activity.supportGoogle);
        assertEquals("only the first start connects", "connected\n", logs("GoogleSdk"));
        // Without Beldelin.unionId the channel falls back to "123" instead of "union-1". The
        // trailing space keeps a longer channel such as "1234" from matching.
        assertTrue(logs("TeaAgent").contains("channel:123 "));
        // With the SDKs switched off, these calls must neither throw nor record anything.
        // Javacrash passes here, while SdkJobsTest expects it to throw once Bugly is on.
        activity.sendAFEvent("tutorial");
        activity.Javacrash();
        activity.setBugglyData("unset", "value");
        assertNull(CrashReport.getUserData(activity, "unset"));
        assertFalse(logs("nogi").contains("sendAFEvent"));
    }

    @Test
    public void getNetTypeNamesTheActiveNetwork() {
        MainActivity activity = start();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seven slots: one for each of the six networks below, and a last one for no active
        // network at all.
        String[] names = new String[7];
        // Each pair is {type, subtype}. Type 0 is mobile, and the mobile subtypes 4, 12, 2, 8 and
        // 13 are expected to name sTwoG, sThreeG, TwoG, lThreeG and none, in that order.
        int[][] networks = {{ConnectivityManager.TYPE_WIFI, 0}, {0, 4}, {0, 12}, {0, 2}, {0, 8}, {0, 13}};
        for (int i = 0; i < networks.length; i++) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, networks[i][0], networks[i][1], true, NetworkInfo.State.CONNECTED));
            names[i] = activity.GetNetType();
        }
        // A null active network gives "none", the same answer as the last mobile subtype.
        shadowOf(manager).setActiveNetworkInfo(null);
        names[6] = activity.GetNetType();
        assertArrayEquals(new String[]{"wifi", "sTwoG", "sThreeG", "TwoG", "lThreeG", "none", "none"}, names);
    }

    @Test
    public void getBytesReadsAnAssetAndGivesNullForAMissingOne() {
        MainActivity activity = start();
        // The asset hello.txt holds the text "nogi"; a missing asset gives null rather than an
        // exception.
        assertArrayEquals("nogi".getBytes(), activity.getBytes("hello.txt"));
        assertNull(activity.getBytes("missing.txt"));
    }

    @Test
    public void clipboardRoundTrip() {
        MainActivity activity = start();
        // An empty clipboard reads back as "", not null.
        assertEquals("", activity.GetTextFromClipboard());
        activity.copyToClipboard("code 42");
        assertEquals("code 42", activity.GetTextFromClipboard());
    }

    @Test
    public void photoPathAndMediaScannerBroadcast() {
        MainActivity activity = start();
        assertTrue(activity.GetCameraPhotoPath().endsWith("/DCIM"));
        activity.BroadCastPhoto("/sdcard/DCIM/shot.png");
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        assertEquals("file:///sdcard/DCIM/shot.png", broadcast.getDataString());
    }

    @Test
    public void screenBrightnessAndFullScreen() {
        MainActivity activity = start();
        activity.SetScreenBrightness(0.25f);
        // The brightness is read only after queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0);
        activity.onWindowFocusChanged(true);
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The mask compares only the three immersive flags, so other visibility bits set on the
        // decor view don't matter.
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
    }

    @Test
    public void showDialogSendsTheButtonNumber() {
        MainActivity activity = start();
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : buttons) {
            // The first argument "true" makes the dialog cancelable, and the last one is handed
            // back to Unity with the button number.
            activity.ShowDialog("true", "Title", "Text", "One", "Two", "Three", "ctx");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).isCancelable());
            dialog.getButton(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Positive, negative and neutral send 1, 2 and 3, each after "ctx|", in the order the loop
        // clicks them.
        assertEquals("Main GameObject.OnDialogResult: ctx|1\nMain GameObject.OnDialogResult: ctx|2\n"
                + "Main GameObject.OnDialogResult: ctx|3\n", logs("Unity"));
        // "false" makes the dialog non-cancelable, and an empty third label hides the neutral
        // button.
        activity.ShowDialog("false", "Title", "Text", "One", "Two", "", "ctx");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void builderConfigHoldsTheNogiMetaData() throws Exception {
        JSONObject config = new JSONObject(start().GetBuilderConfig());
        assertEquals("en", config.getString("lang_id"));
        // Numeric meta-data is expected as JSON numbers, not strings.
        assertEquals(2, config.getInt("full_app_quality"));
        assertEquals("http://localhost/", config.getString("server_url"));
        assertEquals(1, config.getInt("start"));
        metaData().remove("nogi.start");
        // Without the nogi.start key, the config leaves "start" out rather than writing a default.
        assertFalse(new JSONObject(start().GetBuilderConfig()).has("start"));
    }

    @Test
    public void showToast() {
        start().ShowToast("saved");
        // The toast is only read after the main looper has run what ShowToast queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowMemoryReachesUnity() {
        MainActivity activity = start();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // Three calls but only two lines are expected, so one of these three sends nothing to
        // Unity.
        assertEquals("Main GameObject.OnLowMemory: \nMain GameObject.OnLowMemory: \n", logs("Unity"));
    }

    @Test
    public void receiverFillsBatteryAndWifiWhileResumed() {
        // The controller is kept so that the activity can be paused later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A level of 3 on a scale of 4 is expected to be stored as 75, a percentage.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 4));
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, activity.battery);
        // An RSSI of -50 with this wifi info is expected to give a strength of 4.
        assertEquals(4, activity.wifiStrength);
        controller.pause();
        // Sent after the pause and without a scale, this broadcast must leave battery at 75, so
        // the receiver listens only while the activity is resumed.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, activity.battery);
    }
}
