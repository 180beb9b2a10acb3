/*
 * Does the host's side for running the app under Robolectric. setUp starts a Python stub server
 * once per JVM and reads its port from the first output line. It then points TrackingApiConfig at
 * the stub, re-initialises xUtils with the current Application, registers binders for both
 * services and clears the monitor's static fields. login and openMonitor drive real activities,
 * with waitUntil alternating main-looper idling and short sleeps until network answers arrive.
 * screenText flattens visible text for printing. The expected order is setUp, then login, then
 * openMonitor.
 */
package com.galravio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_jyxbd.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the app under Robolectric: the stub server from stubs/, xUtils' context,
 * the bound services, waiting for answers on the main looper.
 */
public final class TrackingTestSupport {
    /**
     * Every line the stub prints after its port line, appended by the pump thread; synchronized
     * because that thread writes while tests may read.
     */
    public static final List<String> stubOutput = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Stays 0 until startStub has read the port, so it doubles as the once-per-JVM flag in setUp.
     */
    private static int port;

    private TrackingTestSupport() {
    }

    /** Starts the stub (once per JVM) and gets this test's Application ready. */
    public static void setUp() throws Exception {
        if (port == 0) startStub();
        TrackingApiConfig.TRACKING_INVITE_URL = "http://127.0.0.1:" + port + "/invite";
        Application app = RuntimeEnvironment.getApplication();
        // The static field is cleared by reflection before init, so xUtils is set up against this
        // test's Application and not one kept from an earlier test in the same JVM.
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, null);
        x.Ext.init(app);
        // Each service is created through Robolectric and its onBind result registered, so the
        // app's bindService for that class is answered with this binder.
        bindable(app, VehicleService.class, Robolectric.setupService(VehicleService.class).onBind(null));
        bindable(app, DataService.class, Robolectric.setupService(DataService.class).onBind(null));
        // These statics outlive any activity; clearing them gives each test no selection and no
        // leftover vehicle data.
        CompanyMonitorActivity.selectVehicle.clear();
        CompanyMonitorActivity.selectGroup.clear();
        CompanyMonitorActivity.mapLowpower = null;
        CompanyMonitorActivity.arrayEmu = null;
        CompanyMonitorActivity.CarID = null;
    }

    private static void bindable(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /**
     * Synchronized so that concurrent callers cannot start two stubs.
     */
    private static synchronized void startStub() throws Exception {
        Process stub = new ProcessBuilder("python3", new File("stubs/tracking_server.py").getAbsolutePath(), "--port", "0")
                .redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        // The first output line must carry the port; any "PORT" text is stripped before parsing,
        // so "PORT 54321" gives 54321. If the stub prints nothing, readLine returns null and this
        // throws.
        port = Integer.parseInt(reader.readLine().replace("PORT", "").trim());
        // Keeps draining the merged stdout and stderr so the stub never blocks on a full pipe; the
        // daemon flag lets the JVM exit while it is still reading.
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) stubOutput.add(line);
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        // Kills the stub when the JVM exits, since nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
    }

    /** Runs the main looper, with short sleeps for the network, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Uses a 15 s deadline. Each round idles the looper, checks the condition, then sleeps 20
        // ms so that background network threads can deliver. A final check after the deadline
        // fails the test with "timed out waiting".
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Waits past xUtils' 300 ms guard against double clicks. */
    public static void pause() throws InterruptedException {
        // 310 ms leaves a 10 ms margin over the 300 ms guard, so the next performClick is not
        // dropped.
        Thread.sleep(310);
    }

    /** Logs in through the launcher's screen and returns the intent it starts. */
    public static Intent login(String invite, String account, String password, boolean auto) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edittext_invite)).setText(invite);
        ((EditText) login.findViewById(R.id.activity_login_edittext_account)).setText(account);
        ((EditText) login.findViewById(R.id.activity_login_edittext_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.activity_login_checkbox_auto)).setChecked(auto);
        pause();
        login.findViewById(R.id.activity_login_button_login).performClick();
        // Stops on any of three outcomes: the screen finished, it started an activity, or it
        // showed a toast. peek leaves the intent in place, so the next line still gets it, or null
        // when only a finish or toast happened.
        waitUntil(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens the monitor from the login's intent and waits for its first full round of data. */
    public static ActivityController<CompanyMonitorActivity> openMonitor(Intent intent) {
        ActivityController<CompanyMonitorActivity> controller = Robolectric.buildActivity(CompanyMonitorActivity.class, intent).setup();
        // Waits until the first fragment entry has "Status", meaning the status round has arrived
        // and not just the list.
        waitUntil(() -> CompanyMonitorActivity.arrayFragment != null && CompanyMonitorActivity.arrayFragment.length() > 0
                && CompanyMonitorActivity.arrayFragment.optJSONObject(0).has("Status"));
        return controller;
    }

    public static ActivityController<CompanyMonitorActivity> monitorAsFleet() throws Exception {
        // Uses the same defaults as StartApp's property fallbacks.
        return openMonitor(login("DEMO01", "fleet", "123456", false));
    }

    /** The text of every shown TextView under root, one a line. */
    public static String screenText(View root) {
        StringBuilder text = new StringBuilder();
        // A view that is not VISIBLE hides its whole subtree, so a GONE layout holding two
        // TextViews adds nothing.
        if (root.getVisibility() != View.VISIBLE) return "";
        // Empty texts are skipped, so the output has no blank lines. Children are walked
        // depth-first in child order.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            text.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) text.append(screenText(((ViewGroup) root).getChildAt(i)));
        }
        return text.toString();
    }
}
