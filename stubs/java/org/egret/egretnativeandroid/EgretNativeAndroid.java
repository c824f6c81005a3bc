// Stand-in for the Egret native player (an engine and renderer that is not rebuilt here): it renders
// nothing and keeps what the app gives it (the page URL, the page's external interfaces, what was
// sent to the page, paused or not) where the start and tests can read it.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();
    public final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    /** What was sent to each of the page's interfaces, in order. */
    public final Map<String, List<String>> sent = new HashMap<>();
    public String url;
    public boolean paused;
    public boolean exited;
    private final FrameLayout root;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        System.out.println("EgretNativeAndroid loads " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        System.out.println("EgretNativeAndroid " + name + ": " + message);
        sent.computeIfAbsent(name, key -> new ArrayList<>()).add(message);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }
}
