/*
 * Shows short or long toasts through the xUtils application context, so callers need no Context of
 * their own.
 */
package com.galravio.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtil {
    public static void showShort(String message) {
        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(x.app(), message, Toast.LENGTH_LONG).show();
    }
}
