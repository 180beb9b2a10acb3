/*
 * A bound service whose setRespondListener chains two requests: the groups list, then the vehicles
 * list once the groups have parsed. Both results are then handed over, groups to EmuResult first
 * and vehicles to VehicleResult second. One shared error listener toasts network failures and
 * parse failures of either step; on any failure, neither callback is called.
 */
package com.galravio.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.api.TrackingRequest;
import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * Loads the logged-in account's vehicle groups and vehicles.
 */
public class VehicleService extends Service {
    private final IBinder binder = new VehicleBinder();

    public class VehicleBinder extends Binder {
        public VehicleService getService() {
            return VehicleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setRespondListener(final VehicleResult vehicleResult, final EmuResult emuResult) {
        final TrackingRequest.ErrorResponseListener error = new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String reason) {
                ToastUtil.showShort(reason);
            }
        };
        // The groups array is needed inside the vehicles callback, so the second request waits for
        // the first instead of running alongside it.
        TrackingRequest.sendRequest(this, "groups", new HashMap<String, String>(), new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                final JSONArray groups;
                try {
                    groups = new JSONArray(result);
                } catch (JSONException e) {
                    error.onErrorResponse("分组数据有误");
                    return;
                }
                TrackingRequest.sendRequest(VehicleService.this, "vehicles", new HashMap<String, String>(), new TrackingRequest.SuccessResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONArray vehicles = new JSONArray(result);
                            // Type 0 only when both arrays are empty; e.g. no groups but 3
                            // vehicles gives type 1 with an empty group array.
                            emuResult.content(groups.length() == 0 && vehicles.length() == 0 ? 0 : 1, groups);
                            // The vehicle state is 1 on every call from here.
                            vehicleResult.content(1, vehicles);
                        } catch (JSONException e) {
                            error.onErrorResponse("车辆数据有误");
                        }
                    }
                }, error);
            }
        }, error);
    }
}
