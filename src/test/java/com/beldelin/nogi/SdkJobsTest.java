/*
 * Checks how MainActivity drives the Beldelin proxy, AppsFlyer, TeaAgent, Bugly and the
 * achievement calls, and how BeldelinShare2 shares and saves images, mostly through the log lines
 * each side writes. BeldelinProxy signs in a new guest on every login and answers purchases with
 * -1 unless setPaid(true) has been called. AppsFlyer events arrive from another thread, so those
 * checks use waitForLog. The share tests likewise poll for a started activity or for listener
 * results, for up to 10 s.
 */
package com.beldelin.nogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.common.BeldelinActivityUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends ActivityTest {

    @After
    public void unpaid() {
        // paid is a static field of BeldelinProxy and would otherwise stay true for the tests that
        // follow in the same JVM.
        BeldelinProxy.setPaid(false);
    }

    @Test
    public void loginSendsKlssoUsernameAndUserid() {
        start().Login();
        // The three fields are the klsso (a 36-character UUID), the guest name and the user id.
        // The guest counter is static and is never reset, so the pattern accepts any number: the
        // third login in a JVM gives guest3 and 100003.
        assertTrue(logs("Unity"), logs("Unity").matches("Main GameObject\\.OnLoginSuccess: [0-9a-f-]{36},guest\\d+,\\d+\n"));
    }

    @Test
    public void reloginLogsTheAccountOutAndSignsInAnew() {
        MainActivity activity = start();
        activity.Login();
        // This strips the prefix and the klsso, leaving "guestN,userId", which is
        // BeldelinEntity.toString(). reLogin passes the same entity to the logout listener.
        String account = logs("Unity").replaceAll(".*: [^,]*,(.*)\n", "$1");
        activity.Relogin();
        String[] sent = logs("Unity").split("\n");
        // The three lines are the first login, the logout and the new login.
        assertEquals(3, sent.length);
        assertEquals("Main GameObject.OnLoginOut: " + account, sent[1]);
        assertTrue(sent[2].startsWith("Main GameObject.OnLoginSuccess: "));
        // doLogin raises the guest counter again, so the new account's text differs from the old
        // one.
        assertFalse(sent[2].endsWith(account));
    }

    @Test
    public void serverIdAndRoleInfoReachTheSdk() throws Exception {
        MainActivity activity = start();
        activity.SetBeldelinServerId("s7");
        activity.SubmitRoleInfo("submitType,createRole|roleId,9|roleLevel,1");
        activity.SubmitRoleInfo("submitType,upgrade|roleLevel,7");
        activity.SubmitRoleInfo("submitType,upgrade|roleLevel,10");
        String sdk = logs("BeldelinProxy");
        assertTrue(sdk, sdk.contains("setBeldelinServerId:s7"));
        String merged = sdk.substring(sdk.lastIndexOf("submitRoleInfo"));
        // The last submit carries only roleLevel, yet roleId=9 is expected too, so role fields are
        // kept and merged across calls.
        assertTrue(merged, merged.contains("roleId=9") && merged.contains("roleLevel=10"));
        waitForLog(APPSFLYER, "sendTrackingWithEvent: character");
        waitForLog(APPSFLYER, "sendTrackingWithEvent: level10");
        // 7 is not in the tracked levels (5, 10, 20), so no level7 event is sent.
        assertFalse(logs(APPSFLYER).contains("level7"));
        // Splitting on the marker and subtracting one counts its occurrences, because the log text
        // always ends after the marker. Two are expected across start-up and the three submits.
        assertEquals(2, logs("TeaAgent").split("register method:kl").length - 1);
    }

    @Test
    public void purchaseIsUnpaidUnlessTheTestPays() throws Exception {
        MainActivity activity = start();
        activity.Purchase("gems", 100, 3, "order-1");
        // The proxy answers unpaid purchases with -1.
        assertTrue(logs("nogi").contains("Purchase.onComplete:arg0:-1"));
        BeldelinProxy.setPaid(true);
        activity.Purchase("gems", 100, 3, "order-2");
        assertTrue(logs("nogi").contains("Purchase.onComplete:arg0:0"));
        waitForLog(APPSFLYER, "sendTrackingWithEvent: af_purchase");
        // The Java literal is the text af_revenue\":100, because AppsFlyer logs the event values
        // as an escaped JSON string.
        waitForLog(APPSFLYER, "af_revenue\\\":100");
        assertTrue(logs(APPSFLYER), logs(APPSFLYER).contains("af_currency\\\":\\\"USD"));
        // The purchase listener received pay_amount 100 and pay_coins 300 (100 × appRate 3), and
        // the amount is what reaches TeaAgent.
        assertTrue(logs("TeaAgent").contains("purchase amount:100 "));
    }

    @Test
    public void purchaseSuccessWithBadJsonSendsNothing() throws Exception {
        start();
        // The listener MainActivity registered is read back by reflection so that it can be fed
        // payloads the proxy never sends.
        Field field = BeldelinProxy.class.getDeclaredField("purchaseListener");
        field.setAccessible(true);
        Beldelin.PurchaseListener listener = (Beldelin.PurchaseListener) field.get(BeldelinProxy.getInstance());
        String before = logs("TeaAgent");
        // This payload lacks pay_coins. Like the non-JSON text after it, it must add no TeaAgent
        // line.
        listener.onComplete(0, "{\"data\":{\"pay_amount\":\"1\"}}");
        listener.onComplete(0, "not json");
        assertEquals(before, logs("TeaAgent"));
    }

    @Test
    public void sendAFEventTracksTheEvent() throws Exception {
        start().sendAFEvent("tutorial_done");
        waitForLog(APPSFLYER, "sendTrackingWithEvent: tutorial_done");
    }

    @Test
    public void buglyCrashesAndUserData() {
        MainActivity activity = start();
        // CrashTest is expected to return normally, unlike Javacrash below.
        activity.CrashTest();
        activity.setBugglyData("server", "s7");
        assertEquals("s7", CrashReport.getUserData(activity, "server"));
        try {
            activity.Javacrash();
            fail("no test crash");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("This Crash create for Test!"));
        }
    }

    @Test
    public void quitDialogOkFinishesAndCancelOnlyCloses() {
        MainActivity activity = start();
        activity.ShowQuitDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit the game?", shadowOf(dialog).getTitle());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Cancel must only close the dialog. The idle runs any work that the click posted before
        // the finishing state is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.ShowQuitDialog();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK leads through the proxy's exit callback, onNodialog, to finishing the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWithNoTargetShowsTheMessage() {
        // No share target is registered here, so the message dialog is expected instead of a
        // chooser.
        start().shareLocalImg("Share", "/nowhere.png");
        assertEquals("No app to share the picture with was found.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void shareLocalImgRunsTheChooserAndReportsItsResult() throws Exception {
        MainActivity activity = start();
        addShareTarget(activity);
        // FileProvider keeps the roots that it first read, and each test has a folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG is written, so that the file decodes as an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.shareLocalImg("Share", picture.getPath());
        Intent host = null;
        // Polls up to 100 × 100 ms for the host activity, which is expected to be started from
        // another thread.
        for (int i = 0; i < 100 && host == null; i++) {
            Thread.sleep(100);
            host = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(host);
        // The picture is copied to img.png in the external Images folder before it is shared.
        assertTrue(new File(activity.getExternalFilesDir("Images"), "img.png").exists());
        // The host intent is fed to BeldelinActivityUtil.HostActivity, which is expected to start
        // the chooser for a result.
        Activity hostActivity = Robolectric.buildActivity(BeldelinActivityUtil.HostActivity.class, host).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(hostActivity).getNextStartedActivityForResult();
        assertEquals(115, chooser.requestCode);
        assertEquals("a new task would cancel the result at once", 0, chooser.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The authority is the package name plus ".share", and the path maps the Images folder to
        // "images".
        assertEquals(Uri.parse("content://com.evtator.ggplay.lqtw.share/images/img.png"),
                target.getParcelableExtra(Intent.EXTRA_STREAM));
        // Handing RESULT_OK back to the host is expected to log "share callback" and finish the
        // host.
        shadowOf(hostActivity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(logs("nogi").contains("share callback"));
        assertTrue(hostActivity.isFinishing());
    }

    @Test
    public void shareOfAMissingFileOrNoImageReportsAnError() throws Exception {
        // By default Robolectric decodes any bytes as a bitmap; turning that off makes the text
        // file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity activity = start();
        addShareTarget(activity);
        File text = new File(activity.getFilesDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // A Vector is synchronized, so the listener can add results from another thread while this
        // thread reads them.
        final List<String> results = new Vector<String>();
        Beldelin.DialogListener listener = new Beldelin.DialogListener() {
            public void onComplete(int retCode, String retMsg) {
                results.add(retCode + " " + retMsg);
            }
        };
        BeldelinShare2.getInstance().shareLocalImg(activity, "Share", null, "/nowhere.png", 60, 100, 200, 0, listener);
        BeldelinShare2.getInstance().shareLocalImg(activity, "Share", null, text.getPath(), 60, 100, 200, 0, listener);
        // Waits up to 10 s for both answers.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            Thread.sleep(100);
        }
        // A missing file and a file that is not an image each give -1 with the same message.
        assertEquals("[-1 share pic error, -1 share pic error]", results.toString());
    }

    @Test
    public void saveImgInGameDirWritesThePng() {
        MainActivity activity = start();
        String path = BeldelinShare2.getInstance().saveImgInGameDir(activity, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), "pic");
        assertEquals(new File(activity.getExternalFilesDir("Images"), "pic.png").getPath(), path);
        // Decoding the saved file gives back the width 6 of the bitmap.
        assertEquals(6, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void achievementsFollowTheirMetaData() {
        MainActivity activity = start();
        activity.unlockAchievements("first_win");
        activity.incrementAchievements("collector");
        activity.incrementAchievements("collector");
        activity.unlockAchievements("unknown");
        activity.incrementAchievements("unknown");
        activity.showAchievements();
        String answers = logs("beldelin.googlesdk.incrementAchievements");
        assertTrue(answers, answers.contains("retCode:0|retMsg:unlocked:[ach-first-win]"));
        // Two increments of collector are expected to add up to 20 steps on ach-collector.
        assertTrue(answers, answers.contains("retCode:0|retMsg:steps:{ach-collector=20}"));
        // Six calls give three answer lines, so not every call logs one.
        assertEquals(3, answers.split("\n").length);
        // showAchievements shows the recorded steps in a dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ach-collector=20"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drives the full lifecycle after setup, including a new intent and a restart, so that
        // every hook is logged in order.
        controller.newIntent(new Intent("again")).pause().stop().restart().resume().pause().stop().destroy();
        // Called after destroy, the result is still forwarded; RESULT_OK is -1, hence "7,-1".
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("init\nonStart\nonResume\nonNewIntent:Intent { act=again }\nonPause\nonStop\n"
                + "onRestart\nonStart\nonResume\nonPause\nonStop\nonDestroy\nonActivityResult:7,-1\n", logs("BeldelinProxy"));
        // Register lines are removed, so only init and the resume/pause pairs that TeaAgent
        // receives are compared.
        assertEquals("init appName:nogi channel:union-1 aid:123456\nonResume\nonPause\nonResume\nonPause\n",
                logs("TeaAgent").replaceAll("register .*\n", ""));
    }

    private static void addShareTarget(Activity activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "com.example.share.ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }
}
