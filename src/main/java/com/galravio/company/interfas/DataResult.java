/*
 * DataService calls it twice a round: rows as type 0, then an empty type 1.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

/**
 * Real-time rows from the data center; type 1 tells that a full round is in.
 */
public interface DataResult {
    void content(int type, JSONArray array);
}
