/*
 * A bound service that polls the realtime endpoint from a main-looper handler. setRespondListener
 * stores the callback and starts a round at once. Each answer or failure schedules the next round
 * ten seconds later, and onUnbind cancels the pending round and drops the callback. Commands go to
 * the command endpoint of the same data center, addressed to the monitor's current CarID, and
 * report back only by toast.
 */
package com.galravio.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.company.interfas.DataResult;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the account's real-time rows from the data center every round and sends commands to it.
 */
public class DataService extends Service {
    /**
     * The delay runs from the end of one request to the start of the next, so slow answers stretch
     * the cycle.
     */
    private static final long ROUND_MILLIS = 10000;
    private final IBinder binder = new DataBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataResult dataResult;

    public class DataBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removing the pending round stops the loop; a successful answer still in flight then
        // returns before scheduling another.
        handler.removeCallbacks(round);
        dataResult = null;
        return false;
    }

    /**
     * Hands on each round's rows with type 0, then an empty type 1 once the round is in.
     */
    public void setRespondListener(DataResult dataResult) {
        this.dataResult = dataResult;
        // Any queued round is removed first, so a repeated call starts a round now instead of
        // leaving the queued one as well.
        handler.removeCallbacks(round);
        handler.post(round);
    }

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            TrackingRequest.send(TrackingApiConfig.TRACKING_COMMON_CENTER + "realtime", new HashMap<String, String>(), new TrackingRequest.SuccessResponseListener() {
                @Override
                public void onResponse(String result) {
                    // Without a listener the answer is dropped and no further round is scheduled.
                    if (dataResult == null) return;
                    try {
                        dataResult.content(0, new JSONArray(result));
                        dataResult.content(1, new JSONArray());
                    } catch (JSONException e) {
                        // A malformed answer shows a toast but still schedules the next round.
                        ToastUtil.showShort("实时数据有误");
                    }
                    handler.postDelayed(round, ROUND_MILLIS);
                }
            }, new TrackingRequest.ErrorResponseListener() {
                @Override
                public void onErrorResponse(String reason) {
                    // Failures are silent and retried on the same delay, with no limit.
                    handler.postDelayed(round, ROUND_MILLIS);
                }
            });
        }
    };

    /**
     * 1 cuts off oil and power of the current vehicle, 2 restores them.
     */
    public void sendOilPower(int type) {
        // The type goes as its decimal text under command type oil, e.g. 2 becomes "2".
        sendCommand("oil", String.valueOf(type));
    }

    public void sendElectricSetting(String content) {
        sendCommand("electric", content);
    }

    private void sendCommand(String type, String content) {
        Map<String, String> map = new HashMap<String, String>();
        // CarID is read when the command is sent, so the command targets whatever vehicle is
        // current then.
        map.put("vehicle", CompanyMonitorActivity.CarID);
        map.put("type", type);
        map.put("content", content);
        // Each command is one request with no retry; its outcome is only a toast.
        TrackingRequest.send(TrackingApiConfig.TRACKING_COMMON_CENTER + "command", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                ToastUtil.showShort("指令已发送");
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                ToastUtil.showShort("指令发送失败");
            }
        });
    }
}
