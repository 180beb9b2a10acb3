/*
 * VehicleService calls it before VehicleResult; type 0 only if vehicles are empty too.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

/**
 * The account's vehicle groups; type 0 when it has none, else 1.
 */
public interface EmuResult {
    void content(int type, JSONArray array);
}
