package com.privozo.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

import java.util.Iterator;

public class ExternalInterfaceUtil {
    /**
     * Sends a page message to CommonUtil.handler: its "cmd" goes under "msg", every other field
     * under its own name, whole numbers as ints and the rest as strings. Without "cmd" the command
     * is empty, which the handler ignores.
     */
    public static void parse(JSONObject json, Context context) {
        Bundle data = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Integer) {
                data.putInt(key, (Integer) value);
            } else {
                data.putString(key, String.valueOf(value));
            }
        }
        data.putString("msg", json.optString("cmd"));
        Message message = CommonUtil.handler.obtainMessage();
        message.setData(data);
        CommonUtil.handler.sendMessage(message);
    }
}
