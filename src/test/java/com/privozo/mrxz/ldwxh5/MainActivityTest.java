/*
 * Drives MainActivity under Robolectric against a local StatusServer and the stub Kiwi SDK, Egret
 * player and analytics SDK. The tests check how the channel's version reply picks the page and how
 * page commands reach those SDKs. setUp points GameCons.STATUS_URL at a fresh server and resets
 * the static state that the activity and the stubs share: the GameCons fields, CommonUtil.handler,
 * the analytics instance and the KiwiSdkApi singleton's lists. Without that reset, one test's
 * values would leak into the next. startGame sets the channel before launching, then polls until
 * the player holds a URL. send feeds a string to the page's sendToNative interface and idles the
 * main looper so the handler's work is done before assertions; sentToJs reads what came back.
 */
package com.privozo.mrxz.ldwxh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.kiwi.sdk.core.api.KiwiPayInfo;
import com.kiwi.sdk.core.api.KiwiSdkApi;
import com.kiwi.sdk.core.api.KiwiSubmitInfo;
import com.mrkx.mi.R;
import com.privozo.cons.GameCons;
import com.privozo.util.CommonUtil;
import com.privozo.util.ThinkingAnalyticsMgr;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import statusserver.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Body of a role message without its opening brace and cmd: callers prepend {"cmd":"...", and
     * the closing brace here completes the JSON. gameRoleLevel is a bare number, so
     * ExternalInterfaceUtil.parse stores it as an int.
     */
    private static final String ROLE = "\"serverID\":\"s1\",\"serverName\":\"One\",\"gameRoleName\":\"Ann\","
            + "\"gameRoleID\":\"r1\",\"gameRoleLevel\":5}";
    /**
     * The SDK stub is one process-wide instance, so its recorded orders, reports and lifecycle
     * calls must be cleared before each test.
     */
    private final KiwiSdkApi kiwi = KiwiSdkApi.getInstance();
    private StatusServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test on a free loopback port; STATUS_URL has to point at it before any
        // activity is built.
        server = new StatusServer();
        GameCons.STATUS_URL = server.url();
        // A channel the status server does not know: no page is loaded unless a test asks for one,
        // so no version reply reaches a later test.
        GameCons.Z_QUDAO = "unknown";
        GameCons.refer = GameCons.pt_id = null;
        CommonUtil.handler = null;
        // The wrapper keeps its SDK in a private static field; nulling it by reflection lets a
        // test tell whether this launch called init.
        ReflectionHelpers.setStaticField(ThinkingAnalyticsMgr.class, "instance", null);
        kiwi.orders.clear();
        kiwi.reports.clear();
        kiwi.lifecycle.clear();
    }

    @After
    public void tearDown() {
        // Stops the server with no delay, so each test's server ends with that test.
        server.stop();
    }

    /**
     * The activity keeps its player in a private field named nativeAndroid; reading it gives the
     * stub's recorded URL, interfaces and sent messages.
     */
    private static EgretNativeAndroid player(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /**
     * Runs everything queued on the main looper, such as the messages ExternalInterfaceUtil.parse
     * sends to CommonUtil.handler; until then, posted work has not happened.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activity and idles the main looper until the channel's version reply has loaded a page. */
    private static MainActivity startGame(String channel) throws InterruptedException {
        // Set before building the activity, because the channel is what the version request sends
        // as qudao.
        GameCons.Z_QUDAO = channel;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Allows the version reply about ten seconds (400 rounds of 25 ms) and stops early once
        // the player has a URL. If no page loads, the activity is returned anyway and the caller's
        // URL check fails.
        for (int i = 0; i < 400 && player(activity).url == null; i++) {
            Thread.sleep(25);
            idle();
        }
        return activity;
    }

    private static void send(MainActivity activity, String message) {
        // The interface registered under sendToNative receives the raw string just as a page call
        // would; idling then lets the resulting handler message run.
        player(activity).interfaces.get("sendToNative").callback(message);
        idle();
    }

    private static List<String> sentToJs(MainActivity activity) {
        // Null until the activity has sent something to sendToJS, since the player stub creates
        // each list on its first send.
        return player(activity).sent.get("sendToJS");
    }

    private static ViewGroup content(MainActivity activity) {
        // The window's content frame, where tests find the player's root layout and the splash
        // image.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void launcherStartsTheShell() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent from the manifest proves that MainActivity is the entry
        // point; the activity is then launched with that same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // refer and pid come from the stub SDK's sdkGetConfig, which reads the application
        // meta-data kiwi_refer and kiwi_pid.
        assertEquals("mi_refer", GameCons.refer);
        assertEquals("12", GameCons.pt_id);
        assertNotNull(CommonUtil.handler);
        // Exactly two page interfaces are registered, and nothing else.
        assertEquals(Set.of("sendToNative", "@onState"), player(activity).interfaces.keySet());
        // The SDK saw the three launch callbacks in this order, with nothing in between.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), kiwi.lifecycle);
    }

    @Test
    public void trialVersion2LoadsTheReleasePageUnderTheSplash() throws Exception {
        MainActivity activity = startGame("mi");
        EgretNativeAndroid player = player(activity);
        // With channel mi the server answers trial_ver 2, which selects the release page with
        // isWXBanshu=0.
        assertEquals("https://h5s.cdn.example/r1/mrqs/marketmicro/index.html?isWXBanshu=0", player.url);
        assertEquals(2, GameCons.S_VERSION);
        assertEquals(0, GameCons.isWXBanshu);
        // A non-null instance carrying the configured app id shows that ThinkingAnalyticsMgr.init
        // ran for the release page.
        ThinkingAnalyticsSDK analytics = ReflectionHelpers.getStaticField(ThinkingAnalyticsMgr.class, "instance");
        assertEquals("YOUR_TA_APP_ID", analytics.appId);
        // The player's root is the content's first child and the splash its second, so the splash
        // is drawn above the game until it is hidden.
        assertSame(player.getRootFrameLayout(), content(activity).getChildAt(0));
        ImageView splash = (ImageView) content(activity).getChildAt(1);
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trialVersion1LoadsTheBetaPageWithoutAnalytics() throws Exception {
        // mi_beta answers trial_ver 1, which selects the beta page with isWXBanshu=1.
        MainActivity activity = startGame("mi_beta");
        assertEquals("https://h5s.cdn.example/beta/mrqs/marketmicro/index.html?isWXBanshu=1", player(activity).url);
        assertEquals(1, GameCons.isWXBanshu);
        // init is skipped on the beta page, so the instance stays as setUp left it.
        assertNull(ReflectionHelpers.getStaticField(ThinkingAnalyticsMgr.class, "instance"));
    }

    @Test
    public void emptyOrUnreadableReplyStartsNothingAndSaysSo() {
        // Covers an empty reply (unknown has no entry, so the server sends no body) and one that
        // cannot be read as a version (mi_broken).
        for (String channel : new String[] {"unknown", "mi_broken"}) {
            GameCons.Z_QUDAO = channel;
            // The toast shadow keeps the latest toast across loop rounds, so it is reset before
            // each launch.
            ShadowToast.reset();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the version task directly, so the check does not depend on the launch's own
            // attempt finishing in time.
            activity.reqVersionTask.run();
            idle();
            assertNull(channel, player(activity).url);
            // Neither the player's root nor the splash is added to the content view.
            assertEquals(channel, 0, content(activity).getChildCount());
            assertEquals(channel, "Get game version failed.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lifecycleReachesPlayerAndSdk() {
        // setup() drives create, start and resume; each later controller step fires the matching
        // activity callback.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause();
        assertTrue(player(activity).paused);
        controller.resume();
        assertFalse(player(activity).paused);
        // This callback and the permissions result are called directly; their request codes 7 and
        // 8 appear in the SDK's log as passed.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        controller.pause().stop().destroy();
        // The exact list shows each callback was forwarded once, in order; the first three come
        // from setup().
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onResume", "onActivityResult 7",
                "onNewIntent", "onConfigurationChanged", "onRequestPermissionsResult 8", "onPause", "onStop",
                "onDestroy"), kiwi.lifecycle);
    }

    @Test
    public void bridgeEchoesEveryMessageAndIgnoresWhatItCannotRun() throws Exception {
        MainActivity activity = startGame("mi");
        // Three messages that run nothing: text that is not JSON, an unknown command, and an
        // object without cmd, for which parse puts an empty msg that the handler ignores.
        List<String> messages = Arrays.asList("not json", "{\"cmd\":\"dance\"}", "{\"level\":3}");
        for (String message : messages) {
            send(activity, message);
        }
        // A state report on @onState is expected neither to be echoed to sendToJS nor to reach the
        // SDK.
        player(activity).interfaces.get("@onState").callback("{\"state\":\"ready\"}");
        // sendToJS holds exactly the three strings, unchanged and in order.
        assertEquals(messages, sentToJs(activity));
        assertTrue(kiwi.reports.isEmpty());
        assertTrue(kiwi.orders.isEmpty());
    }

    @Test
    public void taLoginLogsTheAccountIntoAnalytics() throws Exception {
        MainActivity activity = startGame("mi");
        // accountId is expected to reach ThinkingAnalyticsMgr.login, which the stub SDK records.
        send(activity, "{\"cmd\":\"taLogin\",\"accountId\":\"acc9\"}");
        ThinkingAnalyticsSDK analytics = ReflectionHelpers.getStaticField(ThinkingAnalyticsMgr.class, "instance");
        assertEquals("acc9", analytics.accountId);
    }

    @Test
    public void loginSendsLoginCompleteToThePage() throws Exception {
        MainActivity activity = startGame("mi");
        // Fixes ANDROID_ID so the reply's device_id can be compared with it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        send(activity, "{\"cmd\":\"login\"}");
        List<String> sent = sentToJs(activity);
        // The reply is expected last, after the echo of the login command itself.
        JSONObject reply = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("loginComplete", reply.getString("cmd"));
        // The token and user id come from the stub's random values, so only non-emptiness is
        // checked.
        assertFalse(reply.getString("token").isEmpty());
        assertFalse(reply.getString("user_id").isEmpty());
        assertEquals("guest", reply.getString("display_name"));
        assertEquals("dev42", reply.getString("device_id"));
        assertEquals(0, reply.getInt("channelId"));
        assertEquals("mi_refer", reply.getString("mhtChannelCode"));
        // pid_refer joins pt_id and refer with no separator: 12 and mi_refer give 12mi_refer.
        assertEquals("12mi_refer", reply.getString("pid_refer"));
    }

    @Test
    public void onPayPassesTheOrderToTheSdk() throws Exception {
        MainActivity activity = startGame("mi");
        // level, vip, amount and count are bare numbers, so parse passes them as ints; the other
        // fields travel as strings.
        send(activity, "{\"cmd\":\"onPay\",\"server_id\":\"s1\",\"server_name\":\"One\",\"nickname\":\"Ann\","
                + "\"uid\":\"r1\",\"level\":30,\"vip\":2,\"cp_order_id\":\"A100\",\"extrasParams\":\"x\","
                + "\"goodsdesc\":\"60 gems\",\"amount\":6,\"count\":1}");
        assertEquals(1, kiwi.orders.size());
        KiwiPayInfo order = kiwi.orders.get(0);
        assertEquals(6f, order.money, 0f);
        // ext joins cp_order_id and extrasParams with a double underscore: A100 and x give
        // A100__x.
        assertEquals("A100__x", order.ext);
        assertEquals("60 gems", order.orderName);
        assertEquals("r1/Ann/30/2/s1/One", order.roleId + "/" + order.roleName + "/" + order.roleLevel + "/"
                + order.roleVip + "/" + order.serverId + "/" + order.serverName);
    }

    @Test
    public void roleCommandsReportTheRoleToTheSdk() throws Exception {
        MainActivity activity = startGame("mi");
        // Each command should yield one report with the same role fields.
        for (String cmd : new String[] {"roleCreate", "roleUplevel", "enterGameReport"}) {
            send(activity, "{\"cmd\":\"" + cmd + "\"," + ROLE);
        }
        assertEquals(3, kiwi.reports.size());
        // The page names map to SDK types: roleUplevel becomes roleUpgrade and enterGameReport
        // becomes roleEnter.
        String[] types = {"roleCreate", "roleUpgrade", "roleEnter"};
        for (int i = 0; i < 3; i++) {
            KiwiSubmitInfo report = kiwi.reports.get(i);
            assertEquals(types[i], report.type);
            assertEquals("r1/Ann/5/s1/One", report.roleId + "/" + report.roleName + "/" + report.roleLevel + "/"
                    + report.serverId + "/" + report.serverName);
        }
    }

    @Test
    public void enterGameHidesTheSplashOnce() throws Exception {
        MainActivity activity = startGame("mi");
        // The splash is the second child, added over the player when the page loaded.
        View splash = content(activity).getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        send(activity, "{\"cmd\":\"enterGame\"}");
        assertEquals(View.GONE, splash.getVisibility());
        // Showing the splash again and repeating enterGame leaves it visible, so the hide happens
        // only on the first enterGame.
        splash.setVisibility(View.VISIBLE);
        send(activity, "{\"cmd\":\"enterGame\"}");
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void sdkLogoutTellsThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the logout callback the activity registered at launch; the stub would throw if
        // none were set. The page should then get cmd loginout even though no page was loaded.
        kiwi.logout();
        assertEquals(Arrays.asList("{\"cmd\":\"loginout\"}"), sentToJs(activity));
    }

    @Test
    public void backKeyExitsTheGameWhenTheSdkAgrees() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // System.exit must not end the test JVM, so this manager turns checkExit into an exception
        // carrying the status. The permission overrides allow everything else, so the test can
        // continue.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }
        });
        try {
            // The back key goes to the SDK's exit call, which the stub accepts at once; an exit
            // with status 1 should follow.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restores the previous manager even when an assertion fails, so the override does not
            // outlive this test.
            System.setSecurityManager(previous);
        }
        // The exception stops the exit path at System.exit, so the player's exitGame and finish()
        // must have run before it.
        assertTrue(player(activity).exited);
        assertTrue(activity.isFinishing());
    }
}
