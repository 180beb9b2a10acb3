/*
 * Registers a push alias with one request to the push method of the common address, sending the
 * alias and one caller-chosen key and value beside the session uid and token. The outcome is only
 * logged and is never reported to the caller.
 */
package com.galravio.personal.setting;

import android.content.Context;

import com.galravio.api.TrackingRequest;

import org.xutils.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PushRegister {
    /**
     * Registers the push alias for a user (key and value, such as "userId" and the uid) with the server.
     */
    public static void getRegister(Context context, final String alias, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("alias", alias);
        // If key is "alias", its value replaces the alias just put, since both share one map.
        map.put(key, value);
        TrackingRequest.sendRequest(context, "push", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                LogUtil.i("push alias registered: " + alias);
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                LogUtil.e("push alias not registered: " + reason);
            }
        });
    }
}
