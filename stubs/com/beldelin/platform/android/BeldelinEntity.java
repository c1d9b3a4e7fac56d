/*
 * Stand-in for the Beldelin platform SDK (not to be had here): a signed-in account.
 */
package com.beldelin.platform.android;

public class BeldelinEntity {
    private final String klsso;
    private final String uname;
    private final String userId;

    BeldelinEntity(String klsso, String uname, String userId) {
        this.klsso = klsso;
        this.uname = uname;
        this.userId = userId;
    }

    public String getKLSSO() {
        return klsso;
    }

    public String getUname() {
        return uname;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return uname + "," + userId;
    }
}
