package com.privozo.util;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Wraps the ThinkingData analytics SDK; it is initialized on the release page only.
 */
public class ThinkingAnalyticsMgr {
    private static final String APP_ID = "YOUR_TA_APP_ID";
    private static final String SERVER_URL = "https://ta.cdn.example";
    private static ThinkingAnalyticsSDK instance;

    public static void init(Context context) {
        instance = ThinkingAnalyticsSDK.sharedInstance(context, APP_ID, SERVER_URL);
    }

    /** Does nothing before init, as on the beta page. */
    public static void login(String accountId) {
        if (instance != null) {
            instance.login(accountId);
        }
    }
}
