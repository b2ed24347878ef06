package com.example.administrator.dxuser.beans;

import android.content.Context;

import org.xutils.x;

/**
 * The signed-in user. Sign-in is not part of this code: it writes the user's id into the app's
 * preferences (PREFS, KEY_USER_ID), and this reads it back as the token the server knows.
 */
public class TCUserInfoMgr {
    public static final String PREFS = "user_info";
    public static final String KEY_USER_ID = "user_id";

    private static final TCUserInfoMgr INSTANCE = new TCUserInfoMgr();

    public static TCUserInfoMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in user's id, or null when nobody has signed in.
     */
    public String getUserId() {
        return x.app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER_ID, null);
    }
}
