// Stand-in for the ThinkingData analytics SDK (served by no registry here): it sends nothing and
// keeps the app id and account id that it is given.
package cn.thinkingdata.android;

import android.content.Context;

public class ThinkingAnalyticsSDK {
    public final String appId;
    public String accountId;

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return new ThinkingAnalyticsSDK(appId);
    }

    public void login(String accountId) {
        this.accountId = accountId;
        System.out.println("ThinkingAnalyticsSDK login " + accountId);
    }
}
