package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class (the ShareSDK social sharing library, which no Maven
 * registry serves). Sharing here goes through Android's own chooser, so there is nothing to set up.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
