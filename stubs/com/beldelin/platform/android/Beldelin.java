/*
 * Stand-in for the Beldelin platform SDK (sign-in and billing, not to be had here): the listener
 * interfaces that its callers implement.
 */
package com.beldelin.platform.android;

public class Beldelin {
    public interface initCallback {
        void onComplete(int retCode, Object data);
    }

    public interface LoginListener {
        void onComplete(int retCode, String retMsg, BeldelinEntity beldelinEntity);
    }

    public interface LogoutListener {
        void onLogout(Object obj);
    }

    public interface PurchaseDialogListener {
        void onComplete(int retCode, String retMsg);
    }

    public interface PurchaseListener {
        void onComplete(int retCode, String retMsg);
    }

    public interface ExitCallback {
        void onNodialog();

        void onComplete();
    }

    public interface DialogListener {
        void onComplete(int retCode, String retMsg);
    }
}
