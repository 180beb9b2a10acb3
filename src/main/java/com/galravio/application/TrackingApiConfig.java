/*
 * The three empty fields are filled by requestInvite; until then, a request built from them uses
 * only the appended method name.
 */
package com.galravio.application;

/**
 * Server addresses. The invite request resolves the others; where it goes is the system property
 * tracking.invite.url, which points at this machine by default.
 */
public class TrackingApiConfig {
    public static String TRACKING_INVITE_URL = System.getProperty("tracking.invite.url", "http://127.0.0.1:8090/invite");
    public static String TRACKING_COMMON_URL = "";
    public static String TRACKING_COMMON_CENTER = "";
    public static String TRACKING_COMMON_VIDEO = "";
}
