/*
 * Singleton for the signed-in user, backed by a private SharedPreferences file named "user", so
 * values survive restarts. init must run before getInstance, which returns null until then, and
 * each call to init replaces the instance. Every setter writes one key and commits at once,
 * synchronously on the calling thread. String getters return an empty string for keys never
 * written. The photo bitmap is held only in memory.
 */
package com.ralvitra.yxhz.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

/**
 * 当前用户，保存在 SharedPreferences 中，重启后仍是登录状态
 */
public class User {
    private static final String SHARED_FILE_NAME = "user";
    private static User instance;
    private SharedPreferences mShared;
    private Bitmap mUserPhotoBitmap;

    private User(Context context) {
        mShared = context.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Uses the application context so the singleton does not hold on to an activity.
        instance = new User(context.getApplicationContext());
    }

    public static User getInstance() {
        return instance;
    }

    public boolean isLogin() {
        // Defaults to false, so a fresh install reads as logged out.
        return mShared.getBoolean("login", false);
    }

    public void setLogin(boolean login) {
        mShared.edit().putBoolean("login", login).commit();
    }

    /**
     * 用户名即手机号
     */
    public String getUsername() {
        return mShared.getString("username", "");
    }

    public void setUsername(String username) {
        mShared.edit().putString("username", username).commit();
    }

    public String getPhone() {
        return mShared.getString("phone", "");
    }

    public void setPhone(String phone) {
        mShared.edit().putString("phone", phone).commit();
    }

    public String getUserId() {
        return mShared.getString("userid", "");
    }

    public void setUserId(String userId) {
        mShared.edit().putString("userid", userId).commit();
    }

    public String getPhotoUrl() {
        return mShared.getString("photo", "");
    }

    public void setPhotoUrl(String photoUrl) {
        mShared.edit().putString("photo", photoUrl).commit();
    }

    public void setUserPhotoBitmap(Bitmap bitmap) {
        mUserPhotoBitmap = bitmap;
    }
}
