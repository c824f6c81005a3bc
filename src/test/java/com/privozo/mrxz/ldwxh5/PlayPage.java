package com.privozo.mrxz.ldwxh5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.kiwi.sdk.core.api.KiwiSdkApi;
import com.privozo.cons.GameCons;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import statusserver.StatusServer;

/**
 * The start: launches MainActivity against the status server on 127.0.0.1, prints the page the
 * player loaded, then plays the page file named by -Dpage: each line goes to sendToNative, and a
 * line "#logout" makes the Kiwi SDK log the user out. The player prints what goes to sendToJS.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPage {
    @Test
    public void play() throws Exception {
        StatusServer server = new StatusServer();
        try {
            GameCons.STATUS_URL = server.url();
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "robolectric-device-1");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            EgretNativeAndroid player = ReflectionHelpers.getField(activity, "nativeAndroid");
            for (int i = 0; i < 400 && player.url == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("page loaded: " + player.url);
            String page = System.getProperty("page");
            for (String line : page == null ? new String[0] : Files.readAllLines(Paths.get(page)).toArray(new String[0])) {
                System.out.println("page sends: " + line);
                if (line.equals("#logout")) {
                    KiwiSdkApi.getInstance().logout();
                } else {
                    player.interfaces.get("sendToNative").callback(line);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
    }
}
