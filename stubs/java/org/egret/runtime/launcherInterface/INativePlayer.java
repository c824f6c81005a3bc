// Stand-in for the Egret native player's interface (an engine and renderer that is not rebuilt here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** Receives what the page sends to a named external interface. */
    interface INativeInterface {
        void callback(String message);
    }
}
