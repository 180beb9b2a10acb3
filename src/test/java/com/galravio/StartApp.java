/*
 * Runs the app once from login to the monitor and prints the text of each screen it reaches. The
 * invite, account and password come from system properties and default to DEMO01, fleet and
 * 123456. When login starts no activity, only the latest toast is printed. Otherwise the monitor
 * is opened, printed, its search icon clicked and its search panel printed. All waiting goes
 * through TrackingTestSupport, and setUp must run before any activity is built.
 */
package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galravio.cloud_jyxbd.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the stub server, then the launcher activity under Robolectric. It types the
 * account given by -Dinvite, -Daccount and -Dpassword and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Must come first: it points the invite URL at the stub's port and clears the monitor's
        // static state left by earlier runs.
        TrackingTestSupport.setUp();
        // This instance only feeds the first printout; login builds its own LoginActivity to type
        // into.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("== LoginActivity ==\n" + TrackingTestSupport.screenText(login.getWindow().getDecorView()));
        Intent next = TrackingTestSupport.login(System.getProperty("invite", "DEMO01"), System.getProperty("account", "fleet"),
                System.getProperty("password", "123456"), false);
        // Null means the wait ended on a finish or a toast without a started activity, so the
        // toast text is all there is to show.
        if (next == null) {
            System.out.println("== Toast ==\n" + ShadowToast.getTextOfLatestToast());
            return;
        }
        CompanyMonitorActivity monitor = TrackingTestSupport.openMonitor(next).get();
        System.out.println("== CompanyMonitorActivity ==\n" + TrackingTestSupport.screenText(monitor.getWindow().getDecorView()));
        monitor.findViewById(R.id.activity_monitor_imageview_search).performClick();
        // The click's work is posted to the main looper; idling runs it before the panel is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== 车组列表 (all, online, offline and alarm pages) ==\n"
                + TrackingTestSupport.screenText(monitor.findViewById(R.id.activity_monitor_layout_search_rl)));
    }
}
