// Stand-in for the ThinkingData analytics SDK (served by no registry here): it sends nothing and
// keeps the app id, server URL and account id that it is given.
package cn.thinkingdata.android;

import android.content.Context;

public class ThinkingAnalyticsSDK {
    public final String appId;
    public final String serverUrl;
    public String accountId;

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return new ThinkingAnalyticsSDK(appId, serverUrl);
    }

    public void login(String accountId) {
        this.accountId = accountId;
        System.out.println("ThinkingAnalyticsSDK login " + accountId);
    }
}
