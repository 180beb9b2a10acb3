/*
 * Builds a push alias by joining the login type, an underscore and the stored cAccount preference;
 * for example, type "2" with account "fleet" gives "2_fleet".
 */
package com.galravio.util;

import android.content.Context;

public class JpushUtil {
    /**
     * The push alias of the logged-in account for a login type ("2" is a company account).
     */
    public static String getAlias(Context context, String type) {
        return type + "_" + CommonUtil.getPreference("cAccount", String.class);
    }
}
