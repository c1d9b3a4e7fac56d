/*
 * Stand-in for Toutiao's tracking SDK (not served): the settings that TeaAgent.init receives.
 */
package com.ss.android.common.applog;

public class TeaConfig {
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
