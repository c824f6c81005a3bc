// Stand-in for the Kiwi channel SDK (a sign-in and billing service that is not rebuilt here).
package com.kiwi.sdk.core.api.callback;

public interface KiwiPayCallback {
    void onFinish(int code, String msg);
}
