/*
 * Stand-in for the Beldelin platform SDK (sign-in and billing, not to be had here). Sign-in makes a
 * guest account on the spot; purchases answer unpaid unless a test's own call to setPaid(true) lets
 * them pay; exit has no dialog of its own; everything else is logged under the tag "BeldelinProxy".
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class BeldelinProxy {
    static final String TAG = "BeldelinProxy";
    private static final BeldelinProxy instance = new BeldelinProxy();
    private static boolean paid;
    private static int guests;
    private BeldelinEntity account;
    private Beldelin.LogoutListener logoutListener;
    private Beldelin.PurchaseListener purchaseListener;

    public static BeldelinProxy getInstance() {
        return instance;
    }

    /** For tests only: whether purchases are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void init(Activity activity, Beldelin.initCallback callback) {
        Log.i(TAG, "init");
        callback.onComplete(0, "init success");
    }

    public void setLogoutListener(Beldelin.LogoutListener listener) {
        logoutListener = listener;
    }

    public void setPurchaseSuccessListener(Beldelin.PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void doLogin(Activity activity, Beldelin.LoginListener listener) {
        guests++;
        account = new BeldelinEntity(UUID.randomUUID().toString(), "guest" + guests, String.valueOf(100000 + guests));
        Log.i(TAG, "login " + account);
        listener.onComplete(0, "login success", account);
    }

    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        if (account != null && logoutListener != null) {
            logoutListener.onLogout(account);
        }
        account = null;
        doLogin(activity, listener);
    }

    public void setBeldelinServerId(String serverId) {
        Log.i(TAG, "setBeldelinServerId:" + serverId);
    }

    public void submitRoleInfo(Activity activity, Bundle roleInfo) {
        Log.i(TAG, "submitRoleInfo:" + roleInfo);
    }

    public void purchase(Activity activity, String itemName, int price, int appRate, String orderId,
                         Beldelin.PurchaseDialogListener listener) {
        Log.i(TAG, "purchase " + itemName + " price:" + price + " appRate:" + appRate + " order:" + orderId + " paid:" + paid);
        if (!paid) {
            listener.onComplete(-1, "unpaid");
            return;
        }
        listener.onComplete(0, "paid");
        if (purchaseListener != null) {
            purchaseListener.onComplete(0, "{\"data\":{\"pay_amount\":\"" + price + "\",\"pay_coins\":\"" + price * appRate + "\"}}");
        }
    }

    public void exit(Activity activity, final Beldelin.ExitCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onNodialog();
            }
        });
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent:" + intent);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:" + requestCode + "," + resultCode);
    }
}
