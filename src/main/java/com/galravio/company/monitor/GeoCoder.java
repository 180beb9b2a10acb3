/*
 * Starts the lookup in its constructor: a new thread asks the platform Geocoder for one address at
 * the position, then posts the outcome through a main-looper Handler to the callback. Each
 * instance starts one thread and delivers one callback, including on failure.
 */
package com.galravio.company.monitor;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Looks up the address of a position off the main thread and answers on the main thread.
 */
public class GeoCoder {
    public GeoCoder(final Context context, final LatLng latLng, final CoderResult coderResult) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null, error = null;
                try {
                    // getFromLocation is a blocking call, so it runs on this thread; with a
                    // maximum of 1 result, only the first line of the first match is used.
                    List<Address> list = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (list != null && !list.isEmpty()) {
                        address = list.get(0).getAddressLine(0);
                    } else {
                        error = "未找到地址";
                    }
                } catch (Exception e) {
                    // Every exception becomes the error text, so the callback still runs; the
                    // message itself may be null.
                    error = e.getMessage();
                }
                // Final copies let the anonymous Runnable capture the outcome.
                final String result = address, reason = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        coderResult.address(result, reason);
                    }
                });
            }
        }).start();
    }
}
