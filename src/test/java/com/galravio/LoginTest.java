/*
 * Robolectric tests of signing in. TrackingTestSupport.login drives the login screen with an
 * invite code, an account, a password and an auto-login flag, and returns the Intent it started,
 * or null when the login was refused. Each test checks stored preferences, the static
 * Resource.EVUid, toasts, dialogs and the lines collected in stubOutput. The auto-login tests
 * first log in with the flag set, then relaunch LoginActivity with ACTION_MAIN and follow the
 * Intent it starts, so the monitor has to log in again by itself.
 */
package com.galravio;

import static com.galravio.TrackingTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galravio.application.Resource;
import com.galravio.cloud_jyxbd.R;
import com.galravio.company.main.CompanyMonitorActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.LoginActivity;
import com.galravio.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TrackingTestSupport.setUp();
    }

    @Test
    public void loginOpensMonitor() throws Exception {
        Intent intent = TrackingTestSupport.login("DEMO01", "fleet", "123456", false);
        assertEquals(CompanyMonitorActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means this passes only if the extra is present and explicitly false.
        assertFalse(intent.getBooleanExtra("isNoticeClick", true));
        // The plate extra must be set to the empty string, not left absent.
        assertEquals("", intent.getStringExtra("plate"));
        // The user id from the login lands in the static Resource.EVUid, which later shows up as
        // uid=1001 in command lines.
        assertEquals("1001", Resource.EVUid);
        // The password is kept under cPassword; the auto-login tests below depend on it, since
        // changing it makes auto-login fail.
        assertEquals("123456", CommonUtil.getPreference("cPassword", String.class));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        // Three refusals in turn: an empty password, a wrong password, and an unknown invite code.
        // Each returns no Intent and leaves its own toast.
        assertNull(TrackingTestSupport.login("DEMO01", "fleet", "", false));
        assertEquals("请输入邀请码、账号和密码", ShadowToast.getTextOfLatestToast());
        // Resetting the shadow toasts between cases keeps each assertion from seeing the previous
        // message.
        ShadowToast.reset();
        assertNull(TrackingTestSupport.login("DEMO01", "fleet", "654321", false));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(TrackingTestSupport.login("NOPE", "fleet", "123456", false));
        assertEquals("邀请码无效或网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginLogsInFromTheMonitorAndRegistersPush() throws Exception {
        // The true flag lets the relaunch below go straight to the monitor without the form.
        TrackingTestSupport.login("DEMO01", "fleet", "123456", true);
        // Clearing the uid and the collected output means the checks below prove that the monitor
        // itself logged in again and registered push, not the first login.
        Resource.EVUid = "";
        TrackingTestSupport.stubOutput.clear();
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CompanyMonitorActivity.class.getName(), intent.getComponent().getClassName());
        CompanyMonitorActivity monitor = TrackingTestSupport.openMonitor(intent).get();
        assertTrue(TrackingTestSupport.screenText(monitor.findViewById(R.id.window_vehicle_viewpager)).contains("在线车辆:6辆"));
        assertEquals("1001", Resource.EVUid);
        // The alias has the type_account form JpushUtil.getAlias builds: type "2" and account
        // "fleet" give "2_fleet".
        assertTrue(TrackingTestSupport.stubOutput.contains("PUSH alias=2_fleet userId=1001"));
        assertEquals(8, CompanyMonitorActivity.arrayVehicle.length());
    }

    @Test
    public void failedAutoLoginsAreRetriedThenLeadBackToLogin() throws Exception {
        TrackingTestSupport.login("DEMO01", "fleet", "123456", true);
        // A changed stored password makes every auto-login attempt from the monitor fail.
        CommonUtil.setPreferences("cPassword", "changed");
        Intent intent = shadowOf(Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get()).getNextStartedActivity();
        CompanyMonitorActivity monitor = Robolectric.buildActivity(CompanyMonitorActivity.class, intent).setup().get();
        // Polls until the monitor finishes on its own once its attempts fail, then expects the
        // failure toast and a return to LoginActivity.
        waitUntil(monitor::isFinishing);
        assertEquals("自动登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLoginStopsAskingForARefusedInvite() throws Exception {
        TrackingTestSupport.login("DEMO01", "fleet", "123456", true);
        // Stores an invite code that is refused, so the monitor's repeated login requests must
        // stop.
        CommonUtil.setPreferences("cInvite", "GONE01");
        Intent intent = shadowOf(Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get()).getNextStartedActivity();
        TrackingTestSupport.openMonitor(intent);
        // Lets one second pass, then allows at most six requests carrying that invite. The lines
        // are counted from a copy, so lines still being added cannot disturb the stream.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(new ArrayList<>(TrackingTestSupport.stubOutput).stream().filter(line -> line.contains("Invite=GONE01")).count() <= 6);
    }

    @Test
    public void accountWithVehiclesButNoGroupsListsThem() throws Exception {
        // The solo account has one vehicle and no groups, yet the group page must still count and
        // list that vehicle.
        CompanyMonitorActivity monitor = TrackingTestSupport.openMonitor(TrackingTestSupport.login("DEMO01", "solo", "123456", false)).get();
        String text = TrackingTestSupport.screenText(monitor.findViewById(R.id.window_vehicle_viewpager));
        assertTrue(text, text.contains("车辆总数:1") && text.contains("在线车辆:1辆"));
        assertNotEquals("该账号没有车辆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void accountWithoutVehiclesIsTold() throws Exception {
        // An account with no vehicles must get the same message both as a toast and as the latest
        // dialog.
        Intent intent = TrackingTestSupport.login("DEMO01", "empty", "123456", false);
        Robolectric.buildActivity(CompanyMonitorActivity.class, intent).setup();
        // The toast comes after setup returns, so the test polls for it before reading the dialog.
        waitUntil(() -> "该账号没有车辆".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该账号没有车辆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pushAliasIsRegisteredAndANoticeFocusesItsVehicle() throws Exception {
        Intent intent = TrackingTestSupport.login("DEMO01", "fleet", "123456", false);
        // Opens the monitor as if from a push notice for plate 粤B56789; the monitor must focus
        // vehicle 105, the id behind that plate.
        intent.putExtra("isNoticeClick", true);
        intent.putExtra("plate", "粤B56789");
        TrackingTestSupport.stubOutput.clear();
        TrackingTestSupport.openMonitor(intent);
        assertTrue(TrackingTestSupport.stubOutput.contains("PUSH alias=2_fleet userId=1001"));
        assertEquals("105", CompanyMonitorActivity.CarID);
    }
}
