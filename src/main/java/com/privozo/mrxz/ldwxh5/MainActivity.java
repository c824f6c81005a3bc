/*
 * Boots an Egret native player that hosts an H5 game and wires it to the KiwiSdkApi for login,
 * payment, logout and role reporting. onCreate configures the player, starts the SDK, installs a
 * main-thread Handler on CommonUtil.handler and registers the JS bridge, then fetches a version
 * number on a worker thread. Only when that fetch succeeds does startGame pick a game URL,
 * initialize the player and lay a splash image over it. Messages reaching the Handler are
 * dispatched by their "msg" key to the SDK calls, and results return to JS through the "sendToJS"
 * interface. Every lifecycle callback is also forwarded to the SDK.
 */
package com.privozo.mrxz.ldwxh5;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.privozo.cons.GameCons;
import com.privozo.util.CommonUtil;
import com.privozo.util.DeviceUtil;
import com.privozo.util.ExternalInterfaceUtil;
import com.privozo.util.HttpRequestUtil;
import com.privozo.util.ThinkingAnalyticsMgr;
import com.kiwi.sdk.core.api.KiwiPayInfo;
import com.kiwi.sdk.core.api.KiwiSdkApi;
import com.kiwi.sdk.core.api.KiwiSubmitInfo;
import com.kiwi.sdk.core.api.callback.KiwiCallback;
import com.kiwi.sdk.core.api.callback.KiwiLogoutCallback;
import com.kiwi.sdk.core.api.callback.KiwiPayCallback;
import com.mrkx.mi.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Tag for the Log calls made by the JS bridge callbacks.
     */
    private final String TAG = "MainActivity";
    /**
     * Created in onCreate before the OpenGL check, so it is non-null in every later lifecycle
     * callback even when onCreate returns early.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * The activity itself, kept so anonymous callbacks and the version runnable can use it for
     * Toasts, analytics init and the device id.
     */
    private MainActivity context;
    private String curMhtAppId;

    /**
     * Layout and view of the splash overlay built in startSplash; image stays null until startGame
     * succeeds.
     */
    private ActionBar.LayoutParams params;
    private ImageView image;
    /**
     * Set on the first gameStartEnd call so the splash is hidden once and later calls are ignored.
     */
    boolean isLoadingDone = false;

    /**
     * Key handed to sdkInit in doSDKInit.
     */
    private String appkey = "YOUR_KIWI_APP_KEY";

    /**
     * Starts the SDK and reports the result through a callback. On success the message must be
     * JSON with a "sdkDeviceId" string, otherwise the JSONException is only printed; both outcomes
     * only log and change no activity state.
     */
    private void doSDKInit() {
        KiwiSdkApi.getInstance().sdkInit(this, appkey, new KiwiCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String sdkDeviceId = jsonObject.getString("sdkDeviceId");
                    System.out.println("SDK初始化成功：" + "\n" +
                            "sdkDeviceId --> " + sdkDeviceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("SDK初始化失败，重新调用SDK初始化接口！" + "\n" +
                        "code --> " + code + "\n" + "msg --> " + msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first so every callback created below can reach the activity.
        context = this;

        // Maintain the screen forever when program running.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize the player.
        nativeAndroid = new EgretNativeAndroid(this);

        // Check the OpenGL ES version whether supported.
        if (!nativeAndroid.checkGlEsVersion()) {
            // Returning here skips SDK setup, the Handler, the bridge and the version fetch, so no
            // game content is ever shown.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * Use "showFPS" to set whether the FPS is displayed on the player.
         * Use "fpsLogTime" to set the time interval for refreshing the FPS.
         * Use "disableNativeRender" to set whether disable the render run natively.
         * Use "clearCache" to set whether clear the cache before the player is started.
         * Use "loadingTimeout" to set loading timeout for app start.
         */
        nativeAndroid.config.showFPS = false;
        // These config fields are read when the player is initialized in startGame, so they must
        // be set before the version task runs.
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        nativeAndroid.config.immersiveMode = false;

        nativeAndroid.config.useCutout = false;

        // sdkInit reports through a callback, while sdkGetConfig below is called at once, without
        // waiting for that callback.
        doSDKInit();
        // All four keys must be present. The GameCons assignments come after every getString, so
        // one missing key throws before either field changes, and refer and pt_id keep their
        // earlier values.
        String sdkConfig = KiwiSdkApi.getInstance().sdkGetConfig(this);
        try {
            JSONObject jsonObject = new JSONObject(sdkConfig);
            String gameId = jsonObject.getString("game_id");
            String pid = jsonObject.getString("pid");
            String refer = jsonObject.getString("refer");
            String sdkVersion = jsonObject.getString("sdk_version");

            // Both values are later sent to JS on login: pt_id "12" and refer "ab" give pid_refer
            // "12ab".
            GameCons.refer = refer;
            GameCons.pt_id = pid;
            System.out.println("SDK参数为 : " + "\n" +
                    "game_id --> " + gameId + "\n" +
                    "pid --> " + pid + "\n" +
                    "refer --> " + refer + "\n" +
                    "sdk_version --> " + sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("SDK参数获取失败");
        }

        // Registered before sdkOnCreate. On logout it sends {"cmd":"loginout"} to JS so the game
        // can return to its login state.
        KiwiSdkApi.getInstance().setLogoutCallback(new KiwiLogoutCallback() {
            @Override
            public void onLogout() {
                //处理注销成功之后的流程
                System.out.println("SDK注销成功！");
                JSONObject params = new JSONObject();
                try {
                    params.put("cmd", "loginout");
                    if (nativeAndroid != null) {
                        nativeAndroid.callExternalInterface("sendToJS",
                                params.toString());
                    }

                    System.out.println("==================" + "注销成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Forwards onCreate to the SDK after the logout callback is in place.
        KiwiSdkApi.getInstance().sdkOnCreate(this);

        // A Handler built without a Looper binds to the creating thread, here the main thread, so
        // every command below runs on the UI thread even when posted from elsewhere.
        CommonUtil.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The bundle must carry a "msg" string, since switching on a null String throws
                // NullPointerException; unknown commands match no case and do nothing.
                String cmd = msg.getData().getString("msg");
                switch (cmd) {
                    case "taLogin":
                        // The account id comes from the same message bundle and goes straight to
                        // the analytics login.
                        String accountId = msg.getData().getString("accountId");
                        ThinkingAnalyticsMgr.login(accountId);
                        break;
                    case "login":
                        sdkDoLogin();
                        break;
                    case "onPay":
                        doPay(msg);
                        break;
                    case "roleCreate":
                        createRole(msg);
                        break;
                    case "roleUplevel":
                        roleUplevel(msg);
                        break;
                    case "enterGame":
                        // Hides the splash once the game reports it has entered.
                        gameStartEnd();
                        break;
                    case "enterGameReport":
                        enterGameReport(msg);
                        break;
                }
            }
        };

        /**
         * 注：js调用call native 中的“sendToNative” ，用于与js交互，提供了字符串的传递
         */
        setExternalInterfaces();

        // The version request runs off the main thread because Android forbids network access on
        // the UI thread.
        new Thread(reqVersionTask).start();

    }

    Runnable reqVersionTask = new Runnable() {
        public void run() {
            System.out.println("获取版本号!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Expects an outer JSON object whose "d" field holds another JSON object with an
            // integer "trial_ver". For example {"d":"{\"trial_ver\":2}"} sets S_VERSION to 2.
            String sr = HttpRequestUtil.httpRequest(GameCons.STATUS_URL + GameCons.Z_QUDAO + "&format=json");
            System.out.println("获取版本号sr" + sr);
            // With an empty reply or a JSON error, startGame is never called and the user is told
            // that the version could not be read.
            if (!TextUtils.isEmpty(sr)) {
                //拿到版本字段
                try {
                    System.out.println("json: " + sr);
                    JSONObject reply = new JSONObject(sr);
                    String data = reply.getString("d");
                    JSONObject versionInfo = new JSONObject(data);
                    GameCons.S_VERSION = versionInfo.getInt("trial_ver");
                    System.out.println("GameCons.S_VERSION1:"+GameCons.S_VERSION);
                    // startGame creates and sets views, so it is posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startGame();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    showVersionFailed();
                }
            } else {
                showVersionFailed();
            }

        }
    };

    /**
     * Called from the worker thread, so the Toast is posted to the UI thread.
     */
    private void showVersionFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Get game version failed.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses the game build from S_VERSION. A value of 1 or less sets isWXBanshu to 1 and loads
     * the beta URL. Anything larger, for example 2, sets isWXBanshu to 0, initializes analytics
     * and loads the r1 URL.
     */
    private void startGame() {
        String surl = "";
        System.out.println("GameCons.S_VERSION2:"+GameCons.S_VERSION);
        if (GameCons.S_VERSION <= 1) {
            GameCons.isWXBanshu = 1;
            surl = "https://h5s.cdn.example/beta/mrqs/marketmicro/index.html?isWXBanshu=1";
        } else {
            GameCons.isWXBanshu = 0;
            ThinkingAnalyticsMgr.init(context);
            surl = "https://h5s.cdn.example/r1/mrqs/marketmicro/index.html?isWXBanshu=0";
        }
        System.out.println("surl:" + surl);
        // Initialize the player.
        if (!nativeAndroid.initialize(surl)) {
            // Returning before setContentView leaves the player unshown and the splash never
            // added.
            Toast.makeText(context, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The player root becomes the content first, and the splash is added afterwards with
        // addContentView so it stacks above the game until gameStartEnd hides it.
        setContentView(nativeAndroid.getRootFrameLayout());
        startSplash();
    }

    public void startSplash() {
        // Wrap-content size with FILL gravity, combined with CENTER_CROP, lets the image cover the
        // player view.
        params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.FILL;
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.splash);
        addContentView(image, params);
    }

    /**
     * Reports a level-up with submit type "roleUpgrade". The bundle keys match those read by
     * enterGameReport and createRole. A missing gameRoleLevel reads as 0 through Bundle.getInt.
     * The time is sent in whole seconds: 12345 ms becomes 12.
     */
    private void roleUplevel(Message msg) {
        String serverId = msg.getData().getString("serverID");
        String serverName = msg.getData().getString("serverName");
        String roleName = msg.getData().getString("gameRoleName");
        String roleId = msg.getData().getString("gameRoleID");
        int roleLevel = msg.getData().getInt("gameRoleLevel");

        KiwiSdkApi.getInstance().sdkSubmitInfo(this, new KiwiSubmitInfo.SubmitBuilder()
                .submitRoleId(roleId)
                .submitRoleName(roleName)
                .submitRoleLevel(roleLevel)
                .submitServerId(serverId)
                .submitServerName(serverName)
                .submitTimeCreate(System.currentTimeMillis() / 1000)
                .submitType("roleUpgrade")
                .build(), new KiwiCallback() {
            @Override
            public void onSuccess(String msg) {
                System.out.println("角色升级上传成功！");
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("角色升级上传失败！" + "\n" +
                        "code --> " + code + "\n" +
                        "msg --> " + msg);
            }
        });
    }

    /**
     * Same bundle keys and payload as roleUplevel, sent with submit type "roleEnter"; both
     * outcomes are only logged.
     */
    private void enterGameReport(Message msg) {
        String serverId = msg.getData().getString("serverID");
        String serverName = msg.getData().getString("serverName");
        String roleName = msg.getData().getString("gameRoleName");
        String roleId = msg.getData().getString("gameRoleID");
        int roleLevel = msg.getData().getInt("gameRoleLevel");

        KiwiSdkApi.getInstance().sdkSubmitInfo(this, new KiwiSubmitInfo.SubmitBuilder()
                .submitRoleId(roleId)
                .submitRoleName(roleName)
                .submitRoleLevel(roleLevel)
                .submitServerId(serverId)
                .submitServerName(serverName)
                .submitTimeCreate(System.currentTimeMillis() / 1000)
                .submitType("roleEnter")
                .build(), new KiwiCallback() {
            @Override
            public void onSuccess(String msg) {
                System.out.println("角色进入游戏上传成功！");
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("角色进入游戏上传失败！" + "\n" +
                        "code --> " + code + "\n" +
                        "msg --> " + msg);
            }
        });
    }

    /**
     * Same payload again with submit type "roleCreate". Dividing by 1000L gives the same long
     * result as dividing by 1000 in the other two methods.
     */
    private void createRole(Message msg) {
        String serverId = msg.getData().getString("serverID");
        String serverName = msg.getData().getString("serverName");
        String roleName = msg.getData().getString("gameRoleName");
        String roleId = msg.getData().getString("gameRoleID");
        int roleLevel = msg.getData().getInt("gameRoleLevel");

        KiwiSdkApi.getInstance().sdkSubmitInfo(this, new KiwiSubmitInfo.SubmitBuilder()
                .submitRoleId(roleId)
                .submitRoleName(roleName)
                .submitRoleLevel(roleLevel)
                .submitServerId(serverId)
                .submitServerName(serverName)
                .submitTimeCreate(System.currentTimeMillis() / 1000L)
                .submitType("roleCreate")
                .build(), new KiwiCallback() {
            @Override
            public void onSuccess(String msg) {
                System.out.println("角色创建上传成功！");
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("角色创建上传失败！" + "\n" +
                        "code --> " + code + "\n" +
                        "msg --> " + msg);
            }
        });

    }

    /**
     * Starts an SDK payment from a bundle whose keys differ from the role-report keys (server_id,
     * uid, nickname, level, vip and so on).
     */
    private void doPay(Message msg) {
        String serverId = msg.getData().getString("server_id");
        String serverName = msg.getData().getString("server_name");
        String roleName = msg.getData().getString("nickname");
        String roleId = msg.getData().getString("uid");
        int roleLevel = msg.getData().getInt("level");
        int roleVIP = msg.getData().getInt("vip");
        String roleBalance = msg.getData().getString("diamond");
        String partyName = msg.getData().getString("guildname");

        String orderId = msg.getData().getString("cp_order_id");
        String productName = msg.getData().getString("mall_name");
        String roleCreateTime = msg.getData().getString("roleCreateTime");
        int productCount = msg.getData().getInt("count");
        // Read as an int and widened to float, so an amount of 6 is sent as 6.0.
        float productPrice = msg.getData().getInt("amount");

        String productId = msg.getData().getString("sku");
        String productDes = msg.getData().getString("goodsdesc");
        String ext = msg.getData().getString("extrasParams");
        // The game's own order id travels inside ext, joined with "__": cp_order_id "A1" and
        // extrasParams "x" give "A1__x". A missing extrasParams yields "A1__null".
        String strExt = orderId + "__" + ext;
        KiwiSdkApi.getInstance().sdkPay(this, new KiwiPayInfo.PayBuilder()
                .payOrderId(System.currentTimeMillis() + "")
                .payMoney(productPrice)
                .payOrderName(productDes)
                .payExt(strExt)
                .payRoleId(roleId)
                .payRoleName(roleName)
                .payRoleLevel(roleLevel)
                .payServerId(serverId)
                .payServerName(serverName)
                .payRoleVip(roleVIP)
                .payRoleBalance(0)
                .build(), new KiwiPayCallback() {
            // The payment result is only logged; nothing is sent back to JS here.
            @Override
            public void onFinish(int code, String msg) {
                System.out.println("SDK支付完成！" + "\n" +
                        "code --> " + code + "\n" +
                        "msg --> " + msg);
            }
        });
    }

    /**
     * Runs the SDK login. On success, userId, token and userName must all be present; a missing
     * key throws JSONException before anything is sent, and the game gets no loginComplete.
     */
    private void sdkDoLogin() {
        KiwiSdkApi.getInstance().sdkLogin(this, new KiwiCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String userId = jsonObject.getString("userId");
                    String token = jsonObject.getString("token");
                    String userName = jsonObject.getString("userName");
                    System.out.println("SDK登录成功成功：" + "\n" +
                            "userId --> " + userId + "\n" +
                            "userName --> " + userName);
                    // The loginComplete payload sends the token, user id, display name and device
                    // id, a fixed channelId of 0, and the channel fields stored in GameCons by
                    // onCreate.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("cmd", "loginComplete");
                        params.put("token", token);
                        params.put("user_id", userId);
                        params.put("display_name", userName);
                        params.put("device_id", DeviceUtil.getDeviceId(context));
                        params.put("channelId", 0);
                        params.put("mhtChannelCode", GameCons.refer);
                        params.put("pid_refer", GameCons.pt_id + GameCons.refer);

                        if (nativeAndroid != null) {
                            nativeAndroid.callExternalInterface("sendToJS",
                                    params.toString());
                        }

                        System.out.println("==================" + "sdk登录成功");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("SDK登录失败：" + "\n" +
                        "code --> " + code + "\n" +
                        "msg --> " + msg);
            }
        });
    }

    /**
     * Only the first call does anything. The flag is set even when image is still null, so later
     * calls never touch the splash.
     */
    public void gameStartEnd() {
        if (!isLoadingDone) {
            if (image != null) {
                image.setVisibility(View.GONE);
            }
            isLoadingDone = true;
        }
    }

    private void doGetUserInfoByCpClient(String sdkUserID, String token) {
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player and then forwards the pause to the SDK; onResume mirrors this in the
        // same order.
        nativeAndroid.pause();
        KiwiSdkApi.getInstance().sdkOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        KiwiSdkApi.getInstance().sdkOnResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Exit happens only if the SDK exit dialog reports
        // success.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KiwiSdkApi.getInstance().sdkGameExit(this, new KiwiCallback() {
                @Override
                public void onSuccess(String msg) {
                    if (nativeAndroid != null) {
                        // Stops the player, finishes the activity and then ends the whole process
                        // with System.exit.
                        nativeAndroid.exitGame();
                    }
                    finish();
                    System.exit(1);
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设置你自定义的扩展参数，key需要与js那边保持一致
     */
    private void setExternalInterfaces() {
        /**
         * 收到js消息并返回js，注意：一定要返回给js预先定义的字段
         */
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            /**
             * @param message js界面传来的参数
             */
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                try {
                    // Malformed JSON is only printed. Because the catch ends before the reply, the
                    // original message is echoed back to JS whether or not parsing succeeded.
                    ExternalInterfaceUtil.parse(new JSONObject(message), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //用原message回应js
                nativeAndroid.callExternalInterface("sendToJS", message);
            }
        });

        /**
         * js设置setExternalInterface("@onState"后，call native就能触发这里的回调
         */
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            // State notifications from the player are only logged.
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Calls super first and then forwards destruction to the SDK; the lifecycle overrides
        // below follow the same order.
        System.out.println("onDestroy  MainActivity");
        super.onDestroy();
        curMhtAppId = null;
        KiwiSdkApi.getInstance().sdkOnDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KiwiSdkApi.getInstance().sdkOnStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KiwiSdkApi.getInstance().sdkOnStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on so the SDK can finish flows it started, such as login or
        // payment screens.
        KiwiSdkApi.getInstance().sdkOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go to the SDK as well, in case it relaunched this activity.
        KiwiSdkApi.getInstance().sdkOnNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes go to the SDK; the player itself is not told here.
        KiwiSdkApi.getInstance().sdkOnConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the SDK after the framework's default handling.
        KiwiSdkApi.getInstance().sdkOnRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void getVerifiedInfo() {
    }

    public void doGetTokenAndSsoid() {
    }

}
