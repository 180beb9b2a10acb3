/*
 * GeoCoder calls it once, on the main thread, when its lookup ends.
 */
package com.galravio.company.monitor;

/**
 * A reverse-geocoding answer: the address, or null and the reason.
 */
public interface CoderResult {
    void address(String address, String error);
}
