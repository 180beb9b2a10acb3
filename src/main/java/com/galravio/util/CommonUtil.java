/*
 * The static helpers read and write one private preference file through the xUtils application
 * context, so TrackingApplication must have run first. The formatters turn server numbers into
 * readable text. The instance methods measure the screen, build a spinning animation and wrap
 * text.
 */
package com.galravio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import org.xutils.x;

public class CommonUtil {

    private static SharedPreferences preferences() {
        return x.app().getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    /**
     * A stored Boolean or String; false or "" when unset.
     */
    public static Object getPreference(String key, Class<?> type) {
        SharedPreferences sp = preferences();
        // Any type other than Boolean.class reads a string, so callers must cast to match.
        if (type == Boolean.class) return sp.getBoolean(key, false);
        return sp.getString(key, "");
    }

    public static void setPreferences(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other values are stored as their text, e.g. an Integer 5 becomes "5" and null
            // becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while a read right after already sees the new
        // value.
        editor.apply();
    }

    /**
     * Seconds as a duration, such as "1天2小时5分".
     */
    public static String getTime(String seconds) {
        // Throws on text that is not a whole number. E.g. 93900 is 1 day (86400), then 2 hours of
        // the remaining 7500, then 5 minutes of the last 300.
        long total = Long.parseLong(seconds.trim());
        long days = total / 86400, hours = total % 86400 / 3600, minutes = total % 3600 / 60;
        String result = "";
        if (days > 0) result += days + "天";
        // Hours appear whenever days do, even when zero, e.g. 86460 gives 1天0小时1分; minutes always
        // appear.
        if (days > 0 || hours > 0) result += hours + "小时";
        return result + minutes + "分";
    }

    /**
     * A heading in degrees (0 north, clockwise) as one of eight directions.
     */
    public static String getAngleDecribe(String angle) {
        String[] names = {"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};
        // Rounds, then wraps into 0 to 359; Java's % keeps the sign, so negatives are shifted up,
        // e.g. -30 becomes 330.
        int degree = (int) Math.round(Double.parseDouble(angle.trim())) % 360;
        if (degree < 0) degree += 360;
        // Adding 22 centres each 45-degree sector on its direction: 337.6 rounds to 338, and 338
        // plus 22 is 360, so index 0 (north). 67 gives 89 / 45 = 1, and 68 gives 90 / 45 = 2.
        return names[(degree + 22) % 360 / 45];
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Width and height of the screen in pixels, the height without the status bar.
     */
    public int[] getDisplayPxWithoutStateBar(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int statusBar = 0;
        // The status-bar height comes from the platform dimension resource; if it is not found,
        // the full height is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) statusBar = context.getResources().getDimensionPixelSize(id);
        return new int[]{metrics.widthPixels, metrics.heightPixels - statusBar};
    }

    public Animation getRotateAnimation(Context context) {
        // A full turn about the view's own centre every second, repeated forever at constant
        // speed.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Breaks text into lines of at most length characters.
     */
    public String lengthDivision(int length, String text) {
        StringBuilder builder = new StringBuilder();
        // length must be positive; e.g. 3 and "abcdefg" give abc, def and g on separate lines, and
        // empty text gives an empty string.
        for (int i = 0; i < text.length(); i += length) {
            if (i > 0) builder.append("\n");
            builder.append(text, i, Math.min(text.length(), i + length));
        }
        return builder.toString();
    }
}
