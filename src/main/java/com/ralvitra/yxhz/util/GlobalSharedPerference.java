/*
 * Reads the integer "inviter_id" from the app's manifest meta-data, keeps it as a string in a
 * static field and writes it to a private preferences file.
 */
package com.ralvitra.yxhz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GlobalSharedPerference {
    /**
     * Empty until getLocalInviteValue runs; then it holds the decimal text, so meta-data 42
     * becomes "42".
     */
    static public String invite_value = "";
    static public String SHARED_FILE_NAME = "invite";
    static public String SHARED_VALUE_NAME = "invite_id";

    /**
     * Fills invite_value from the "inviter_id" meta-data and saves it.
     */
    static public void getLocalInviteValue(Context mContext) {
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an absent entry stores "0".
            int invid = ai.metaData.getInt("inviter_id");
            invite_value = Integer.toString(invid);
            saveInviteCodeIntoPerference(mContext);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback is kept in memory only and is not written to preferences.
            invite_value = "9909";
        }
    }

    static public void saveInviteCodeIntoPerference(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences(SHARED_FILE_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        share.edit().putString(SHARED_VALUE_NAME, invite_value).commit();
    }
}
