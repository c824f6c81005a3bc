// Stand-in for the Kiwi channel SDK (a sign-in and billing service that is not rebuilt here). It
// answers every call at once: init and sign-in succeed for a guest user, every order stays unpaid,
// role reports and exit succeed. It keeps what it is given (orders, reports, lifecycle calls, the
// logout callback) where the start and tests can read it; logout() plays a logout from the SDK's UI.
package com.kiwi.sdk.core.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kiwi.sdk.core.api.callback.KiwiCallback;
import com.kiwi.sdk.core.api.callback.KiwiLogoutCallback;
import com.kiwi.sdk.core.api.callback.KiwiPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KiwiSdkApi {
    /** The code that sdkPay answers: the order was not paid. */
    public static final int PAY_UNPAID = -1;
    private static final KiwiSdkApi INSTANCE = new KiwiSdkApi();

    private final String deviceId = UUID.randomUUID().toString();
    private KiwiLogoutCallback logoutCallback;
    public final List<KiwiPayInfo> orders = new ArrayList<>();
    public final List<KiwiSubmitInfo> reports = new ArrayList<>();
    public final List<String> lifecycle = new ArrayList<>();

    public static KiwiSdkApi getInstance() {
        return INSTANCE;
    }

    public void sdkInit(Activity activity, String appKey, KiwiCallback callback) {
        callback.onSuccess(json("sdkDeviceId", deviceId));
    }

    /** The channel config from the application's meta-data kiwi_game_id, kiwi_pid and kiwi_refer. */
    public String sdkGetConfig(Activity activity) {
        try {
            Bundle meta = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return json("game_id", String.valueOf(meta.get("kiwi_game_id")), "pid", String.valueOf(meta.get("kiwi_pid")),
                    "refer", String.valueOf(meta.get("kiwi_refer")), "sdk_version", "stand-in");
        } catch (PackageManager.NameNotFoundException e) {
            return "{}";
        }
    }

    public void setLogoutCallback(KiwiLogoutCallback callback) {
        logoutCallback = callback;
    }

    public void logout() {
        logoutCallback.onLogout();
    }

    public void sdkLogin(Activity activity, KiwiCallback callback) {
        callback.onSuccess(json("userId", "guest-" + deviceId.substring(0, 8), "token", UUID.randomUUID().toString(),
                "userName", "guest"));
    }

    public void sdkPay(Activity activity, KiwiPayInfo info, KiwiPayCallback callback) {
        System.out.println("KiwiSdkApi sdkPay " + info);
        orders.add(info);
        callback.onFinish(PAY_UNPAID, "not paid");
    }

    public void sdkSubmitInfo(Activity activity, KiwiSubmitInfo info, KiwiCallback callback) {
        System.out.println("KiwiSdkApi sdkSubmitInfo " + info);
        reports.add(info);
        callback.onSuccess(info.type);
    }

    public void sdkGameExit(Activity activity, KiwiCallback callback) {
        callback.onSuccess("exit");
    }

    public void sdkOnCreate(Activity activity) { lifecycle.add("onCreate"); }
    public void sdkOnStart(Activity activity) { lifecycle.add("onStart"); }
    public void sdkOnResume(Activity activity) { lifecycle.add("onResume"); }
    public void sdkOnPause(Activity activity) { lifecycle.add("onPause"); }
    public void sdkOnStop(Activity activity) { lifecycle.add("onStop"); }
    public void sdkOnDestroy(Activity activity) { lifecycle.add("onDestroy"); }
    public void sdkOnNewIntent(Activity activity, Intent intent) { lifecycle.add("onNewIntent"); }
    public void sdkOnConfigurationChanged(Activity activity, Configuration config) { lifecycle.add("onConfigurationChanged"); }

    public void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle.add("onActivityResult " + requestCode);
    }

    public void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        lifecycle.add("onRequestPermissionsResult " + requestCode);
    }

    private static String json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
