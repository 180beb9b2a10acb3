/*
 * VehicleService calls it after EmuResult, with state 1 and the vehicle array.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

/**
 * The account's vehicles.
 */
public interface VehicleResult {
    void content(int state, JSONArray array);
}
