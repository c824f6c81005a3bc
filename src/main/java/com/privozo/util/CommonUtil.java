package com.privozo.util;

import android.os.Handler;

public class CommonUtil {
    /** Runs the page's commands on the UI thread; set by MainActivity. */
    public static Handler handler;
}
