/*
 * Session uid and token: set by login, sent with every request.
 */
package com.galravio.application;

/**
 * The logged-in company account's session.
 */
public class Resource {
    public static String EVUid = "";
    public static String EVToken = "";
}
