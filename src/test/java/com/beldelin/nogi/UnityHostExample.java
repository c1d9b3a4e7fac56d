package com.beldelin.nogi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: starts MainActivity as Android does, calls a few of its methods as a Unity
 * script would, and prints what they return and what UnitySendMessage received. Run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.Login();
        activity.SubmitRoleInfo("submitType,createRole|roleId,1|roleName,hero|roleLevel,1");
        System.out.println("GetNetType: " + activity.GetNetType());
        System.out.println("GetBuilderConfig: " + activity.GetBuilderConfig());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received " + item.msg);
        }
    }
}
